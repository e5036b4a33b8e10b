// Stand-in for the Flutter embedding's host activity: it runs no Dart and draws nothing. As a
// Flutter host does, it makes an engine, registers the app's plugins and attaches the activity.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        GeneratedPluginRegistrant.registerWith(engine)
        engine.plugins.attachToActivity(this)
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.detachFromActivity()
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
