/*
 * Walks a SimpleArrayMap's keys (kind 0) or values (kind 1), or an ArraySet (kind 2), by position,
 * reading each entry straight from the backing storage. index and size move together, so removing
 * through the iterator keeps the remaining positions aligned.
 */
package unnamed

import androidx.collection.SimpleArrayMap

class IndexedIterator(
    @JvmField var size: Int,
) : MutableIterator<Any?> {
    @JvmField
    var index = 0
    @JvmField
    var canRemove = false
    @JvmField
    var kind = 0
    @JvmField
    var source: Any? = null

    constructor(map: SimpleArrayMap<*, *>, kind: Int) : this(map.size()) {
        this.kind = kind
        source = map
    }

    constructor(set: ArraySet<*>) : this(set.count) {
        kind = 2
        source = set
    }

    override fun hasNext(): Boolean = index < size

    override fun next(): Any? = if (hasNext()) {
        val position = index
        val element: Any? = when (kind) {
            0 -> (source as SimpleArrayMap<*, *>).keyAt(position)
            1 -> (source as SimpleArrayMap<*, *>).valueAt(position)
            else -> (source as ArraySet<*>).values[position]
        }
        index++
        canRemove = true
        element
    } else {
        IterationErrors.noSuchElement()
        null
    }

    override fun remove() {
        if (canRemove) {
            // Stepping index back and shrinking size revisits the slot that shifted down: with
            // size 3, after next() returns slot 0 and remove() runs, index is 0 and size is 2, so
            // next() yields the former slot 1.
            val i = index - 1
            index = i
            when (kind) {
                0 -> (source as SimpleArrayMap<*, *>).removeAt(i)
                1 -> (source as SimpleArrayMap<*, *>).removeAt(i)
                else -> (source as ArraySet<*>).removeAt(i)
            }
            size--
            canRemove = false
        } else {
            Failures.illegalState("Call next() before removing an element.")
        }
    }
}
