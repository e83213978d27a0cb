/*
 * Checks small helpers that sit on kotlinx.coroutines internals. INVISIBLE_MEMBER and
 * INVISIBLE_REFERENCE are suppressed so the test can reach BufferedChannel and ChannelSegment. The
 * segment test checks that SEGMENT_CREATOR links a new segment to its predecessor and channel. The
 * owner test runs three suspending wrappers whose lambdas yield, so each result arrives through a
 * continuation. The last test checks that a cancelled Job passes its exact cause to a
 * CancellationHandler.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelSegment
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SuspendOwnersTest {
    @Test
    fun segmentCreatorMakesTheNextSegment() {
        // The cast is needed because ChannelSegment takes a BufferedChannel, not a plain Channel.
        val channel = Channel<Any?>() as BufferedChannel<Any?>
        val first = ChannelSegment(0, null, channel, 0)
        // Given id 1 and the first segment, the creator returns a segment with that id, a prev
        // link and the same channel.
        val next = SegmentCreatorReference.SEGMENT_CREATOR(1L, first) as ChannelSegment<*>
        assertEquals(1L, next.id)
        assertSame(first, next.prev)
        assertSame(channel, next.channel)
        // A previous segment with no channel makes createSegment throw NullPointerException.
        assertThrows(NullPointerException::class.java) { SegmentDefaults.createSegment(1L, ChannelSegment(-1, null, null, 0)) }
    }

    @Test
    fun ownersResumeThroughTheirContinuations() = runBlocking {
        val processor = SuspendingProcessor { yield(); "processed" }
        assertEquals("processed", suspendCoroutineUninterceptedOrReturn<Any?> { processor.process(it) })
        // The state holds 1 and the lambda returns its value plus one, which is 2.
        val machine = StateMachine { state -> yield(); state!!.value as Int + 1 }
        assertEquals(2, suspendCoroutineUninterceptedOrReturn<Any?> { machine.run(SuspendState(1), it) })
        val call = SuspendingCall { argument -> yield(); "$argument!" }
        assertEquals("x!", suspendCoroutineUninterceptedOrReturn<Any?> { call.execute("x", it) })
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun cancelledJobHandsItsCauseToTheHandler() {
        val causes = ArrayList<Throwable?>()
        val handler = CancellationHandler { causes.add(it) }
        val job = Job()
        // CompletionHandlerReference wraps the handler's onCancel method, and the cast lets it
        // register as a plain completion handler.
        job.invokeOnCompletion(
            CompletionHandlerReference(1, handler, CancellationHandler::class.java, "onCancel", "onCancel(Ljava/lang/Throwable;)V", 0)
                as (Throwable?) -> Unit,
        )
        val cause = CancellationException("stop")
        job.cancel(cause)
        // single() also checks that the handler ran exactly once.
        assertSame(cause, causes.single())
    }
}
