/*
 * Answers the AudioRouteManager channel. getDevices replies with the manager's device description,
 * setDevice routes the chosen kind and id, and any other method is not implemented.
 */
package unnamed

import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Merged lambda class: the id picks the body. */
class MergedCallHandler(@JvmField val id: Int, @JvmField val owner: Any) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 4: AudioRouteManager's channel.
        val manager = owner as AudioRouteManager
        when (call.method) {
            "getDevices" -> result.success(manager.describeDevices())
            "setDevice" -> {
                // A missing kind or id throws here, outside the try, so it never becomes a
                // setDevice error reply.
                val kind = call.argument<String>("kind")!!
                val deviceId = call.argument<String>("id")!!
                try {
                    val helper = manager.communicationHelper
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && helper != null) {
                        helper.setCommunicationDevice(kind, deviceId)
                    } else {
                        manager.setRoute(kind, deviceId)
                    }
                    result.success(null)
                } catch (e: IllegalArgumentException) {
                    result.error("setDevice", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
