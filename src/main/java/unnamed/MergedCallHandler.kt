package unnamed

import android.os.Build

/** Merged lambda class: the id picks the body. */
class MergedCallHandler(@JvmField val id: Int, @JvmField val owner: Any) : PlatformChannel.Handler {
    override fun onMethodCall(method: String, arguments: Any?, reply: PlatformChannel.Reply) {
        // 4: AudioRouteManager's channel.
        val manager = owner as AudioRouteManager
        when (method) {
            "getDevices" -> reply.success(manager.describeDevices())
            "setDevice" -> {
                val args = arguments as Map<*, *>
                val kind = args["kind"] as String
                val deviceId = args["id"] as String
                try {
                    val helper = manager.communicationHelper
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && helper != null) {
                        helper.setCommunicationDevice(kind, deviceId)
                    } else {
                        manager.setRoute(kind, deviceId)
                    }
                    reply.success(null)
                } catch (e: IllegalArgumentException) {
                    reply.error(e.message)
                }
            }
            else -> reply.notImplemented()
        }
    }
}
