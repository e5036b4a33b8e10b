// Stand-in for the Aliyun push SDK's pusher. It stands for a camera, an encoder and an ingest
// server, so it only keeps and logs what it is told (tag "AlivcLivePusher", with the arguments)
// and calls the listeners as a pusher would. Init refuses a device with no camera, and the calls
// that need init refuse until it has succeeded.
package com.alivc.live.pusher

import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceView
import com.alivc.component.custom.AlivcLivePushCustomFilter

class AlivcLivePusher {
    private var config: AlivcLivePushConfig? = null
    var filter: AlivcLivePushCustomFilter? = null
        private set
    var infoListener: AlivcLivePushInfoListener? = null
        private set
    var errorListener: AlivcLivePushErrorListener? = null
        private set
    var networkListener: AlivcLivePushNetworkListener? = null
        private set
    var isPushing = false
        private set

    /** The stand-in camera's largest zoom. */
    val maxZoom = 4

    private fun told(vararg what: Any?) = Log.i(TAG, what.joinToString(" "))

    private fun refuses(url: String?) = url == null || !url.startsWith("rtmp://")

    private fun initialised() = checkNotNull(config) { "init was not called" }

    fun init(context: Context, config: AlivcLivePushConfig?) {
        check(Camera.getNumberOfCameras() > 0) { "no camera on this device" }
        this.config = config
        told("init", config)
    }

    fun setAudioDenoise(enable: Boolean) = told("setAudioDenoise", enable)
    fun setBGMEarsBack(enable: Boolean) = told("setBGMEarsBack", enable)
    fun setFlash(on: Boolean) = told("setFlash", on)
    fun setPushMirror(mirror: Boolean) = told("setPushMirror", mirror)
    fun switchCamera() {
        initialised()
        told("switchCamera")
    }
    fun setZoom(zoom: Int) = told("setZoom", zoom)
    fun focusCameraAtAdjustedPoint(x: Float, y: Float, autoFocus: Boolean) = told("focusCameraAtAdjustedPoint", x, y, autoFocus)
    fun setPreviewOrientation(orientation: AlivcPreviewOrientationEnum) = told("setPreviewOrientation", orientation)

    fun setLivePushInfoListener(listener: AlivcLivePushInfoListener?) { infoListener = listener }
    fun setLivePushErrorListener(listener: AlivcLivePushErrorListener?) { errorListener = listener }
    fun setLivePushNetworkListener(listener: AlivcLivePushNetworkListener?) { networkListener = listener }
    fun setCustomFilter(filter: AlivcLivePushCustomFilter?) { this.filter = filter }

    /** Creates the custom filter and passes one camera frame of the configured resolution through it. */
    fun startPreviewAsync(view: SurfaceView?) {
        val resolution = initialised().resolution
        told("startPreviewAsync", view)
        filter?.let {
            it.customFilterCreate()
            val output = it.customFilterProcess(CAMERA_TEXTURE, resolution.width, resolution.height, 0)
            told("customFilterProcess", CAMERA_TEXTURE, resolution.width, resolution.height, "->", output)
        }
        infoListener?.onPreviewStarted(this)
    }

    fun startPushAsync(url: String?) {
        initialised()
        told("startPushAsync", url)
        if (refuses(url)) {
            errorListener?.onSDKError(this, AlivcLivePushError("push url refused: '$url'"))
            return
        }
        isPushing = true
        infoListener?.onPushStarted(this)
    }

    fun stopPush() {
        told("stopPush")
        isPushing = false
        infoListener?.onPushStopped(this)
    }

    /** Paused is still pushing. */
    fun pause() {
        told("pause")
        infoListener?.onPushPaused(this)
    }

    fun resumeAsync() {
        told("resumeAsync")
        infoListener?.onPushResumed(this)
    }

    fun reconnectPushAsync(url: String?) {
        told("reconnectPushAsync", url)
        networkListener?.onReconnectStart(this)
        if (refuses(url)) networkListener?.onReconnectFail(this) else networkListener?.onReconnectSucceed(this)
    }

    fun destroy() {
        told("destroy")
        isPushing = false
        filter?.customFilterDestroy()
    }

    companion object {
        const val TAG = "AlivcLivePusher"
        private const val CAMERA_TEXTURE = 1
    }
}
