// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here): a
// named channel between native code and the Dart side.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.invokeMethod(name, MethodCall(method, arguments))
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
