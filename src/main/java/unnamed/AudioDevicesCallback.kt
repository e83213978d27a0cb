package unnamed

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo

/** Devices added or removed schedule one update of the owner's device list. */
class AudioDevicesCallback(@JvmField val owner: AudioRouteManager) : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
        owner.changed()
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
        owner.changed()
    }
}
