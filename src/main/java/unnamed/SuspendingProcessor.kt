/*
 * Calls work once, with no argument, in continuation-passing form, keeping its progress in an
 * OwnerContinuation. Label 0 moves to 1 and returns what work returns, COROUTINE_SUSPENDED
 * included. A resume re-enters process, and label 1 returns or rethrows the stored result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Runs work once and returns its result; OwnerContinuation re-enters process on a resume. */
@Suppress("UNCHECKED_CAST")
class SuspendingProcessor(@JvmField val work: suspend () -> Any?) {
    fun process(continuation: Continuation<Any?>): Any? {
        // The Int.MIN_VALUE bit in label marks a resume; any other continuation, or a frame
        // without the bit, gets a fresh OwnerContinuation.
        val state = if (continuation is OwnerContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            OwnerContinuation(this, continuation as ContinuationImpl)
        }
        return when (state.label) {
            0 -> {
                state.label = 1
                (work as (Any?) -> Any?)(state)
            }
            1 -> state.result!!.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
