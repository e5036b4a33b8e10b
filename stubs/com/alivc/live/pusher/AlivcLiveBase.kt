// Stand-in for the Aliyun push SDK's registration, which checks the app's licence with the
// licence server. That server is not here: the stand-in always refuses, and nothing passes it.
package com.alivc.live.pusher

object AlivcLiveBase {
    private var listener: AlivcLiveBaseListener? = null

    fun setListener(listener: AlivcLiveBaseListener?) {
        this.listener = listener
    }

    fun registerSDK() {
        listener?.onLicenceCheck(
            AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode.INVALID,
            "licence refused: no licence server here"
        )
    }
}

interface AlivcLiveBaseListener {
    fun onLicenceCheck(result: AlivcLivePushConstants.AlivcLiveLicenseCheckResultCode?, reason: String?)
}

class AlivcLivePushConstants {
    enum class AlivcLiveLicenseCheckResultCode { INVALID }
}
