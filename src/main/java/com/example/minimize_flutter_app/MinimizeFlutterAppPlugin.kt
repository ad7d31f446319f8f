/*
 * A Flutter plugin that lets Dart code push the app's task to the background over a method
 * channel. The channel and its handler are set up when the engine attaches and cleared when it
 * detaches. The activity reference is kept only while an activity is attached. A "minimizeApp"
 * call that arrives with no activity does nothing but still replies success.
 */
package com.example.minimize_flutter_app

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class MinimizeFlutterAppPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * This is null between a config-change detach and the reattach, and after a full detach; the
     * safe call below then skips the move.
     */
    private var activity: Activity? = null


    // 当插件被连接到 Flutter Engine 时调用
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "com.example.minimize_flutter_app/minimize"
        )
        channel.setMethodCallHandler(this)
    }

    // 处理来自 Flutter 的方法调用
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "minimizeApp") {
            // Passing true lets the task move back even when this activity is not the root of its
            // task.
            activity?.moveTaskToBack(true) // 将任务移至后台
            result.success(null)
        } else {
            // Any method name other than "minimizeApp" is reported to Dart as not implemented.
            result.notImplemented()
        }
    }

    // 当插件从 Flutter Engine 断开时调用
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    // 当插件关联到 Activity 时调用
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    // 当插件从 Activity 断开时调用
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    // 当插件重新关联到 Activity 时调用（配置变化后）
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    // 当插件从 Activity 断开（完全分离）时调用
    override fun onDetachedFromActivity() {
        activity = null
    }
}
