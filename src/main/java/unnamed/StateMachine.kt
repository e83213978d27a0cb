/*
 * Calls work once with a SuspendState in continuation-passing form, keeping its progress in a
 * StateMachineContinuation. Label 0 records the state, marks the frame started and starts work,
 * returning whatever work returns, COROUTINE_SUSPENDED included. Label 1 is reached when the frame
 * re-enters run, and returns or rethrows the stored result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Runs work from the given state once and returns its result; StateMachineContinuation re-enters run. */
@Suppress("UNCHECKED_CAST")
class StateMachine(@JvmField val work: suspend (SuspendState?) -> Any?) {
    fun run(state: SuspendState?, continuation: Continuation<Any?>): Any? {
        val frame = if (continuation is StateMachineContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            StateMachineContinuation(this, continuation as ContinuationImpl)
        }
        return when (frame.label) {
            0 -> {
                frame.state = state
                frame.started = true
                frame.label = 1
                (work as (Any?, Any?) -> Any?)(state, frame)
            }
            1 -> frame.result!!.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
