@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object HashIndex {
    /**
     * Slot of key in the set, found by a binary search of its hash over the first count slots and
     * then among the neighbours with the same hash. Not found gives the inverted insertion slot,
     * after the run of equal hashes.
     */
    @JvmStatic
    fun indexOf(set: ArraySet<*>, key: Any?, hash: Int): Int {
        val count = set.count
        val hashes = set.hashes
        val index = hashes.binarySearch(hash, 0, count)
        if (index < 0 || key == set.values[index]) {
            return index
        }
        var end = index + 1
        while (end < count && hashes[end] == hash) {
            if (key == set.values[end]) return end
            end++
        }
        var i = index - 1
        while (i >= 0 && hashes[i] == hash) {
            if (key == set.values[i]) return i
            i--
        }
        return end.inv()
    }

    /**
     * Runs block(value) in context without dispatching: the thread context is set for the call and
     * restored after it, and a resume reaches the caller through a DelegatingContinuation.
     */
    suspend fun withContextUndispatched(
        context: CoroutineContext,
        value: Any?,
        countOrElement: Any,
        block: (Any?, Any?) -> Any?,
    ): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
        val oldValue = updateThreadContext(context, countOrElement)
        try {
            @Suppress("UNCHECKED_CAST")
            block(value, DelegatingContinuation(continuation as Continuation<Any?>, context))
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
}
