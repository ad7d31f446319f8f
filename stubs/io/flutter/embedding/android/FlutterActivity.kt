// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here): an
// Activity that makes its engine, lets the subclass configure it and attaches the plugins.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.run {
            detachFromActivity()
            removeAll()
        }
        super.onDestroy()
    }
}
