/*
 * Runs a live camera push. It reads the push URL, the orientation and two identifiers from the
 * launching intent, builds a push config, initialises an AlivcLivePusher, and starts its preview
 * when the SurfaceView surface is first created. A custom filter sends each camera texture through
 * a QueenBeautyWrapper; the rotation angles for that texture are recomputed per frame from the
 * active camera, the display rotation and the device orientation, which an
 * OrientationEventListener keeps up to date. Push lifecycle callbacks forward JSON status strings
 * to AlivePushPlugin on the main thread, and error and network callbacks show toasts or dialogs,
 * several of which finish the activity. A connectivity receiver re-pushes to the same URL when the
 * network type changes during a push, and onPause/onResume pause and resume an active push.
 */
package com.milatra.alive_push

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Camera
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.alivc.component.custom.AlivcLivePushCustomFilter
import com.alivc.live.annotations.AlivcLiveNetworkQuality
import com.alivc.live.annotations.AlivcLivePushKickedOutType
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType
import com.alivc.live.pusher.AlivcAudioAACProfileEnum
import com.alivc.live.pusher.AlivcFpsEnum
import com.alivc.live.pusher.AlivcLiveBase
import com.alivc.live.pusher.AlivcLiveBaseListener
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.live.pusher.AlivcLivePushConstants
import com.alivc.live.pusher.AlivcLivePushError
import com.alivc.live.pusher.AlivcLivePushErrorListener
import com.alivc.live.pusher.AlivcLivePushInfoListener
import com.alivc.live.pusher.AlivcLivePushNetworkListener
import com.alivc.live.pusher.AlivcLivePushStatsInfo
import com.alivc.live.pusher.AlivcLivePusher
import com.alivc.live.pusher.AlivcPreviewDisplayMode
import com.alivc.live.pusher.AlivcPreviewOrientationEnum
import com.alivc.live.pusher.AlivcQualityModeEnum
import com.alivc.live.pusher.AlivcResolutionEnum
import com.alivc.live.pusher.SurfaceStatus
import com.aliyun.android.libqueen.aio.QueenBeautyWrapper
import com.aliyun.android.libqueen.aio.QueenConfig
import com.aliyunsdk.queen.param.QueenParam
import com.aliyunsdk.queen.param.QueenParamHolder
import com.milatra.alive_push.databinding.ActivityLivePushBinding
import com.milatra.alive_push.databinding.ExitDialogBinding

/**
 * Implements AlivcLiveBaseListener so that the licence check result triggered by
 * AlivcLiveBase.registerSDK() in onCreate arrives in onLicenceCheck.
 */
class LivePushActivity : AppCompatActivity(), AlivcLiveBaseListener {
    /**
     * Stays null until onCreate inflates the layout; the gesture and click handlers dereference it
     * with !!, so they must only fire after onCreate has run.
     */
    private var binding: ActivityLivePushBinding? = null

    //推流地址
    private var mPushUrl: String? = null

    //推流实例对象
    private var mAliveLivePusher: AlivcLivePusher? = null

    //surfaceView创建状态
    private var mSurfaceStatus = SurfaceStatus.UNINITED

    //手势放大缩放
    private var mScaleDetector: ScaleGestureDetector? = null

    //手势点击
    private var mDetector: GestureDetector? = null

    /**
     * 闪光灯状态
     */
    private var flashState = false

    /**
     * 摄像头配置
     */
    private var mAliveLivePushConfig: AlivcLivePushConfig? = null

    /**
     * 前后摄像头编号
     */
    private var mCameraId = 0

    /**
     * 推流方向 竖屏或横屏
     */
    private var mOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal

    /**
     * Last network type code returned by getAPNType (0 none, 1 WiFi, 2 to 4 mobile); the
     * connectivity receiver compares against it to detect a change of network type.
     */
    private var mNetWork = 0

    /**
     * Set only when onPause actually pauses a running push, and cleared by onResume or by the stop
     * button, so onResume resumes only a push that this activity paused.
     */
    private var isPause = false

    /**
     * Both values are inserted unquoted into the JSON status strings sent from the push callbacks,
     * so they must already be valid JSON literals such as numbers; a null value appears as the
     * literal null.
     */
    private var specialId: String? = null
    private var style: String? = null

    /**
     * 摄像头信息
     */
    private val mCameraInfo = Camera.CameraInfo()
    /**
     * Only the single-tap callback does real work (tap to focus); the other callbacks return false
     * or do nothing, leaving the event to the touch listener.
     */
    private val mGestureListener: GestureDetector.OnGestureListener =
        object : GestureDetector.OnGestureListener {
            override fun onDown(motionEvent: MotionEvent): Boolean {
                return false
            }

            override fun onShowPress(motionEvent: MotionEvent) {}

            /**
             * 点击屏幕，在点击位置对焦
             */
            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                // The size check prevents dividing by zero before the view has been laid out.
                if (binding?.surfaceView!!.width > 0 && binding?.surfaceView!!.height > 0) {
                    // Converts the tap to coordinates normalised to 0..1 for the pusher; for
                    // example, a tap at (540, 960) on a 1080x1920 view becomes (0.5, 0.5).
                    val x = motionEvent.x / binding?.surfaceView!!.width
                    val y = motionEvent.y / binding?.surfaceView!!.height
                    // An IllegalStateException from the pusher is swallowed, so a tap made while
                    // focusing is not possible is simply ignored.
                    try {
                        mAliveLivePusher?.focusCameraAtAdjustedPoint(x, y, true)
                    } catch (e: IllegalStateException) {
                    }
                }
                // Returning true reports the tap as handled.
                return true
            }

