/*
 * Drives the preferences plugin through SharedPreferencesAsyncApiRegistrar under Robolectric and
 * inspects the backing data store directly. stored reads the store's first snapshot. call runs a
 * registrar method written in continuation-passing style and waits for its result, whether it
 * returns at once or suspends. The tests cover storing longs, reading an encoded string list back,
 * and clearing either an allow list or everything.
 */
package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The preferences plugin, called as its Dart side would. */
@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val registrar = SharedPreferencesAsyncApiRegistrar(context)

    private fun stored() = runBlocking { PreferenceStores.dataStore(context).data.first() }

    /**
     * suspendCoroutineUninterceptedOrReturn passes the current continuation to block, and block's
     * return value is either the result or COROUTINE_SUSPENDED.
     */
    private fun call(block: (Continuation<Any?>) -> Any?) = runBlocking { suspendCoroutineUninterceptedOrReturn(block) }

    @Test
    fun storesLongs() {
        registrar.setInt("count", 3L)
        registrar.setInt("other", 4L)
        val preferences = stored()
        assertEquals(3L, preferences["count"])
        assertEquals(4L, preferences["other"])
        // The snapshot read from the store carries a frozen flag that is already set.
        assertTrue(preferences.frozen.flag.get())
    }

    @Test
    fun readsAStoredStringList() {
        // Stored as "list:a\nb\nc\n", one newline after each item.
        val encoded = SharedPreferencesAsyncApiRegistrar.LIST_PREFIX + "a\nb\nc\n"
        // Writes the raw string straight into the store through StateUpdateLambda, without going
        // through the registrar.
        val put: (Any?, Any?) -> Any? = { preferences, _ -> (preferences as EditablePreferences).set(PreferenceKey("list"), encoded) }
        call { PreferenceStores.dataStore(context).update(StateUpdateLambda(put, null, 1), it) }
        assertEquals(encoded, call { registrar.getPlatformEncodedStringList("list", null, it) })
        // A key that holds nothing reads as null, not as an empty list.
        assertNull(call { registrar.getPlatformEncodedStringList("absent", null, it) })
    }

    @Test
    fun clearsAllowedKeysOrAll() {
        registrar.setInt("keep", 1L)
        registrar.setInt("drop", 2L)
        // With an allow list, only "drop" is removed, and "keep" still holds 1.
        call { registrar.clear(listOf("drop"), null, it) }
        assertEquals(1L, stored()["keep"])
        assertNull(stored()["drop"])
        // A null allow list removes every key, leaving the snapshot map empty.
        call { registrar.clear(null, null, it) }
        assertTrue(stored().asMap().isEmpty())
    }
}
