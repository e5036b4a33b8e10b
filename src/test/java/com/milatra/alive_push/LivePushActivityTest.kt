/*
 * Robolectric tests that drive LivePushActivity the way the app reaches it. A Dart helper launches
 * the main activity and calls goPush, and open builds the screen from the intent that call
 * started. Each test then clicks, touches, changes the network or steps the lifecycle. Outcomes
 * are read from the pusher and Queen log lines, from the status calls Dart hears, and from private
 * members reached by reflection. Most helpers read controller, so every test calls open first.
 */
package com.milatra.alive_push

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.alivc.live.pusher.AlivcLivePusher
import com.aliyun.android.libqueen.aio.QueenBeautyWrapper
import com.milatra.auction.Dart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LivePushActivityTest {
    private val dart = Dart()
    private lateinit var controller: ActivityController<LivePushActivity>
    private val activity get() = controller.get()
    /**
     * Read by reflection at each use rather than kept, so it shows what the activity holds at that
     * moment.
     */
    private val pusher get() = field<AlivcLivePusher>("mAliveLivePusher")
    /**
     * Strips the status wrapper from each heard call, so status {msg=X} becomes X. Any other call
     * is kept whole and would show up in the lists compared below.
     */
    private val statuses get() = dart.heard.map { it.removePrefix("status {msg=").removeSuffix("}") }

    private fun <T> field(name: String): T =
        LivePushActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as T

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun view(id: Int) = activity.findViewById<View>(id)
    /**
     * Messages Robolectric captured for a tag, oldest first. The default is the pusher's tag, so
     * pusher calls can be checked in order.
     */
    private fun told(tag: String = AlivcLivePusher.TAG) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun click(id: Int) = view(id).performClick().also { idle() }
    private fun dialogButton(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick().also { idle() }

    /**
     * Sets the active network and the roaming flag that getAPNType and the connectivity broadcasts
     * below read.
     */
    private fun network(type: Int, subtype: Int = 0, roaming: Boolean = false) {
        val context = dart.activity.applicationContext
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)
        )
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setIsNetworkRoaming(roaming)
    }

    /** Opens the screen as goPush does, then creates its surface as the system would. */
    private fun open(url: String = "rtmp://push.test/live/7", orientation: Int = 0) {
        network(ConnectivityManager.TYPE_WIFI)
        dart.call("goPush", mapOf("url" to url, "specialId" to "7", "style" to "2", "orientation" to orientation))
        // nextStartedActivity takes the intent goPush started off the queue, so a second open
        // builds a second screen from the next intent. setup runs the activity up to resumed.
        controller = Robolectric.buildActivity(LivePushActivity::class.java, shadowOf(dart.activity).nextStartedActivity).setup()
        val holder = shadowOf(view(R.id.surfaceView) as SurfaceView).fakeSurfaceHolder
        // Robolectric's fake holder never creates a surface itself, so the callbacks are fired by
        // hand. The copy keeps the loop steady if a callback changes the list.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        idle()
    }

    /**
     * The status JSON the activity sends, compared as text, so its spacing must match exactly. 7
     * and 2 are open's specialId and style; status(2, 1) is the message heard after the push
     * starts.
     */
    private fun status(type: Int, record: Int) = "{\"code\": 1,\"specialId\": 7,\"type\": $type,\"style\":2,\"record\": $record}"

    @Test
    fun openingStartsThePreviewWithTheDefaultBeautyAndLogsTheRefusedLicence() {
        open()
        val told = told()
        // The stub config prints its settings in the order they were set, so this prefix checks
        // both the values and the order in which the activity sets them.
        assertTrue(told[0], told[0].startsWith("init {resolution=RESOLUTION_540P, fps=FPS_20, bitrateControl=true, cameraType=CAMERA_TYPE_BACK, previewOrientation=ORIENTATION_PORTRAIT"))
        assertTrue(told.any { it.startsWith("startPreviewAsync android.view.SurfaceView") })
        assertTrue(told.contains("customFilterProcess 1 540 960 -> 1"))
        assertTrue(told(QueenBeautyWrapper.TAG).single { it.startsWith("onProcessTexture") }
            .endsWith("{skinBuffing=0.4, skinWhiting=0.8, skinSharpen=0.2}"))
        // The stub licence check always answers INVALID, and the activity logs it under the
        // literal tag TAG with its own spelling.
        assertEquals(listOf("onLicenceCheck INVALID reson licence refused: no licence server here"), told("TAG"))
    }

    @Test
    fun thePushButtonStartsAndStopsThePush() {
        open()
        val button = view(R.id.tvPush) as android.widget.TextView
        click(R.id.tvPush)
        assertEquals("关闭直播", button.text.toString())
        assertTrue(button.isSelected && pusher.isPushing)
        // Starting the push sends exactly one status, type 2 with record 1. Stopping sends type 1
        // with record 0.
        assertEquals(listOf(status(2, 1)), statuses)
        click(R.id.tvPush)
        assertEquals("开始直播", button.text.toString())
        assertFalse(button.isSelected || pusher.isPushing)
        assertEquals(status(1, 0), statuses.last())
    }

    @Test
    fun anEmptyUrlShowsTheSdkErrorWhoseButtonFinishes() {
        open(url = "")
        click(R.id.tvPush)
        assertFalse(pusher.isPushing)
        assertTrue(statuses.isEmpty())
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeAndBackAskFirst() {
        open()
        click(R.id.ivClose)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(activity.isFinishing || ShadowDialog.getLatestDialog().isShowing)
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertEquals("destroy", told().last())
        assertEquals("release", told(QueenBeautyWrapper.TAG).last())
    }

    @Test
    fun flashAndCameraSwitch() {
        open()
        val flash = view(R.id.ivFlash)
        click(R.id.ivFlash)
        assertTrue(flash.isSelected)
        click(R.id.ivCamera)
        // On the second camera the flash is cleared and disabled. Switching back restores its
        // selection without a new setFlash call, as the log list shows.
        assertFalse(flash.isSelected || flash.isClickable)
        click(R.id.ivCamera)
        assertTrue(flash.isSelected && flash.isClickable)
        click(R.id.ivFlash)
        assertFalse(flash.isSelected)
        // drop(2) skips the two set-prefixed calls open makes before the first click, so another
        // setter at startup would shift this list.
        assertEquals(
            listOf("setFlash true", "setPushMirror true", "switchCamera", "setPushMirror false", "switchCamera", "setFlash false"),
            told().filter { it.startsWith("set") || it == "switchCamera" }.drop(2)
        )
    }

    private fun touch(action: Int, vararg xs: Float): Boolean {
        val surface = view(R.id.surfaceView)
        val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = surface.height / 4f; pressure = 1f; size = 1f } }
        return surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Two fingers: the second goes down at the first span and moves through the others. */
    private fun pinch(spans: List<Float>) {
        touch(MotionEvent.ACTION_DOWN, 0f)
        // The second pointer goes down at index 1 while the first stays at x 0, so the pinch span
        // is the second pointer's x.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, spans[0])
        spans.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, 0f, it) }
    }

    @Test
    fun tapFocusesAtTheTappedFraction() {
        open()
        val x = view(R.id.surfaceView).width / 2f
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
        assertEquals("focusCameraAtAdjustedPoint 0.5 0.25 true", told().last())
    }

    @Test
    fun pinchZoomsInHalfStepsUpToTheMaxAndOutInStepsOfTwo() {
        open()
        // Nine widening moves, then two narrowing ones. The level stops at 4, the stub pusher's
        // maxZoom, then falls to 2 and 1.
        pinch(listOf(200f, 240f, 280f, 320f, 360f, 400f, 440f, 480f, 520f, 560f, 220f, 210f))
        // The first move starts the gesture at factor 1, which counts as zooming out.
        assertEquals(listOf(1, 1, 2, 2, 3, 3, 4, 4, 4, 2, 1).map { "setZoom $it" }, told().filter { it.startsWith("setZoom") })
    }

    @Test
    fun backgroundPausesAPushAndComingBackResumesIt() {
        open()
        controller.pause().resume()
        idle()
        assertFalse(told().contains("pause"))
        click(R.id.tvPush)
        controller.pause()
        idle()
        controller.resume()
        idle()
        assertEquals(listOf("pause", "resumeAsync"), told().takeLast(2))
        assertEquals(listOf(status(2, 1), status(1, 0), status(2, 0)), statuses)
    }

    @Test
    fun theOrientationExtraAndRotationSetTheOrientations() {
        open(orientation = 2)
        // Orientation 2 picks the third preview enum value, HOME_LEFT, and reverse landscape.
        // Orientation 1 below gives HOME_RIGHT and landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.requestedOrientation)
        assertTrue(told()[0].contains("previewOrientation=ORIENTATION_LANDSCAPE_HOME_LEFT"))
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals("setPreviewOrientation ORIENTATION_LANDSCAPE_HOME_RIGHT", told().last())
        open(orientation = 1)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(told().last { it.startsWith("init") }.contains("previewOrientation=ORIENTATION_LANDSCAPE_HOME_RIGHT"))
    }

    @Test
    fun aPusherThatFailsToInitIsDroppedSoButtonsAndPinchDoNothing() {
        // Removes the camera the Dart helper added, so the stub init throws before logging. After
        // that, no pusher call is logged at all.
        ShadowCamera.clearCameraInfo()
        open()
        click(R.id.tvPush)
        click(R.id.ivCamera)
        pinch(listOf(200f, 240f, 280f))
        assertEquals(emptyList<String>(), told())
    }

    @Test
    fun aNetworkTypeChangeReconnectsOnlyWhilePushing() {
        open()
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertFalse(told().any { it.startsWith("reconnect") })
        click(R.id.tvPush)
        network(ConnectivityManager.TYPE_WIFI)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals("reconnectPushAsync rtmp://push.test/live/7", told().last())
        assertEquals("重连成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePoorNetworkDialogRetriesOrQuits() {
        open()
        // Calls the poor-network callback the activity registered, as the SDK would. The neutral
        // button reconnects to the same URL and the negative one closes the screen.
        pusher.networkListener!!.onNetworkPoor(pusher)
        idle()
        dialogButton(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("reconnectPushAsync rtmp://push.test/live/7", told().last())
        assertFalse(activity.isFinishing)
        pusher.networkListener!!.onNetworkPoor(pusher)
        idle()
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    /** The angles handed to the Queen engine for one frame, as "inputAngle outAngle". */
    private fun frameAngles(deviceOrientation: Int): String {
        // Sets the device angle through the activity's private listener, then passes one frame
        // through the registered filter. The angles are read from the Queen wrapper's last log
        // line, and !! fails the test if they are missing.
        field<OrientationEventListener>("mOrientationListener").onOrientationChanged(deviceOrientation)
        pusher.filter!!.customFilterProcess(1, 540, 960, 0)
        val log = told(QueenBeautyWrapper.TAG).last()
        return Regex("inputAngle=(\\d+) outAngle=(\\d+)").find(log)!!.groupValues.drop(1).joinToString(" ")
    }

    @Test
    fun eachFrameGetsTheAnglesOfTheCameraAndTheDeviceOrientation() {
        open()
        // Back camera, upright display: device 0, 90, 180, 270 (and 350, rounded to 360).
        assertEquals(listOf("180 0", "270 90", "0 180", "90 270", "180 0"), listOf(0, 90, 180, 270, 350).map(::frameAngles))
        click(R.id.ivCamera)
        assertEquals(listOf("180 0", "90 270"), listOf(0, 90).map(::frameAngles))
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        assertEquals(listOf("90 270", "0 180"), listOf(0, 90).map(::frameAngles))
        click(R.id.ivCamera)
        assertEquals(listOf("270 90", "0 180"), listOf(0, 90).map(::frameAngles))
    }

    @Test
    fun getApnTypeClassifiesTheNetwork() {
        open()
        // A private method, called by reflection with the activity as its context. The codes are 1
        // for Wi-Fi, 4 for LTE, 2 for roaming LTE, 3 for roaming UMTS and 0 with no active
        // network.
        val getAPNType = LivePushActivity::class.java.getDeclaredMethod("getAPNType", Context::class.java).apply { isAccessible = true }
        fun type() = getAPNType.invoke(activity, activity) as Int
        assertEquals(1, type())
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(4, type())
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, roaming = true)
        assertEquals(2, type())
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, roaming = true)
        assertEquals(3, type())
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(0, type())
    }
}