            /**
             * 滑动屏幕
             *
             * @param motionEvent     开始移动事件
             * @param motionEvent1    移动中进行时的事件
             * @param distanceX      每次刷新距离上一次刷新移动的位移的位移X
             * @param distanceY      每次刷新距离上一次刷新移动的位移的位移Y
             * @return true的话 本次系统的touch事件不继续传递
             */
            override fun onScroll(
                motionEvent: MotionEvent,
                motionEvent1: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {

                return false
            }

            override fun onLongPress(motionEvent: MotionEvent) {}

            /**
             * 手势滑动
             *
             * @param motionEvent 第1个ACTION_DOWN MotionEvent
             * @param motionEvent1 最后一个ACTION_MOVE MotionEvent
             * @param velocityX X轴上的移动速度(像素/秒)
             * @param velocityY Y轴上的移动速度(像素/秒)
             * @return false
             */
            override fun onFling(
                motionEvent: MotionEvent,
                motionEvent1: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // X轴的坐标位移大于FLING_MIN_DISTANCE，且移动速度大于FLING_MIN_VELOCITY个像素/秒
                if (motionEvent.x - motionEvent1.x > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // 向左滑动
                } else if (motionEvent1.x - motionEvent.x > FLING_MIN_DISTANCE && Math.abs(
                        velocityX
                    ) > FLING_MIN_VELOCITY
                ) {
                    // 向右滑动
                }
                return false
            }
        }

