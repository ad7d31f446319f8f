// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here).
package io.flutter.embedding.engine.plugins.activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}
