package unnamed

import android.media.AudioDeviceInfo

object AudioDeviceInfos {
    /** The device as the Dart side reads it. */
    @JvmStatic
    fun describe(selectable: Boolean, device: AudioDeviceInfo): Map<String, Any?> = mapOf(
        "id" to device.id.toString(),
        "name" to device.productName?.toString(),
        "type" to device.type,
        "selectable" to selectable,
    )

    /** Devices that are no person's input or output: telephony, submix, echo reference, bus, tuners, IP. */
    @JvmStatic
    fun isIgnored(device: AudioDeviceInfo): Boolean = when (device.type) {
        AudioDeviceInfo.TYPE_TELEPHONY,
        AudioDeviceInfo.TYPE_REMOTE_SUBMIX,
        AudioDeviceInfo.TYPE_ECHO_REFERENCE,
        AudioDeviceInfo.TYPE_BUS,
        AudioDeviceInfo.TYPE_FM_TUNER,
        AudioDeviceInfo.TYPE_TV_TUNER,
        AudioDeviceInfo.TYPE_IP -> true
        else -> false
    }
}
