// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here): no
// engine and no Dart, only the plugin registry and the channels' messenger, whose Dart end the
// start and the tests play.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val plugins = ArrayList<FlutterPlugin>()
        private var activity: Activity? = null

        fun add(plugin: FlutterPlugin) {
            plugins.add(plugin)
            plugin.onAttachedToEngine(binding)
            activity?.let { (plugin as? ActivityAware)?.onAttachedToActivity(ActivityPluginBinding(it)) }
        }

        fun attachToActivity(activity: Activity) {
            this.activity = activity
            plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(ActivityPluginBinding(activity)) }
        }

        fun detachFromActivity() {
            activity = null
            plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        }

        fun removeAll() {
            plugins.forEach { it.onDetachedFromEngine(binding) }
            plugins.clear()
        }
    }

    /** The messenger; [send] and [onInvoke] are the Dart side's end of it. */
    class DartExecutor : BinaryMessenger {
        private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

        /** Sees each call that native code makes to the Dart side. */
        var onInvoke: ((channel: String, call: MethodCall) -> Unit)? = null

        override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        override fun invokeMethod(channel: String, call: MethodCall) {
            onInvoke?.invoke(channel, call)
        }

        /** The Dart side's call; [result] gets the handler's reply, if it makes one. */
        fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
            handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
        }
    }
}
