/*
 * Single-method callback saying that devices changed, with no details attached.
 */
package unnamed

fun interface DeviceChangeCallback {
    fun onDevicesChanged()
}
