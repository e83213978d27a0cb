/*
 * Emits each value to downstream inside emitContext without a dispatch, by way of
 * HashIndex.withContextUndispatched. The suspending emit enters the continuation-passing emit,
 * which keeps its progress in a ContinuationBridge. At label 0 it starts the call and passes on
 * COROUTINE_SUSPENDED. At label 1, after a resume, it returns the stored outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Hands each value to downstream in emitContext, the context it was collected in, undispatched. */
@Suppress("UNCHECKED_CAST")
class ContextualCollector(
    @JvmField val downstream: FlowCollector<*>,
    @JvmField val emitContext: CoroutineContext,
) : FlowCollector<Any?> {
    /**
     * Worked out once from emitContext, so each emit installs and restores the thread context
     * elements without recounting them.
     */
    @JvmField
    val countOrElement = threadContextElements(emitContext)

    @JvmField
    val emitRef = downstream::emit as (Any?, Any?) -> Any?

    override suspend fun emit(value: Any?) =
        suspendCoroutineUninterceptedOrReturn<Unit> { emit(value, it as Continuation<Any?>) }

    /** emit in its continuation-passing form, which ContinuationBridge re-enters on a resume. */
    @JvmName("emitResumable")
    fun emit(value: Any?, continuation: Continuation<Any?>): Any? {
        // A resuming bridge carries the Int.MIN_VALUE bit in label; clearing the bit reuses that
        // bridge, and any other continuation gets a fresh bridge at label 0.
        val bridge = if (continuation is ContinuationBridge && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            ContinuationBridge(this, continuation)
        }
        when (bridge.label) {
            0 -> {
                bridge.label = 1
                val undispatched = HashIndex::withContextUndispatched as (Any?, Any?, Any?, Any?, Any?) -> Any?
                if (undispatched(emitContext, value, countOrElement, emitRef, bridge) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // After a resume, a failure stored in the bridge is rethrown here.
            1 -> bridge.result!!.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
