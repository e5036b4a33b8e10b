package com.milatra.auction

import android.content.Intent
import android.hardware.Camera
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera

/** Launches the app from the manifest's launcher, on a device with a back camera, and plays Dart's part on `live_push`. */
class Dart {
    val activity: MainActivity
    private val executor: io.flutter.embedding.engine.DartExecutor

    /** What the platform invoked on the channel, as "method arguments". */
    val heard = ArrayList<String>()

    init {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val name = context.packageManager.resolveActivity(launcher, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<MainActivity>
        activity = Robolectric.buildActivity(type, launcher).setup().get()
        executor = activity.flutterEngine!!.dartExecutor
        executor.listen(CHANNEL) { heard.add("${it.method} ${it.arguments}") }
    }

    /** The answer to a call: its result, "error <code>" or NOT_IMPLEMENTED. */
    fun call(method: String, arguments: Any? = null): Any? {
        var answer: Any? = null
        executor.call(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = NOT_IMPLEMENTED }
        })
        return answer
    }

    companion object {
        const val CHANNEL = "live_push"
        const val NOT_IMPLEMENTED = "not implemented"
    }
}
