/*
 * Keeps a mutable set in two parallel arrays, hashes and values, where the first count slots are
 * live and each hash sits at the same index as its element. Lookups go through HashIndex.indexOf,
 * which returns the slot when the element is present and, when it is absent, the bitwise inverse
 * of the slot where it belongs. add uses that slot to open a gap, and removeAt closes one. Both
 * may reallocate the arrays, and both compare count with an earlier snapshot, throwing
 * ConcurrentModificationException if it changed during the call. A null element is stored with
 * hash 0.
 */
package unnamed

import java.util.ConcurrentModificationException

class ArraySet<E> : MutableSet<E> {
    @JvmField
    var hashes: IntArray = CommonUtils.EMPTY_INTS

    @JvmField
    var values: Array<Any?> = CommonUtils.EMPTY_OBJECTS
    /**
     * Number of live slots; entries at or past count are not part of the set.
     */
    @JvmField
    var count = 0

    override fun add(element: E): Boolean {
        val oldSize = count
        val hash: Int
        val index: Int

        if (element == null) {
            hash = 0
            index = HashIndex.indexOf(this, null, hash)
        } else {
            hash = element.hashCode()
            index = HashIndex.indexOf(this, element, hash)
        }

        if (index >= 0) {
            return false
        }

        // For a missing element indexOf returned the inverse of the insertion slot, so for example
        // -3 becomes slot 2.
        val shift = index.inv()

        if (oldSize >= hashes.size) {
            // Growth rule: sizes below 4 become 4, sizes 4 to 7 become 8, and from 8 up half is
            // added, so a full array of 8 grows to 12 and one of 12 grows to 18.
            val n = if (oldSize >= 8) oldSize + (oldSize shr 1) else if (oldSize >= 4) 8 else 4
            val oldHashes = hashes
            val oldValues = values

            hashes = IntArray(n)
            values = arrayOfNulls(n)
            // Checked after allocation, so a size change during it aborts before anything is
            // copied.
            if (oldSize != count) {
                throw ConcurrentModificationException()
            }

            if (hashes.isNotEmpty()) {
                oldHashes.copyInto(hashes)
                oldValues.copyInto(values)
            }
        }

        // Shifts the tail right by one to free slot shift; with size 5 and shift 2, slots 2..4
        // move to 3..5.
        if (shift < oldSize) {
            hashes.copyInto(hashes, shift + 1, shift, oldSize)
            values.copyInto(values, shift + 1, shift, oldSize)
        }

        // Writes only if no concurrent change happened and the slot fits the array; otherwise
        // control falls through to the exception.
        if (oldSize == count && shift < hashes.size) {
            hashes[shift] = hash
            values[shift] = element
            count++

            return true
        }

        throw ConcurrentModificationException()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        val oldSize = count
        // Sizes for every incoming element as if none were already present, so the adds below need
        // no repeated growth; duplicates only leave spare capacity.
        val newLength = oldSize + elements.size
        val oldHashes = hashes
        if (oldHashes.size < newLength) {
            val oldValues = values
            hashes = IntArray(newLength)
            values = arrayOfNulls(newLength)
            if (oldSize > 0) {
                oldHashes.copyInto(hashes, 0, 0, oldSize)
                oldValues.copyInto(values, 0, 0, count)
            }
        }
        if (count != oldSize) {
            throw ConcurrentModificationException()
        }
        var result = false
        // True if at least one add changed the set.
        elements.forEach { result = result or add(it) }
        return result
    }

    override fun clear() {
        // Swaps in the shared empty arrays instead of nulling slots, which releases the old
        // capacity.
        if (count != 0) {
            hashes = CommonUtils.EMPTY_INTS
            values = CommonUtils.EMPTY_OBJECTS
            count = 0
        }

        if (count != 0) {
            throw ConcurrentModificationException()
        }
    }

    override fun contains(element: E): Boolean {
        return (if (element == null) HashIndex.indexOf(this, null, 0) else HashIndex.indexOf(this, element, element.hashCode())) >= 0
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        elements.forEach { if (!contains(it)) return false }
        return true
    }

