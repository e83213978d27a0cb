/*
 * Runs an upstream flow through a channel flow, with a fast path that creates no channel when
 * capacity is OPTIONAL_CHANNEL. On that path the flow's stored context is merged into the
 * collector's context. If the merge changes nothing, the upstream is collected directly. If the
 * dispatcher stays the same, it runs undispatched in the merged context. Otherwise ChannelFlow
 * starts a producer coroutine whose collectTo sends each upstream value into the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.internal.threadContextElements
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

abstract class ChannelFlowTransform<T>(
    @JvmField
    val flow: Flow<T>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    override suspend fun collect(collector: FlowCollector<T>) {
        // fast-path: an optional channel
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            // A plain plus is used when the fold over the stored context reports no copyable
            // elements; otherwise CoroutineContexts.foldCopies does the merge.
            val newContext = if (!context.fold(false, CopyableElementFolder(2))) {
                collectContext + context
            } else {
                CoroutineContexts.foldCopies(collectContext, context, false)
            }
            if (newContext == collectContext) {
                return flow.collect(collector)
            }
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // A SendingCollector already forwards into a channel, so only other collectors are
                // wrapped with the collecting context.
                val target = if (collector !is SendingCollector<*>) ContextualCollector(collector, collectContext) else collector
                HashIndex.withContextUndispatched(
                    newContext,
                    target,
                    threadContextElements(newContext),
                    FlowCollectBlock(this, null, 2)
                )
                return
            }
        }
        // slow-path: create new coroutine
        super.collect(collector)
    }

    /**
     * Every upstream value is sent into the producer's channel.
     */
    override suspend fun collectTo(scope: ProducerScope<T>) {
        flow.collect(SendingCollector(scope))
    }

    override fun toString(): String = "$flow -> ${super.toString()}"
}