    /**
     * 处理SurfaceView不同状态的监听
     */
    private val mCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        /**
         * SurfaceView创建时调用
         */
        override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            // Preview starts only on the first creation of the surface. A surface recreated after
            // destruction is only marked RECREATED here, and the preview is not restarted from
            // this callback.
            if (mSurfaceStatus == SurfaceStatus.UNINITED) {
                mSurfaceStatus = SurfaceStatus.CREATED
                // If init failed in onCreate, mAliveLivePusher is null and the preview is never
                // started.
                if (mAliveLivePusher != null) {
                    try {
                        //启动推流预览
                        mAliveLivePusher?.startPreviewAsync(binding?.surfaceView)
                    } catch (e: IllegalArgumentException) {
                        // Both exception types are swallowed, so a failed preview start leaves the
                        // screen blank without crashing.
                        e.toString()
                    } catch (e: IllegalStateException) {
                        e.toString()
                    }
                }
            } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
                mSurfaceStatus = SurfaceStatus.RECREATED
            }
        }

        /**
         * surface 大小发生改变的时候调用
         */
        override fun surfaceChanged(
            surfaceHolder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            // Any size change overwrites the state with CHANGED; after this, a later
            // surfaceCreated without a prior surfaceDestroyed matches neither branch and does
            // nothing.
            mSurfaceStatus = SurfaceStatus.CHANGED
        }

        /**
         * surface销毁的时候调用
         */
        override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            // Marking DESTROYED sends the next surfaceCreated into the RECREATED branch instead of
            // starting a second preview.
            mSurfaceStatus = SurfaceStatus.DESTROYED
        }
    }


    /**
     * 缩放因子
     */
    private var scaleFactor = 1.0f

    /**
     * 处理放大缩放手势相应事件
     */
    private val mScaleGestureListener: ScaleGestureDetector.OnScaleGestureListener =
        object : ScaleGestureDetector.OnScaleGestureListener {

            /**
             * 当屏幕上的手指头移动过程中会调用此事件
             */
            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                // Zoom needs a pusher; without one the gesture is ignored.
                if (mAliveLivePusher == null) {
                    return false
                }
                // Each onScale call moves the zoom by a fixed step whatever the gesture's
                // magnitude: +0.5 while spreading and −2.0 while pinching. Starting from 1.0,
                // three spread events give 2.5, and one pinch event then gives 0.5, which is
                // clamped to 1.0.
                if (scaleGestureDetector.scaleFactor > 1) {
                    scaleFactor += 0.5f
                } else {
                    scaleFactor -= 2.0f
                }
                if (scaleFactor <= 1.0f) {
                    scaleFactor = 1.0f
                }
                try {
                    // Caps the zoom at the pusher's maxZoom; with a maxZoom of 10, a value of 10.5
                    // becomes 10.0. maxZoom can throw IllegalStateException, so it is read inside
                    // the try.
                    if (scaleFactor >= mAliveLivePusher!!.maxZoom) {
                        scaleFactor = mAliveLivePusher!!.maxZoom.toFloat()
                    }
                    //调节摄像头拉近拉远
                    mAliveLivePusher?.setZoom(scaleFactor.toInt())
                } catch (e: IllegalStateException) {
                    return false
                }
                // Returning false tells ScaleGestureDetector that the event was not handled, so
                // the detector keeps accumulating span from the last handled event. Its
                // scaleFactor therefore stays above 1 throughout a spread, and each callback adds
                // another 0.5.
                return false
            }

            /**
             * 当缩放事件开始时会调用此事件
             */
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                // Returning true is required for the detector to deliver onScale calls for the
                // rest of this gesture.
                return true
            }

            /**
             * 当缩放事件结束时会调用此事件
             */
            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {}
        }

    /**
     * 设备方向
     */
    protected var mDeviceOrientation = 0
    private var lastTextureWidth = 0
    private var lastTextureHeight = 0
    /**
     * Angles in degrees passed to the beauty engine. switchCameraId sets them, and
     * customFilterProcess then derives the values actually used for each frame.
     */
    private var inputAngle = 0
    private var outAngle = 0
    /**
     * Created in initOrientationListener and disabled and cleared in destroyOrientationListener
     * from onDestroy.
     */
    private var mOrientationListener: OrientationEventListener? = null
    /**
     * Both camera-angle setters set this to 2, and the value is passed unchanged to
     * onProcessTexture.
     */
    private var flipAxis = 0
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private val mConnectivityReceiver = ConnectivityChangedReceiver()

    /**
     * Setup order matters: the requested orientation is set first, then the layout and surface
     * callback, then the push config and pusher, and finally the listeners and beauty filter,
     * which are attached only if the pusher initialised.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 激活界面常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The intent extra is an ordinal of AlivcPreviewOrientationEnum; if it is absent, portrait
        // is used.
        mOrientation = intent.getIntExtra(
            "orientation",
            AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal
        )
        setOrientation(mOrientation)
        binding = ActivityLivePushBinding.inflate(
            layoutInflater
        )
        setContentView(binding?.root)
        mPushUrl = intent.getStringExtra("url")
        specialId = intent.getStringExtra("specialId")
        style = intent.getStringExtra("style")
        // The callback is registered before the surface exists, so surfaceCreated will start the
        // preview once the pusher is ready.
        binding?.surfaceView?.holder?.addCallback(mCallback)
        //预览区域手势监听
        binding?.surfaceView?.setOnTouchListener { _: View?, event: MotionEvent ->
            Log.e(
                "========触发时间：", event.pointerCount.toString()
            )
            //多指触控交给缩放手势处理
            if (event.pointerCount >= 2 && mScaleDetector != null) {
                // Events with two or more pointers go only to the scale detector and are consumed,
                // so a pinch never also triggers tap-to-focus.
                mScaleDetector?.onTouchEvent(event)
                return@setOnTouchListener true
            }
            //单指触控交给点击手势处理
            if (event.pointerCount == 1 && mDetector != null) {
                // 将该Activity上的触碰事件交给GestureDetector处理
                mDetector?.onTouchEvent(event)
            }
            // Every touch is consumed, so no touch on the preview reaches views underneath it.
            true
        }
        /**
         * 直播开始|暂停
         */
        binding?.tvPush?.setOnClickListener {
            // The button's selected state means a push was started from this button: selected
            // stops the push, and unselected starts one to mPushUrl.
            val selected = binding!!.tvPush.isSelected
            if (selected) {
                //停止推流
                mAliveLivePusher?.stopPush()
                // Clearing isPause after a stop keeps onResume from calling resumeAsync on a
                // stopped push.
                isPause = false
            } else {
                //开始推流
                mAliveLivePusher?.startPushAsync(mPushUrl)
            }
            // The label always shows the next action. Starting from unselected, a tap starts the
            // push, sets selected to true and shows "关闭直播"; the next tap stops the push and
            // restores "开始直播".
            binding?.tvPush?.post{
                binding?.tvPush?.setSelected(!selected)
                binding?.tvPush?.setText(if (selected) "开始直播" else "关闭直播")
            }
        }
        /**
         * 关闭直播间
         */
        binding?.ivClose?.setOnClickListener {
            exitDialog()
        }
        /**
         * 闪光灯 开启/关闭
         */
        binding?.ivFlash?.setOnClickListener {
            if (mAliveLivePusher != null) {
                // The flash is set to the inverse of the current selected state, which is the new
                // state the button is about to show.
                mAliveLivePusher?.setFlash(!binding?.ivFlash?.isSelected!!)
            }
            // flashState remembers the requested flash state, so it can be shown again when
            // switching back from the front camera.
            flashState = !binding?.ivFlash?.isSelected!!
            binding?.ivFlash?.post{
                binding?.ivFlash?.setSelected(!binding?.ivFlash?.isSelected!!)
            }
        }
        /**
         * 切换摄像头
         */
        binding?.ivCamera?.setOnClickListener {
            // mCameraId is flipped before switchCamera, so switchCameraId() computes beauty angles
            // for the new camera. Mirroring is enabled only when moving to the front camera.
            if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId) {
                mAliveLivePusher?.setPushMirror(false)
                mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.cameraId
            } else {
                mAliveLivePusher?.setPushMirror(true)
                mCameraId = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId
            }
            // 切换摄像头
            mAliveLivePusher?.switchCamera()
            // 切换摄像头后 进行美颜参数设置
            switchCameraId()
            binding?.ivFlash?.post {
                // The flash button is not clickable on the front camera and is shown unselected
                // there; on the back camera it shows flashState again.
                binding?.ivFlash?.setClickable(mCameraId != AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId)
                if (mCameraId == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.cameraId) {
                    binding?.ivFlash?.setSelected(false)
                } else {
                    binding?.ivFlash?.setSelected(flashState)
                }
            }
        }

        /**
         * 摄像头相关配置
         */
        mAliveLivePushConfig = AlivcLivePushConfig()
        // No screen-capture permission result is supplied; this configuration uses the camera as
        // its input.
        AlivcLivePushConfig.setMediaProjectionPermissionResultData(null)
        // Capture is fixed at 540P and 20 fps with bitrate control enabled, and the back camera is
        // the starting camera.
        mAliveLivePushConfig?.setResolution(AlivcResolutionEnum.RESOLUTION_540P)
        mAliveLivePushConfig?.setFps(AlivcFpsEnum.FPS_20)
        mAliveLivePushConfig?.setEnableBitrateControl(true)
        mAliveLivePushConfig?.setCameraType(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK)
        // HOME_LEFT and HOME_RIGHT are passed through to the preview. Any other value sets up a
        // portrait preview.
        if (mOrientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.ordinal) {
            mAliveLivePushConfig?.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT)
        } else if (mOrientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.ordinal) {
            mAliveLivePushConfig?.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT)
        } else {
            mAliveLivePushConfig?.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT)
        }
        // AAC-LC audio, fluency-first quality mode, automatic resolution and aspect-fill preview
        // complete the configuration passed to init below.
        mAliveLivePushConfig?.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC)
        mAliveLivePushConfig?.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST)
        mAliveLivePushConfig?.setEnableAutoResolution(true)
        mAliveLivePushConfig?.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL)


        /**
         * 阿里推流初始化
         */
        AlivcLiveBase.setListener(this)
        // The listener is set before registerSDK, so the licence result is not missed.
        AlivcLiveBase.registerSDK()
        mAliveLivePusher = AlivcLivePusher()
        // If init throws, the exception is logged and mAliveLivePusher is cleared, so the later
        // null-safe calls do nothing instead of throwing on an uninitialised pusher.
        try {
            // Noise suppression and in-ear monitoring are enabled inside the same try block, so
            // they are skipped when init throws.
            mAliveLivePusher!!.init(this, mAliveLivePushConfig)
            //开启降噪、开启耳返
            mAliveLivePusher?.setAudioDenoise(true)
            mAliveLivePusher?.setBGMEarsBack(true)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Log.e(
                "=======初始化异常：", e.message.toString()
            )
            mAliveLivePusher = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Log.e(
                "=======初始化异常2：", e.message.toString()
            )
            mAliveLivePusher = null
        }
        //缩放及点击手势初始化传入手势监听
        mScaleDetector = ScaleGestureDetector(applicationContext, mScaleGestureListener)
        // Both detectors use the application context and are set to null in onDestroy; the touch
        // listener checks them for null.
        mDetector = GestureDetector(applicationContext, mGestureListener)
        //获取当前网络状态
        mNetWork = getAPNType(this)
        // CONNECTIVITY_ACTION broadcasts drive ConnectivityChangedReceiver, which compares each
        // new network type against mNetWork, read just above.
        registerReceiver(mConnectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // The listener starts before any frame is processed, so mDeviceOrientation is current when
        // the beauty angles are first computed.
        initOrientationListener(this)
        // The listeners and the beauty filter are attached only when init succeeded; otherwise
        // mAliveLivePusher is null and this block is skipped.
        mAliveLivePusher?.let {
            //设置直播信息监听器
            it.setLivePushInfoListener(mPushInfoListener)
            //设置错误监听器
            it.setLivePushErrorListener(mPushErrorListener)
            //设置推流网络监听器
            it.setLivePushNetworkListener(mPushNetworkListener)
            // The pusher calls create, then process for each frame, then destroy. The engine lives
            // in mBeautyImpl between create and destroy.
            it.setCustomFilter(object : AlivcLivePushCustomFilter {
                override fun customFilterCreate() {
                    // The null check makes creation idempotent, so a repeated create call reuses
                    // the existing engine.
                    if (null == mBeautyImpl) {
                        mBeautyImpl = QueenBeautyWrapper()
                        val queenConfig = QueenConfig()
                        //初始化queen引擎
                        mBeautyImpl?.init(this@LivePushActivity, queenConfig)
                        // Each time the engine asks for parameters, the shared QueenParamHolder
                        // values are written into it, including the defaults set by
                        // refreshDefaultQueenParam.
                        mBeautyImpl?.setBeautyParams { param ->  //将美颜参数写入引擎
                            QueenParamHolder.writeParamToEngine(
                                param
                            )
                        }
                        refreshDefaultQueenParam()
                        //设置美颜的角度和翻转
                        switchCameraId()
                    }
                }

                override fun customFilterProcess(
                    inputTexture: Int,
                    textureWidth: Int,
                    textureHeight: Int,
                    extra: Long
                ): Int {
                    // Without an engine, the camera texture passes through unchanged.
                    if (mBeautyImpl == null) {
                        return inputTexture
                    }
                    //设置美颜的角度和翻转
                    switchCameraId()
                    // Converts the angles from switchCameraId into the engine's input and output
                    // angles; the inputAngle set there is overwritten. An outAngle of 90 gives
                    // input 90 and output 270; 270 gives 270 and 90; 0 gives 0 and 180; 180 gives
                    // 180 and 0.
                    if (outAngle == 90 || outAngle == 270) {
                        inputAngle = outAngle
                        outAngle = (outAngle + 180) % 360
                    } else {
                        inputAngle = outAngle
                        outAngle = 180 - outAngle
                    }
                    //调用美颜的接口
                    return mBeautyImpl?.onProcessTexture(inputTexture,
                        false, null, textureWidth, textureHeight, inputAngle, outAngle, flipAxis
                    ) ?: inputTexture
                }

                // Setting mBeautyImpl to null after release means a later create builds a new
                // engine, and process passes frames through until then.
                override fun customFilterDestroy() {
                    if (mBeautyImpl != null) {
                        mBeautyImpl?.release()
                        mBeautyImpl = null
                    }
                    //美颜销毁的时候需要调用该方法
                    QueenParamHolder.relaseQueenParams()
                }
            })
        }
    }

    /**
     * 根据网络状态获取网络类型
     *
     * @param context 上下文
     * @return 网络状态 1：wifi 2：2g 3：3g 4：4g 0：无网络
     */
    private fun getAPNType(context: Context): Int {
        // Returns 0 when there is no active network, 1 for WiFi, 2 to 4 for mobile subtypes, and 0
        // for any other connection type.
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        var netType = 0
        // The elvis operator returns the initial 0 when no network is active.
        val networkInfo: NetworkInfo = connectivityManager.activeNetworkInfo ?: return netType
        val nType: Int = networkInfo.type
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            val subType: Int = networkInfo.subtype
            val telephonyManager =
                context.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            // LTE counts as 4 only when not roaming; roaming LTE falls through to the final else
            // and counts as 2.
            netType = if (subType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming) {
                4
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming
            ) {
                3
            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                || subType == TelephonyManager.NETWORK_TYPE_EDGE
                || subType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming
            ) {
                // Both remaining branches yield 2, so every mobile subtype not classed as 3 or 4
                // counts as 2.
                2
            } else {
                2
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1
        }
        return netType
    }


    /**
     * Maps a preview-orientation ordinal to a requested screen orientation: portrait follows the
     * system, HOME_RIGHT is landscape and HOME_LEFT is reverse landscape. Any other value leaves
     * the current request unchanged.
     */
    private fun setOrientation(orientation: Int) {
        //设置方向
        if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.ordinal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //跟随系统
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.ordinal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) //横屏
        } else if (orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.ordinal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) //横屏
        }
    }

    override fun onResume() {
        super.onResume()
        // Nothing to resume when init failed.
        if (mAliveLivePusher == null) {
            return
        }
        try {
            // resumeAsync is called only if onPause paused the push; isPause is cleared so that
            // the next pause can be recorded.
            if (isPause) { // 当前处于暂停状态
                mAliveLivePusher?.let {
                    mAliveLivePusher?.resumeAsync()
                    isPause = false
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // Nothing to pause when init failed.
        if (mAliveLivePusher == null) {
            return
        }
        try {
            // The push is paused only when it is running and not already paused, so isPause is
            // true only for a push that this activity paused.
            if (!isPause && mAliveLivePusher!!.isPushing) { // 当前处于直播推流的状态时。
                mAliveLivePusher?.let{
                    // 暂停推流
                    mAliveLivePusher?.pause()
                    isPause = true
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // The pusher is destroyed first, and exceptions during destruction are swallowed so that
        // the receiver and orientation listener are still released.
        if (mAliveLivePusher != null) {
            try {
                mAliveLivePusher?.destroy()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        // Unregistering stops network changes from calling reconnectPushAsync after the pusher has
        // been destroyed.
        unregisterReceiver(mConnectivityReceiver)
        destroyOrientationListener()
        // Clearing the detectors makes the touch listener's null checks skip any late touch
        // events.
        mDetector = null
        mScaleDetector = null
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //获取系统当前方向
        val rotation: Int = windowManager.defaultDisplay.rotation
        if (mAliveLivePusher != null) {
            var previewOrientationEnum: AlivcPreviewOrientationEnum =
                AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT
            //根据方向选择设置预览
            when (rotation) {
                Surface.ROTATION_0 -> {
                    previewOrientationEnum =
                        AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT //竖屏 home建在底部
                }

                Surface.ROTATION_90 -> {
                    previewOrientationEnum =
                        AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT //横屏 home建在右侧
                }

                Surface.ROTATION_180 -> {
                    previewOrientationEnum =
                        AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT //竖屏 home建在顶部
                }

                Surface.ROTATION_270 -> {
                    previewOrientationEnum =
                        AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT //横屏 home建在左侧
                }
            }
            try {
                // An IllegalStateException from the pusher is swallowed, leaving the previous
                // preview orientation in place.
                mAliveLivePusher?.setPreviewOrientation(previewOrientationEnum)
            } catch (e: IllegalStateException) { }
        }
    }

    /**
     * 直播生命周期监听
     */
    private val mPushInfoListener: AlivcLivePushInfoListener =
        object : AlivcLivePushInfoListener {

            override fun onPreviewStarted(pusher: AlivcLivePusher?) {
            }

            override fun onPreviewStopped(pusher: AlivcLivePusher?) {
            }

            // Start sends type 2 with record 1, while pause and stop send type 1 with record 0.
            // With specialId "12" and style "3", this sends {"code": 1,"specialId": 12,"type":
            // 2,"style":3,"record": 1}.
            override fun onPushStarted(pusher: AlivcLivePusher?) {
                sendMessage("{\"code\": 1,\"specialId\": ${specialId},\"type\": 2,\"style\":${style},\"record\": 1}")
            }

            override fun onPushPaused(pusher: AlivcLivePusher?) {
                // The toast appears only while the pusher still reports that it is pushing; the
                // status message is sent in either case.
                if (mAliveLivePusher != null && mAliveLivePusher!!.isPushing) {
                    showToast("直播暂停")
                }
                sendMessage("{\"code\": 1,\"specialId\": ${specialId},\"type\": 1,\"style\":${style},\"record\": 0}")
            }

            override fun onPushResumed(pusher: AlivcLivePusher?) {
                if (mAliveLivePusher == null) {
                    return
                }
                if (mAliveLivePusher!!.isPushing) {
                    showToast("推流恢复")
                }
                // The type depends on isPushing at callback time: 2 while pushing, otherwise 1.
                // record is always 0 here.
                sendMessage("{\"code\": 1,\"specialId\": ${specialId},\"type\": ${if (mAliveLivePusher!!.isPushing) 2 else 1},\"style\":${style},\"record\": 0}")
            }

            override fun onPushStopped(pusher: AlivcLivePusher?) {
                if (mAliveLivePusher != null && mAliveLivePusher!!.isPushing) {
                    showToast("推流停止")
                }
                // The stop status uses the same type 1 and record 0 as a pause.
                sendMessage("{\"code\": 1,\"specialId\": ${specialId},\"type\": 1,\"style\":${style},\"record\": 0}")
            }

            override fun onPushRestarted(pusher: AlivcLivePusher?) {
            }

            override fun onFirstFramePreviewed(pusher: AlivcLivePusher?) {
            }

            override fun onDropFrame(pusher: AlivcLivePusher?, inFps: Int, outFps: Int) {
            }

            override fun onAdjustBitrate(pusher: AlivcLivePusher?, curBr: Int, tarBr: Int) {
            }

            override fun onAdjustFps(pusher: AlivcLivePusher?, curFps: Int, tarFps: Int) {
            }

            override fun onPushStatistics(
                pusher: AlivcLivePusher?,
                statsInfo: AlivcLivePushStatsInfo?
            ) {
            }

            override fun onFirstFramePushed(pusher: AlivcLivePusher?) {
            }

            override fun onSetLiveMixTranscodingConfig(
                pusher: AlivcLivePusher?,
                bSuccess: Boolean,
                msg: String?
            ) {
            }

            override fun onMicrophoneVolumeUpdate(pusher: AlivcLivePusher?, volume: Int) {
            }

            override fun onLocalRecordEvent(type: AlivcLiveRecordMediaEvent?, path: String?) {
            }

            override fun onRemoteUserEnterRoom(
                pusher: AlivcLivePusher?,
                userID: String?,
                isOnline: Boolean
            ) {
            }

            override fun onRemoteUserAudioStream(
                pusher: AlivcLivePusher?,
                userID: String?,
                enable: Boolean
            ) {
            }

            override fun onRemoteUserVideoStream(
                pusher: AlivcLivePusher?,
                userID: String?,
                streamType: AlivcLivePlayVideoStreamType?,
                enable: Boolean
            ) {
            }

            override fun onKickedOutByServer(
                pusher: AlivcLivePusher?,
                kickedOutType: AlivcLivePushKickedOutType?
            ) {
            }

            override fun onScreenFramePushState(pusher: AlivcLivePusher?, pushing: Boolean) {
            }
        }

    /**
     * 直播错误|异常监听
     */
    private val mPushErrorListener: AlivcLivePushErrorListener =
        object : AlivcLivePushErrorListener {
            // The error is logged, and if it is not null a dialog appears whose only button
            // finishes the activity.
            override fun onSDKError(pusher: AlivcLivePusher?, error: AlivcLivePushError?) {
                //记录错误日志，并弹窗提示用户
                Log.e("=======推流SDk异常：",error?.msg.toString())
                if (error != null) {
                    showDialog("SDK错误：${error}")
                }
            }

            // Handled like onSDKError, only with a different label in the dialog text.
            override fun onSystemError(pusher: AlivcLivePusher?, error: AlivcLivePushError?) {
                //记录错误日志，并弹窗提示用户
                Log.e("=======推流异常：",error?.msg.toString())
                if (error != null) {
                    showDialog("系统错误：${error}")
                }
            }
        }

    /**
     * 直播网络监听
     */
    private val mPushNetworkListener: AlivcLivePushNetworkListener =
        object : AlivcLivePushNetworkListener {
            // A failed connection shows the error dialog, which finishes the activity when
            // confirmed.
            override fun onConnectFail(pusher: AlivcLivePusher?) {
                //连接失败
                showDialog("重连失败")
            }

            // This dialog offers a retry, which calls reconnectPushAsync with the same URL, as
            // well as an exit.
            override fun onNetworkPoor(pusher: AlivcLivePusher?) {
                //网络较差，弹窗提醒用户重试
                showNetWorkDialog("当前网络较差，请重试")
            }

            override fun onNetworkRecovery(pusher: AlivcLivePusher?) {
                //网络恢复
                showToast("网络已恢复")
            }

            override fun onReconnectStart(pusher: AlivcLivePusher?) {
                //开始重连
                showToast("正在重连...")
            }

            // A failed reconnect ends with the same finishing dialog as a failed connection.
            override fun onReconnectFail(pusher: AlivcLivePusher?) {
                //重连失败
                showDialog("重连失败")
            }

            override fun onReconnectSucceed(pusher: AlivcLivePusher?) {
                //重连成功
                showToast("重连成功")
            }

            // A send timeout also shows the finishing dialog.
            override fun onSendDataTimeout(pusher: AlivcLivePusher?) {
                //网络超时，弹窗提醒用户
                showDialog("重连超时")
            }

            override fun onPacketsLost(pusher: AlivcLivePusher?) {
            }

            override fun onConnectionLost(pusher: AlivcLivePusher?) {
            }


            override fun onNetworkQualityChanged(
                upQuality: AlivcLiveNetworkQuality?,
                downQuality: AlivcLiveNetworkQuality?
            ) {
                //网络质量变更
            }

            override fun onPushURLTokenExpired(pusher: AlivcLivePusher?) {
            }

            override fun onPushURLTokenWillExpire(pusher: AlivcLivePusher?) {
            }


            // Shows a dialog asking the user to restart the live push; confirming it finishes the
            // activity.
            override fun onPushURLAuthenticationOverdue(pusher: AlivcLivePusher?): String {
                //推流地址鉴权即将过期，提示用户重新开启直播
                showDialog("直播地址即将过期，请重新开启直播")
                return ""
            }

            override fun onSendMessage(pusher: AlivcLivePusher?) {
            }
        }

    /**
     * 设备网络状态监听,断网重推
     */
    inner class ConnectivityChangedReceiver : BroadcastReceiver() {
        /**
         * Acts only when the network type code changes, for example from WiFi (1) to 4G (4). It
         * then records the new type and, if a push is running, reconnects it to the same URL.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == ConnectivityManager.CONNECTIVITY_ACTION && mNetWork != getAPNType(context)
            ) {
                // The type is updated even when no push is running, so the next comparison starts
                // from the current network.
                mNetWork = getAPNType(context)

                //网络类型变化且正在推流时，重新推流
                if (mAliveLivePusher != null && mAliveLivePusher!!.isPushing) {
                    try {
                        mAliveLivePusher?.reconnectPushAsync(mPushUrl)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Posts to the main looper, so AlivePushPlugin.sendMessage always runs on the main thread,
     * whatever thread the pusher callback used.
     */
    private fun sendMessage(message:String){
        Handler(Looper.getMainLooper()).post{
            AlivePushPlugin.sendMessage(message)
        }
    }

    /**
     * A null message is ignored; the toast is centred and posted to the main thread because
     * network callbacks may arrive on other threads.
     */
    private fun showToast(message: String?) {
        if (null == message) return
        Handler(Looper.getMainLooper()).post {
            val toast: Toast =  Toast.makeText(this@LivePushActivity, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER,0,0) // 设置显示的位置
            toast.show()
        }
    }

    /**
     * Each call builds a new dialog on the main thread; its single confirm button finishes the
     * activity, so repeated errors can stack dialogs.
     */
    private fun showDialog(message: String?) {
        if (null == message) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            //创建对话框并设置属性
            val builder = AlertDialog.Builder(this)
            builder.setTitle("错误提示") //设置对话框标题
                .setMessage(message)
                .setNegativeButton("确定") {
                        _, _ -> //构建“确定”按钮监听器
                    finish()
                }
            // 显示对话框
            builder.show()
        }
    }

    /**
     * "退出" finishes the activity and "重试" tries reconnectPushAsync with the same URL; an
     * IllegalStateException from the retry is swallowed.
     */
    private fun showNetWorkDialog(message: String?) {
        if (null == message) { return }
        Handler(Looper.getMainLooper()).post {
            //创建对话框并设置属性
            val builder = AlertDialog.Builder(this)
            builder.setTitle("错误提示") //设置对话框标题
                .setMessage(message)
                .setNegativeButton("退出") {
                        _, _ -> //构建“退出”按钮监听器
                    finish()
                }
                .setNeutralButton("重试") {
                        _, _ ->
                    try {
                        mAliveLivePusher?.reconnectPushAsync(mPushUrl)
                    } catch (e: IllegalStateException) { }
                }
            // 显示对话框
            builder.show()
        }
    }

    /**
     * Back asks for confirmation through the same dialog as the close button, instead of finishing
     * immediately.
     */
    override fun onBackPressed() {
        exitDialog()
    }

    /**
     * Confirm dismisses the dialog and finishes the activity; cancel only dismisses it.
     */
    private fun exitDialog(){
        val binding = ExitDialogBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(binding.root)
        binding.tvConfirm.setOnClickListener{
            dialog.dismiss()
            finish()
        }
        binding.tvCancel.setOnClickListener{
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Push SDK获取License结果的回调
     */
    override fun onLicenceCheck(
        result: AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode?,
        reason: String?
    ) {
        // The licence check result is only logged; the push setup does not wait for it.
        Log.e("TAG", "onLicenceCheck $result reson $reason")
    }

    /**
     * Back-camera angles. With a sensor orientation of 90, device 0 and display rotation 0,
     * inputAngle = 90 and outAngle = 180. With device 90 and display 0, inputAngle = 180 and
     * outAngle = 270; customFilterProcess then turns that into input 270 and output 90.
     */
    private fun setCameraAngles4Back() {
        val rotation: Int = getDisplayOrientation()
        //摄像头传感器的方向 + 设备方向
        inputAngle = (mCameraInfo.orientation + mDeviceOrientation) % 360
        //设备方向 - 屏幕方向
        outAngle = (mDeviceOrientation % 360 - rotation + 360) % 360
        // For portrait display rotations the output angle is recomputed. When the device is held
        // sideways (90 or 270), the output is simply the device angle plus 180.
        if (rotation == 0 || rotation == 180) {
            outAngle = (180 + rotation - mDeviceOrientation + 360) % 360
            if (mDeviceOrientation % 180 == 90) {
                outAngle = (mDeviceOrientation + 180) % 360
            }
        }
        flipAxis = 2
    }

    /**
     * Front-camera angles. Every display rotation uses inputAngle = (270 − device) mod 360.
     * Rotations 0 and 180 add 180 to the output angle, while 90 and 270 do not. Display 0 with
     * device 0 gives input 270 and output 180; display 90 with device 90 gives input 180 and
     * output 0.
     */
    private fun setCameraAngles4Front() {
        inputAngle = 0
        outAngle = 0
        val orientation: Int = getDisplayOrientation()
        when (orientation) {
            0 -> {
                inputAngle = (270 - mDeviceOrientation + 360) % 360
                outAngle = (180 + orientation - mDeviceOrientation + 360) % 360
            }

            90 -> {
                inputAngle = (270 - mDeviceOrientation + 360) % 360
                outAngle = (orientation - mDeviceOrientation + 360) % 360
            }

            180 -> {
                inputAngle = (270 - mDeviceOrientation + 360) % 360
                outAngle = (180 + orientation - mDeviceOrientation + 360) % 360
            }

            270 -> {
                inputAngle = (270 - mDeviceOrientation + 360) % 360
                outAngle = (orientation - mDeviceOrientation + 360) % 360
            }

            else -> {}
        }
        flipAxis = 2
    }

    /**
     * Converts the Surface.ROTATION_* constant of the default display to degrees, returning 0 for
     * any unrecognised value.
     */
    private fun getDisplayOrientation(): Int {
        var rotation = 0
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val dm = wm.defaultDisplay
        when (dm.rotation) {
            Surface.ROTATION_0 -> rotation = 0
            Surface.ROTATION_90 -> rotation = 90
            Surface.ROTATION_180 -> rotation = 180
            Surface.ROTATION_270 -> rotation = 270
            else -> {
            }
        }
        return rotation
    }

    /**
     * 设置默认美颜：
     *     磨皮40%，美白80%，锐化20%。
     */
    private fun refreshDefaultQueenParam() {
        // Writes the defaults into the shared QueenParam, which the setBeautyParams callback
        // copies into the engine.
        val queenParam: QueenParam = QueenParamHolder.getQueenParam()
        queenParam.basicBeautyRecord.skinBuffingParam = 0.4f // 磨皮
        queenParam.basicBeautyRecord.skinWhitingParam = 0.8f // 美白
        queenParam.basicBeautyRecord.skinSharpenParam = 0.2f // 锐化
    }

    /**
     * Created in customFilterCreate and released in customFilterDestroy; while it is null, frames
     * pass through unfiltered.
     */
    private var mBeautyImpl: QueenBeautyWrapper? = null

    /**
     * 注册手机方向监听，用于手机旋转时更新预览数据的角度
     */
    private fun initOrientationListener(context: Context) {
        // Updates mDeviceOrientation from the sensor; the angle calculators read it on every
        // frame.
        mOrientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives
                // 360. The angle formulas reduce 360 modulo 360, so it acts like 0.
                val roundOrientation = (orientation + 45) / 90 * 90
                if (mDeviceOrientation != roundOrientation) {
                    Log.d(
                        "QueenBeautyImpl.TAG",
                        "Orientation Changed! displayOrientation: " + mDeviceOrientation + "->" + roundOrientation
                    )
                    mDeviceOrientation = roundOrientation
                }
            }
        }
        // If the sensor cannot report orientation, mDeviceOrientation stays at 0 and the angles
        // assume an upright device.
        if (mOrientationListener!!.canDetectOrientation()) {
            Log.d("QueenBeautyImpl.TAG", "Can detect orientation")
            mOrientationListener!!.enable()
        } else {
            Log.d("QueenBeautyImpl.TAG", "Cannot detect orientation")
            mOrientationListener!!.disable()
        }
    }

    /**
     * Disabling the listener stops sensor callbacks; clearing the field makes a second call
     * harmless.
     */
    private fun destroyOrientationListener() {
        if (mOrientationListener != null) {
            mOrientationListener!!.disable()
            mOrientationListener = null
        }
    }

    /**
     * 根据前后摄像头设置美颜的输入输出角度
     */
    public fun switchCameraId() {
        // An mCameraId equal to 1 selects the front-camera formulas and any other value the
        // back-camera ones. This runs on camera switches, on filter creation and on every
        // processed frame.
        if (mCameraId == 1) {
            setCameraAngles4Front()
        } else {
            setCameraAngles4Back()
        }
    }

    /**
     * Swipe thresholds used by onFling: a fling needs more than 50 px of horizontal travel, and
     * because the velocity limit is 0, any nonzero horizontal velocity qualifies.
     */
    companion object {

        /**
         * 手势滑动的最小距离
         */
        private const val FLING_MIN_DISTANCE = 50

        /**
         * 手势滑动的最小速度
         */
        private const val FLING_MIN_VELOCITY = 0
    }
}
