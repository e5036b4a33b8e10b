// Stand-in for the Aliyun push SDK's remote stream type that a listener takes; the app reads none
// of its values.
package com.alivc.live.player.annotations

enum class AlivcLivePlayVideoStreamType
