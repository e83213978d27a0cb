/*
 * Function reference that passes a completion cause, possibly null, to its receiver's
 * CancellationHandler.onCancel; a receiver of any other type makes invoke throw
 * ClassCastException.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CompletionHandlerReference(arity: Int, receiver: Any?, ownerType: Class<*>?, name: String?, signature: String?, flags: Int): FunctionReferenceImpl(arity, receiver, ownerType, name, signature, flags), Function1<Throwable?, Any?> {

  override fun invoke(p1: Throwable?) {
    (this.receiver as CancellationHandler).onCancel(p1)
  }
}
