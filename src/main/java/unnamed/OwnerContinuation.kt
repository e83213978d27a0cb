/*
 * Continuation for resuming SuspendingProcessor.process: invokeSuspend records the result, sets
 * the sign bit of label and calls process again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OwnerContinuation(
  owner: SuspendingProcessor,
  completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var result: Result<Any?>? = null
  var label: Int = 0
  val owner: SuspendingProcessor

  init {
    this.owner = owner
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.process(this)
  }
}
