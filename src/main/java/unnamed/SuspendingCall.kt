/*
 * Calls work once on an argument in continuation-passing form, keeping its progress in a
 * RegistrarContinuation. On first entry, label 0 saves the argument, moves to label 1 and returns
 * what work returns. When the continuation re-enters execute with the Int.MIN_VALUE bit set, the
 * bit is cleared and the stored result is returned or rethrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Runs work on the argument once and returns its result; RegistrarContinuation re-enters execute. */
@Suppress("UNCHECKED_CAST")
class SuspendingCall(@JvmField val work: suspend (Any?) -> Any?) {
    fun execute(argument: Any?, continuation: Continuation<Any?>): Any? {
        val state = if (continuation is RegistrarContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            RegistrarContinuation(this, continuation as ContinuationImpl)
        }
        return when (state.label) {
            0 -> {
                state.firstSaved = argument
                state.label = 1
                (work as (Any?, Any?) -> Any?)(argument, state)
            }
            1 -> state.result.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
