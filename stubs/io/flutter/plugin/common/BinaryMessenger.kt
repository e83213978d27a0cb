// Stand-in for the Flutter engine's binary messenger: in process, no codec. The Dart side is played
// by whoever holds it: call() reaches the channel's handler and returns its reply, and what the
// platform invokes reaches dartListener.
package io.flutter.plugin.common

class BinaryMessenger {
    @JvmField
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** The Dart side's listener for methods the platform invokes: (channel, method, arguments). */
    @JvmField
    var dartListener: ((String, String, Any?) -> Unit)? = null

    /** A call from the Dart side; a channel without a handler answers not implemented. */
    fun call(channel: String, method: String, arguments: Any?): Reply {
        val reply = Reply()
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), reply) ?: reply.notImplemented()
        return reply
    }

    /** What the Dart side receives: a value, an error message, or not implemented. */
    class Reply : MethodChannel.Result {
        var value: Any? = null
        var error: String? = null
        var implemented = true

        override fun success(result: Any?) {
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            error = errorMessage
        }

        override fun notImplemented() {
            implemented = false
        }

        override fun toString(): String =
            if (!implemented) "not implemented" else if (error != null) "error: $error" else "success: $value"
    }
}
