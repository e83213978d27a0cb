/*
 * Names one preference; EditablePreferences stores its value under this name.
 */
package unnamed

class PreferenceKey(@JvmField val name: String)
