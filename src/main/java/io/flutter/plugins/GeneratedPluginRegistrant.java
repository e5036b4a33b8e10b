package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine, as the registrant a Flutter build
 * generates for the app does.
 */
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.milatra.alive_push.AlivePushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin alive_push, com.milatra.alive_push.AlivePushPlugin", e);
    }
  }
}
