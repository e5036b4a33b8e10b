/*
 * Bridges the "live_push" method channel between Dart and native code. Dart calls either get the
 * Android release string or launch LivePushActivity, passing the url, specialId, style and
 * orientation arguments as intent extras. The channel lives in the companion object, so
 * sendMessage can send a "status" call holding {"msg": msg} back to Dart from anywhere. The
 * activity used for launching is set and cleared by the activity-lifecycle callbacks.
 */
package com.milatra.alive_push

import android.app.Activity
import android.content.Intent
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.Serializable

class AlivePushPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {

  private var activity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "live_push")
    channel?.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else if (call.method == "goPush") {
      val url: String? = call.argument<String>("url")
      val specialId: String? = call.argument<String>("specialId")
      val style: String? = call.argument<String>("style")
      val orientation: Int? = call.argument<Int>("orientation")
      // If no activity is attached, the launch is skipped, but the call still returns success.
      val intent = Intent(activity, LivePushActivity::class.java)
      intent.putExtra("url", url)
      intent.putExtra("specialId", specialId)
      intent.putExtra("style", style)
      // The Serializable? cast selects a putExtra overload that accepts a null orientation.
      intent.putExtra("orientation", orientation as Serializable?)
      activity?.startActivity(intent)
      result.success("goPush")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
  }

  companion object {
    /**
     * This field is shared by every plugin instance, and the most recent attach overwrites it.
     * Before any attach, sendMessage does nothing.
     */
    private var channel: MethodChannel? = null

    fun sendMessage(msg: String) {
      val map = mutableMapOf<String, Any>()
      map["msg"] = msg
      channel?.invokeMethod("status", map)
    }
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * The old activity is kept until reattachment replaces it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivity() {
    activity = null
  }
}
