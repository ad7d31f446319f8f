package io.flutter.plugins;

import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Do not edit.
 * Adds the app's plugins to the engine.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.example.minimize_flutter_app.MinimizeFlutterAppPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin minimize_flutter_app, com.example.minimize_flutter_app.MinimizeFlutterAppPlugin", e);
    }
  }
}
