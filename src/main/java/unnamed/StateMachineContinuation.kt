/*
 * Continuation for resuming StateMachine.run. invokeSuspend records the result, sets the sign bit
 * of label and calls run again with a null first argument and this object; started and state
 * travel with it between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation(
  owner: StateMachine,
  completion: ContinuationImpl?
) : ContinuationImpl(completion) {
  var started = false
  var state: SuspendState? = null
  var result: Result<Any?>? = null
  var label: Int = 0
  val owner: StateMachine

  init {
    this.owner = owner
  }

  public override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    label = label or Int.MIN_VALUE
    return owner.run(null, this)
  }
}