    /**
     * Equal to any Set of the same size that contains every element here. A NullPointerException
     * or ClassCastException from the other set's contains counts as not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is Set<*> && count == other.size) {
            try {
                for (i in 0 until count) {
                    val mine = values[i]
                    @Suppress("UNCHECKED_CAST")
                    if (!(other as Set<Any?>).contains(mine)) {
                        return false
                    }
                }
                return true
            } catch (_: NullPointerException) {
            } catch (_: ClassCastException) {
            }
        }

        return false
    }

    /**
     * Removes the entry at a slot index and returns it; a size of one or less clears the whole
     * set.
     */
    fun removeAt(index: Int): E {
        val oldSize = count
        val old = values[index]

        if (oldSize <= 1) {
            clear()
        } else {
            val newSize = oldSize - 1
            val oldHashes = hashes
            val oldValues = values

            // Shrinks when capacity exceeds 8 and under a third of it is used: capacity 30 holding
            // 9 entries reallocates to 9 + 4 = 13, while 8 or fewer entries get 8.
            if (oldHashes.size > 8 && oldSize < oldHashes.size / 3) {
                val n = if (oldSize > 8) oldSize + (oldSize shr 1) else 8

                hashes = IntArray(n)
                values = arrayOfNulls(n)
                if (index > 0) {
                    oldHashes.copyInto(hashes, 0, 0, index)
                    oldValues.copyInto(values, 0, 0, index)
                }

                if (index < newSize) {
                    oldHashes.copyInto(hashes, index, index + 1, oldSize)
                    oldValues.copyInto(values, index, index + 1, oldSize)
                }
            } else {
                // In place, the slots after index shift left by one, and the now-duplicated last
                // slot is nulled so it keeps no reference.
                if (index < newSize) {
                    oldHashes.copyInto(oldHashes, index, index + 1, oldSize)
                    oldValues.copyInto(oldValues, index, index + 1, oldSize)
                }

                values[newSize] = null
            }

            // Checked before count is written, so a change made during the copy is reported
            // instead of being overwritten.
            if (oldSize != count) {
                throw ConcurrentModificationException()
            }

            count = newSize
        }

        @Suppress("UNCHECKED_CAST")
        return old as E
    }

    /**
     * Sum of the stored hashes, which is the sum of the element hash codes with 0 for null, so
     * equal sets hash alike.
     */
    override fun hashCode(): Int {
        var result = 0
        for (i in 0 until count) result += hashes[i]
        return result
    }

    override fun isEmpty(): Boolean = count <= 0

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): MutableIterator<E> = IndexedIterator(this) as MutableIterator<E>

    override fun remove(element: E): Boolean {
        val index = if (element == null) HashIndex.indexOf(this, null, 0) else HashIndex.indexOf(this, element, element.hashCode())
        if (index >= 0) {
            removeAt(index)
            return true
        }
        return false
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        var result: Boolean = false
        elements.forEach { result = result or remove(it) }
        return result
    }

    /**
     * Walks from the end so removeAt's left shift never moves an unchecked entry into a slot
     * already visited.
     */
    override fun retainAll(elements: Collection<E>): Boolean {
        var result = false
        for (i in count - 1 downTo 0) {
            if (!elements.contains(values[i])) {
                removeAt(i)
                result = true
            }
        }
        return result
    }

    override val size: Int
        get() = count

    /**
     * A too-small array is replaced by a new one with the same component type and exactly count
     * slots; a larger one gets a null right after the last copied element.
     */
    fun <T> toArray(array: Array<T>): Array<T> {
        var arr = array
        if (arr.size < count) {
            @Suppress("UNCHECKED_CAST")
            arr = java.lang.reflect.Array.newInstance(
                array.javaClass.componentType, count
            ) as Array<T>
        } else if (arr.size > count) {
            @Suppress("UNCHECKED_CAST")
            (arr as Array<Any?>)[count] = null
        }

        @Suppress("UNCHECKED_CAST")
        values.copyInto(arr as Array<Any?>, 0, 0, count)

        return arr
    }

    fun toArray(): Array<Any?> {
        return values.copyOfRange(0, count)
    }

    /**
     * Prints as {a, b}, sizing the buffer at 14 characters per element; a set that contains itself
     * prints (this Set) instead of recursing.
     */
    override fun toString(): String {
        if (isEmpty()) {
            return "{}"
        }

        val buffer = StringBuilder(count * 14)
        buffer.append('{')
        for (i in 0 until count) {
            if (i > 0) {
                buffer.append(", ")
            }
            val value = values[i]
            if (value !== this) {
                buffer.append(value)
            } else {
                buffer.append("(this Set)")
            }
        }
        buffer.append('}')
        return buffer.toString()
    }
}
