/*
 * Checks ArraySet, IndexedIterator and CommunicationDeviceController.includePoint. The ArraySet
 * test holds the set to the java.util.Set contract: adding duplicates, null handling, equality and
 * hash code against a HashSet, retainAll, toString, toArray, and keys with equal hashes. The
 * iterator test walks and removes through a set's iterator and through key and value iterators
 * over a SimpleArrayMap. The bounds test passes a 4×4 matrix and a four-slot bounds array, then
 * checks how the bounds widen as points are included.
 */
package unnamed

import androidx.collection.SimpleArrayMap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CollectionsTest {
    @Test
    fun arraySetKeepsTheSetContract() {
        // Ten distinct items of mixed types, including null, so every add returns true and size
        // reaches 10.
        val items = listOf<Any?>(null, "a", 1, 2L, 'c', 3.0, "b", 4, 5, 6)
        val set = ArraySet<Any?>()
        items.forEach { assertTrue(set.add(it)) }
        assertFalse(set.add("a"))
        assertEquals(10, set.size)
        assertTrue(items.all { set.contains(it) })
        // HashSet.equals and hashCode only see the set through its size, contains and element
        // hashes, so these lines check that the two sets agree on exactly those.
        assertEquals(HashSet(items), set)
        assertEquals(HashSet(items).hashCode(), set.hashCode())
        assertTrue(set.remove(null))
        assertFalse(set.remove(null))
        // Returns true because eight elements are removed, leaving 1 and "a".
        assertTrue(set.retainAll(listOf("a", 1)))
        // Capacity 12 shrinks to 8 once under a third full.
        assertEquals(8, set.hashes.size)
        // The expected order puts 1 before "a": 1 hashes to 1 and "a" hashes to 97.
        assertEquals("{1, a}", set.toString())
        assertArrayEquals(arrayOf<Any?>(1, "a"), set.toArray())
        // The passed array has room for three, so the slot after the last element is null.
        assertArrayEquals(arrayOf(1, "a", null), set.toArray(arrayOfNulls<Any>(3)))
        // "Aa" and "BB" share a hash: each is found among its equal-hash neighbours.
        assertTrue(set.add("Aa") && set.add("BB") && set.contains("Aa") && set.contains("BB"))
        assertTrue(set.remove("Aa"))
        assertEquals(setOf(1, "a", "BB"), set)
    }

    @Test
    fun indexedIteratorWalksAndRemoves() {
        val set = ArraySet<Any?>().apply { addAll(listOf(1, 2, 3)) }
        val iterator = set.iterator()
        // remove before any next has no current element, so it throws.
        assertThrows(IllegalStateException::class.java) { iterator.remove() }
        assertEquals(1, iterator.next())
        iterator.remove()
        assertEquals(listOf(2, 3), iterator.asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
        assertEquals(setOf(2, 3), set)
        val map = SimpleArrayMap<Any?, Any?>().apply { put("a", 1); put("b", 2) }
        // Index 0 walks the map's keys and index 1 walks its values, as the two later checks show.
        val keys = IndexedIterator(map, 0)
        assertEquals("a", keys.next())
        // Removing through the key iterator removes the whole entry, so the value walk afterwards
        // sees only 2.
        keys.remove()
        assertEquals(listOf("b"), IndexedIterator(map, 0).asSequence().toList())
        assertEquals(listOf(2), IndexedIterator(map, 1).asSequence().toList())
    }

    @Test
    fun includePointWidensBoundsThroughTheMatrix() {
        // it % 5 == 0 selects indices 0, 5, 10 and 15, which is the diagonal of a 4×4 identity
        // matrix.
        val identity = DoubleArray(16) { if (it % 5 == 0) 1.0 else 0.0 }
        val bounds = DoubleArray(4)
        CommunicationDeviceController(true, identity, bounds).includePoint(2.0, 3.0)
        // The bounds start at zero and are laid out as min x, max x, min y, max y, so (2, 3) only
        // raises the two maxima.
        assertArrayEquals(doubleArrayOf(0.0, 2.0, 0.0, 3.0), bounds, 0.0)
        CommunicationDeviceController(true, identity, bounds).includePoint(-1.0, -2.0)
        assertArrayEquals(doubleArrayOf(-1.0, 2.0, -2.0, 3.0), bounds, 0.0)
        // w = x + 1, so (2, 3) maps to (2/3, 1).
        val perspective = identity.copyOf().also { it[3] = 1.0 }
        val projected = DoubleArray(4)
        CommunicationDeviceController(false, perspective, projected).includePoint(2.0, 3.0)
        assertArrayEquals(doubleArrayOf(0.0, 2.0 / 3, 0.0, 1.0), projected, 1e-9)
    }
}
