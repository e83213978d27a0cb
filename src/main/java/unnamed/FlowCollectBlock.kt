/*
 * Suspend block that collects owner's flow into the collector it is handed. invoke builds a fresh
 * instance holding that collector and runs invokeSuspend on it. Label 0 starts the collect and
 * passes on COROUTINE_SUSPENDED if it suspends. Label 1 finishes after a resume and rethrows a
 * failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/** The block `{ collector -> owner.flow.collect(collector) }`. */
@Suppress("UNCHECKED_CAST")
internal class FlowCollectBlock(
    @JvmField val owner: ChannelFlowTransform<*>,
    completion: Continuation<Any?>?,
    arity: Int,
) : SuspendLambda(arity, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0
    @JvmField
    var collector: Any? = null

    /**
     * A new instance per call, so each collection has its own label and collector.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        FlowCollectBlock(owner, completion as Continuation<Any?>, 2).also { it.collector = value } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as FlowCollectBlock).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // A failure delivered to the first step is thrown before the collect starts.
                result.getOrThrow()
                label = 1
                val collect = owner.flow::collect as (Any?, Any?) -> Any?
                if (collect(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> result.getOrThrow()
            else -> Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
