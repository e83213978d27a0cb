/*
 * One class serves two unrelated uses, and the constructor picks which. In audio routing, primary
 * is the AudioManager and secondary is a listener registered for communication device changes. In
 * bounds tracking, primary is a 4x4 transform and secondary is a min/max box that includePoint
 * widens. Calling a method of the other mode fails its cast. setCommunicationDevice resolves a
 * device id, using findMatchingDevice for input ids, and records in flag whether it set a device
 * so that clearing undoes only its own change.
 */
package unnamed

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager

class CommunicationDeviceController {

    // The audio manager, or the transform matrix when tracking bounds
    @JvmField
    val primary: Any

    // The communication device listener, or the bounds array [minX, maxX, minY, maxY]
    @JvmField
    val secondary: Any

    // Whether this controller set a communication device, or whether the matrix is affine
    @JvmField
    var flag: Boolean = false

    /**
     * The listener is registered on the context's main executor, so change callbacks arrive on the
     * main thread.
     */
    constructor(context: Context, audioManager: AudioManager, listener: DeviceChangeCallback) {
        primary = audioManager
        secondary = CommunicationDeviceListener(listener)
        audioManager.addOnCommunicationDeviceChangedListener(
            context.mainExecutor,
            secondary as AudioManager.OnCommunicationDeviceChangedListener
        )
    }

    /**
     * flag marks the matrix as affine so includePoint skips the perspective divide; the caller's
     * bounds array is changed in place.
     */
    constructor(flag: Boolean, matrix: DoubleArray, bounds: DoubleArray) {
        this.flag = flag
        primary = matrix
        secondary = bounds
    }

    /**
     * Maps (x, y) through a column-major matrix, with x using indices 0, 1, 3, y using 4, 5, 7 and
     * the translation 12, 13, 15, then widens the bounds. For example, an affine matrix
     * translating by (10, 0) maps (2, 3) to (12, 3), which lowers minX to 12 if it was larger.
     */
    fun includePoint(x: Double, y: Double) {
        val matrix = primary as DoubleArray
        var scale = 1.0
        if (!flag) {
            // Perspective divide for non-affine matrices
            scale = 1.0 / (matrix[7] * y + matrix[3] * x + matrix[15])
        }
        val tx = (matrix[4] * y + matrix[0] * x + matrix[12]) * scale
        val ty = (matrix[5] * y + matrix[1] * x + matrix[13]) * scale
        val bounds = secondary as DoubleArray
        if (tx < bounds[0]) {
            bounds[0] = tx
        } else if (tx > bounds[1]) {
            bounds[1] = tx
        }
        if (ty < bounds[2]) {
            bounds[2] = ty
            return
        }
        if (ty > bounds[3]) {
            bounds[3] = ty
        }
    }

    fun setCommunicationDevice(direction: String?, deviceId: String) {
        val audioManager = primary as AudioManager
        // An empty id means reset; the device is cleared only if this controller set one.
        if (deviceId.isEmpty()) {
            if (flag) {
                audioManager.clearCommunicationDevice()
            }
            flag = false
            return
        }
        val availableDevices = audioManager.availableCommunicationDevices
        // A non-numeric id is logged and ignored, leaving the current routing unchanged.
        val id = deviceId.toIntOrNull()
        if (id == null) {
            Logger.error("\u0645\u0639\u0631\u0651\u0641 \u0627\u0644\u062c\u0647\u0627\u0632 \u063a\u064a\u0631 \u0635\u0627\u0644\u062d")
            return
        }
        // Output ids are matched directly against the available communication devices. Any other
        // direction, including null, is treated as an input id: it is looked up among the
        // non-ignored input devices and then mapped to a paired output.
        val device: AudioDeviceInfo? = if (direction == "output") {
            availableDevices.firstOrNull { it.id == id }
        } else {
            val inputs = ArrayList<AudioDeviceInfo>()
            for (input in audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                if (!AudioDeviceInfos.isIgnored(input)) {
                    inputs.add(input)
                }
            }
            val input = inputs.firstOrNull { it.id == id }
            if (input != null) {
                findMatchingDevice(input, inputs, availableDevices, audioManager.communicationDevice)
            } else {
                null
            }
        }
        if (device != null) {
            // flag is set only when the platform accepts the change; a refusal logs a warning and
            // keeps the previous flag.
            if (audioManager.setCommunicationDevice(device)) {
                flag = true
                return
            }
            Logger.warning("\u0644\u0645 \u064a\u0642\u0628\u0644 \u0623\u0646\u062f\u0631\u0648\u064a\u062f \u062a\u063a\u064a\u064a\u0631 \u062c\u0647\u0627\u0632 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0629")
            return
        }
        Logger.error("\u0644\u0645 \u064a\u0639\u062f \u0644\u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632 \u0645\u0633\u0627\u0631 \u0627\u062a\u0635\u0627\u0644 \u0645\u062a\u0627\u062d")
    }

    companion object {
        /**
         * Finds the communication device that belongs to the given input device,
         * or null when no unambiguous match exists.
         */
        @JvmStatic
        fun findMatchingDevice(
            input: AudioDeviceInfo,
            inputs: ArrayList<AudioDeviceInfo>,
            communicationDevices: List<AudioDeviceInfo>,
            current: AudioDeviceInfo?
        ): AudioDeviceInfo? {
            // A sole built-in mic prefers the current device if it is built in, then the earpiece,
            // then the only built-in speaker. With two or more built-in mics, no match is
            // returned.
            if (input.type == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                if (inputs.count { it.type == input.type } == 1) {
                    // The built-in mic pairs with the earpiece or a built-in speaker
                    val builtIn = communicationDevices.filter {
                        it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE ||
                            it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER ||
                            it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE
                    }
                    return builtIn.firstOrNull { current != null && it.id == current.id }
                        ?: builtIn.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                        ?: builtIn.singleOrNull()
                }
            } else if (setOf(
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_USB_HEADSET,
                    AudioDeviceInfo.TYPE_USB_DEVICE,
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
                    AudioDeviceInfo.TYPE_BLE_HEADSET
                ).contains(input.type)
            ) {
                val sameTypeOutputs = communicationDevices.filter { it.type == input.type }
                val sameTypeInputs = inputs.filter { it.type == input.type }
                val address = input.address
                // With an address, a match needs exactly one output and exactly one input sharing
                // it. Several such outputs, or another output of this type with an address, give
                // null. For example, SCO outputs at addresses A and B with one input at A yield
                // the output at A.
                if (!address.isBlank()) {
                    val sameAddress = sameTypeOutputs.filter { it.address == address }
                    if (sameAddress.size == 1 && sameTypeInputs.count { it.address == address } == 1) {
                        return sameAddress.first()
                    }
                    if (sameAddress.isNotEmpty()) {
                        return null
                    }
                    // Another device of this type has a known address, so matching by type is ambiguous
                    if (sameTypeOutputs.any { !it.address.isBlank() }) {
                        return null
                    }
                }
                // Otherwise one input of the type pairs with the only output of the type, or with
                // nothing when there are zero or several outputs.
                if (sameTypeInputs.size == 1) {
                    return sameTypeOutputs.singleOrNull()
                }
            }
            return null
        }
    }
}
