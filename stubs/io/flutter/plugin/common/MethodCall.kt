// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here): a
// method call from the Dart side, its arguments given as a map.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {

    /** The argument under [key], or null when the arguments are no map or lack it. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
