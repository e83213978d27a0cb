/*
 * Wraps a mutable name -> value map and guards edits with a shared frozen flag. set and remove
 * throw IllegalStateException once the flag is true, while get and asMap never check it.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/** Stored preferences, name -> value. Edits fail once frozen, as the store hands them out then. */
class EditablePreferences(
    @JvmField val map: MutableMap<String, Any?>,
    startFrozen: Boolean,
) {
    class FrozenFlag(@JvmField val flag: AtomicBoolean)

    @JvmField
    val frozen = FrozenFlag(AtomicBoolean(startFrozen))

    fun asMap(): Map<String, Any?> = map

    operator fun get(name: String): Any? = map[name]

    /**
     * Stores under the key's name, so a PreferenceKey and the plain name passed to get or remove
     * reach the same entry.
     */
    operator fun set(key: PreferenceKey, value: Any?) {
        checkNotFrozen()
        map[key.name] = value
    }

    fun remove(name: String) {
        checkNotFrozen()
        map.remove(name)
    }

    private fun checkNotFrozen() {
        if (frozen.flag.get()) {
            Failures.illegalState("Do not mutate preferences once returned to DataStore.")
        }
    }
}
