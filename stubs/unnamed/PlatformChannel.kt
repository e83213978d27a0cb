// Stand-in for the Flutter engine's binary messenger and method channel: in process, no codec.
// The Dart side is played by whoever holds the Messenger: call() reaches the channel's handler and
// returns its reply, and what the platform invokes reaches dartListener.
package unnamed

class Messenger {
    @JvmField
    val handlers = HashMap<String, PlatformChannel.Handler>()

    /** The Dart side's listener for methods the platform invokes: (channel, method, arguments). */
    @JvmField
    var dartListener: ((String, String, Any?) -> Unit)? = null

    /** A call from the Dart side; a channel without a handler answers not implemented. */
    fun call(channel: String, method: String, arguments: Any?): PlatformChannel.Reply {
        val reply = PlatformChannel.Reply()
        handlers[channel]?.onMethodCall(method, arguments, reply) ?: reply.notImplemented()
        return reply
    }
}

class PlatformChannel(@JvmField val messenger: Messenger, @JvmField val name: String) {
    fun interface Handler {
        fun onMethodCall(method: String, arguments: Any?, reply: Reply)
    }

    /** What the Dart side receives: a value, an error message, or not implemented. */
    class Reply {
        var value: Any? = null
        var error: String? = null
        var implemented = true

        fun success(value: Any?) {
            this.value = value
        }

        fun error(message: String?) {
            error = message
        }

        fun notImplemented() {
            implemented = false
        }

        override fun toString(): String =
            if (!implemented) "not implemented" else if (error != null) "error: $error" else "success: $value"
    }

    fun setHandler(handler: Handler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.dartListener?.invoke(name, method, arguments)
    }
}
