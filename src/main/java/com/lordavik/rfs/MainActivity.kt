/*
 * Registers the generated plugins, then adds AppPlugin to the engine by hand so its
 * "plugins/float_voice" channel is handled.
 */
package com.lordavik.rfs

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // 注册基础插件
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // 单独注册一些插件
        flutterEngine.plugins.add(AppPlugin()
        )
    }
}
