// Stand-ins for the Aliyun push SDK's listener interfaces and the values they carry, with the
// callbacks the app implements.
package com.alivc.live.pusher

import com.alivc.live.annotations.AlivcLiveNetworkQuality
import com.alivc.live.annotations.AlivcLivePushKickedOutType
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType

class AlivcLivePushError(val msg: String) {
    override fun toString() = msg
}

/**
 * Carries no values in this stub, while the SDK's stats info holds the push's statistics.
 */
class AlivcLivePushStatsInfo

interface AlivcLivePushErrorListener {
    fun onSDKError(pusher: AlivcLivePusher?, error: AlivcLivePushError?)
    fun onSystemError(pusher: AlivcLivePusher?, error: AlivcLivePushError?)
}

interface AlivcLivePushInfoListener {
    fun onPreviewStarted(pusher: AlivcLivePusher?)
    fun onPreviewStopped(pusher: AlivcLivePusher?)
    fun onPushStarted(pusher: AlivcLivePusher?)
    fun onPushPaused(pusher: AlivcLivePusher?)
    fun onPushResumed(pusher: AlivcLivePusher?)
    fun onPushStopped(pusher: AlivcLivePusher?)
    fun onPushRestarted(pusher: AlivcLivePusher?)
    fun onFirstFramePreviewed(pusher: AlivcLivePusher?)
    fun onDropFrame(pusher: AlivcLivePusher?, inFps: Int, outFps: Int)
    fun onAdjustBitrate(pusher: AlivcLivePusher?, curBr: Int, tarBr: Int)
    fun onAdjustFps(pusher: AlivcLivePusher?, curFps: Int, tarFps: Int)
    fun onPushStatistics(pusher: AlivcLivePusher?, statsInfo: AlivcLivePushStatsInfo?)
    fun onFirstFramePushed(pusher: AlivcLivePusher?)
    fun onSetLiveMixTranscodingConfig(pusher: AlivcLivePusher?, bSuccess: Boolean, msg: String?)
    fun onMicrophoneVolumeUpdate(pusher: AlivcLivePusher?, volume: Int)
    fun onLocalRecordEvent(type: AlivcLiveRecordMediaEvent?, path: String?)
    fun onRemoteUserEnterRoom(pusher: AlivcLivePusher?, userID: String?, isOnline: Boolean)
    fun onRemoteUserAudioStream(pusher: AlivcLivePusher?, userID: String?, enable: Boolean)
    fun onRemoteUserVideoStream(
        pusher: AlivcLivePusher?, userID: String?, streamType: AlivcLivePlayVideoStreamType?, enable: Boolean
    )
    fun onKickedOutByServer(pusher: AlivcLivePusher?, kickedOutType: AlivcLivePushKickedOutType?)
    fun onScreenFramePushState(pusher: AlivcLivePusher?, pushing: Boolean)
}

interface AlivcLivePushNetworkListener {
    fun onConnectFail(pusher: AlivcLivePusher?)
    fun onNetworkPoor(pusher: AlivcLivePusher?)
    fun onNetworkRecovery(pusher: AlivcLivePusher?)
    fun onReconnectStart(pusher: AlivcLivePusher?)
    fun onReconnectFail(pusher: AlivcLivePusher?)
    fun onReconnectSucceed(pusher: AlivcLivePusher?)
    fun onSendDataTimeout(pusher: AlivcLivePusher?)
    fun onPacketsLost(pusher: AlivcLivePusher?)
    fun onConnectionLost(pusher: AlivcLivePusher?)
    fun onNetworkQualityChanged(upQuality: AlivcLiveNetworkQuality?, downQuality: AlivcLiveNetworkQuality?)
    fun onPushURLTokenExpired(pusher: AlivcLivePusher?)
    fun onPushURLTokenWillExpire(pusher: AlivcLivePusher?)
    fun onPushURLAuthenticationOverdue(pusher: AlivcLivePusher?): String
    fun onSendMessage(pusher: AlivcLivePusher?)
}
