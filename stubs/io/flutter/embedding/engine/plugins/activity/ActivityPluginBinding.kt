// Stand-in for the Flutter engine's Android embedding (the host, which can't be had here).
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

class ActivityPluginBinding(val activity: Activity)
