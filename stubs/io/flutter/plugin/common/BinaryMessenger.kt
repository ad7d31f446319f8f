// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here): the
// link between native channels and the Dart side, carrying calls as they are, with no codec.
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Native side: [handler] serves the calls that Dart sends on [channel]; null stops that. */
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    /** Native side: a call to the Dart side on [channel]. */
    fun invokeMethod(channel: String, call: MethodCall)
}
