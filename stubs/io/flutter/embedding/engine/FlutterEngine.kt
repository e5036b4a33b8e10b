// Stand-in for the Flutter engine: an in-process plugin registry and a Dart end that passes
// method calls as plain objects, with no Dart VM and no byte codec.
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
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    fun destroy() = plugins.removeAll()
}

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
    }

    fun attachToActivity(activity: Activity) {
        val activityBinding = ActivityPluginBinding(activity)
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
    }

    fun detachFromActivity() = plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}

/** The engine's Dart end: what Dart calls on a channel and what it hears from the platform. */
class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val listeners = HashMap<String, (MethodCall) -> Unit>()

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun invokeMethod(channel: String, call: MethodCall) {
        listeners[channel]?.invoke(call)
    }

    /** Dart listens on a channel for the methods the platform invokes there. */
    fun listen(channel: String, listener: (MethodCall) -> Unit) {
        listeners[channel] = listener
    }

    /** Dart calls a method on a channel; with no handler set there it is not implemented. */
    fun call(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
