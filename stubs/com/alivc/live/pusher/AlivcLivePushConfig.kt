// Stand-in for the Aliyun push SDK's push settings and their values: the settings are only kept,
// for the stand-in pusher to read and log.
package com.alivc.live.pusher

import android.content.Intent

class AlivcLivePushConfig {
    private val settings = LinkedHashMap<String, Any>()

    val resolution get() = settings["resolution"] as AlivcResolutionEnum

    fun setResolution(value: AlivcResolutionEnum) = settings.put("resolution", value)
    fun setFps(value: AlivcFpsEnum) = settings.put("fps", value)
    fun setEnableBitrateControl(value: Boolean) = settings.put("bitrateControl", value)
    fun setCameraType(value: AlivcLivePushCameraTypeEnum) = settings.put("cameraType", value)
    fun setPreviewOrientation(value: AlivcPreviewOrientationEnum) = settings.put("previewOrientation", value)
    fun setAudioProfile(value: AlivcAudioAACProfileEnum) = settings.put("audioProfile", value)
    fun setQualityMode(value: AlivcQualityModeEnum) = settings.put("qualityMode", value)
    fun setEnableAutoResolution(value: Boolean) = settings.put("autoResolution", value)
    fun setPreviewDisplayMode(value: AlivcPreviewDisplayMode) = settings.put("previewDisplayMode", value)

    override fun toString() = settings.toString()

    companion object {
        private var mediaProjectionData: Intent? = null

        fun setMediaProjectionPermissionResultData(data: Intent?) {
            mediaProjectionData = data
        }
    }
}

/**
 * Only 540P is offered in this stub, while the SDK's resolution enum lists further sizes as well.
 */
enum class AlivcResolutionEnum(val width: Int, val height: Int) { RESOLUTION_540P(540, 960) }

/**
 * Only 20 fps is offered in this stub, while the SDK's frame-rate enum has further rates.
 */
enum class AlivcFpsEnum { FPS_20 }

enum class AlivcLivePushCameraTypeEnum(val cameraId: Int) { CAMERA_TYPE_BACK(0), CAMERA_TYPE_FRONT(1) }

/** Dart passes the ordinal, so the order is fixed. */
enum class AlivcPreviewOrientationEnum { ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE_HOME_RIGHT, ORIENTATION_LANDSCAPE_HOME_LEFT }

enum class AlivcAudioAACProfileEnum { AAC_LC }

enum class AlivcQualityModeEnum { QM_FLUENCY_FIRST }

enum class AlivcPreviewDisplayMode { ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL }

enum class SurfaceStatus { UNINITED, CREATED, CHANGED, DESTROYED, RECREATED }
