/*
 * Continuation that hands every resume straight to its delegate while reporting its own context.
 * It links to the delegate as its caller frame for coroutine stack walking and adds no stack trace
 * element of its own.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal class DelegatingContinuation(
  @JvmField val delegate: Continuation<Any?>,
  override val context: CoroutineContext
) : Continuation<Any?>, CoroutineStackFrame {

  override val callerFrame: CoroutineStackFrame?
    get() = delegate as? CoroutineStackFrame

  override fun getStackTraceElement(): StackTraceElement? {
    return null
  }

  override fun resumeWith(result: Result<Any?>) {
    this.delegate.resumeWith(result)
  }
}
