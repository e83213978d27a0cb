/*
 * Forwards each communication device change to callback; the new device, which may be null, is not
 * passed on.
 */
package unnamed

import android.media.AudioDeviceInfo
import android.media.AudioManager

class CommunicationDeviceListener(
    @JvmField val callback: DeviceChangeCallback,
) : AudioManager.OnCommunicationDeviceChangedListener {
    override fun onCommunicationDeviceChanged(device: AudioDeviceInfo?) {
        callback.onDevicesChanged()
    }
}
