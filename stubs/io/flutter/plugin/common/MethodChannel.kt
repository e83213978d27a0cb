// Stand-in for the Flutter engine's method channel: in process, no codec. Handlers sit in the
// BinaryMessenger under the channel's name; what the platform invokes goes to its dartListener.
package io.flutter.plugin.common

class MethodChannel(@JvmField val messenger: BinaryMessenger, @JvmField val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.dartListener?.invoke(name, method, arguments)
    }
}
