/*
 * Checks that ChannelFlowTransformImpl runs the upstream flow in the context it is given while the
 * collector stays in its own coroutine. The collect helper builds a three-value upstream and
 * collects it through the transform. Each value records the upstream's coroutine name and whether
 * it ran on the runBlocking thread, and the collector then appends its own coroutine name. The
 * three tests vary only the context: empty, a new name alone, or a new name on another dispatcher.
 */
package unnamed

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Each value tells the upstream's coroutine name and whether it ran on the collector's thread. */
class ChannelFlowTransformTest {
    private fun collect(context: CoroutineContext): List<String> = runBlocking {
        // Captured before the flow starts, so each emission compares its own thread with the
        // runBlocking thread.
        val caller = Thread.currentThread()
        val upstream = flow {
            for (i in 1..3) {
                // Suspension points on both sides mean the thread and name checks must hold after
                // every resumption, not only on the first run.
                yield()
                emit("$i ${currentCoroutineContext()[CoroutineName]?.name} ${Thread.currentThread() === caller}")
            }
        }
        val values = ArrayList<String>()
        // Capacity -3 is the optional channel.
        ChannelFlowTransformImpl(upstream, context, -3, BufferOverflow.SUSPEND).collect {
            yield()
            values.add("$it in ${currentCoroutineContext()[CoroutineName]?.name}")
        }
        values
    }

    @Test
    fun sameContextCollectsDirectly() {
        // "1 null true in null" reads as value 1, no upstream name, emitted on the caller's
        // thread, and collected with no name.
        assertEquals(listOf("1 null true in null", "2 null true in null", "3 null true in null"), collect(EmptyCoroutineContext))
    }

    @Test
    fun newElementOnSameDispatcherCollectsUndispatched() {
        // Adding only a name changes the upstream's name to "up", yet every value is still emitted
        // on the caller's thread.
        assertEquals(listOf("1 up true in null", "2 up true in null", "3 up true in null"), collect(CoroutineName("up")))
    }

    @Test
    fun otherDispatcherCollectsThroughAChannel() {
        // On Dispatchers.IO the flag turns false, while the collector's name stays null.
        assertEquals(
            listOf("1 up false in null", "2 up false in null", "3 up false in null"),
            collect(Dispatchers.IO + CoroutineName("up")),
        )
    }
}
