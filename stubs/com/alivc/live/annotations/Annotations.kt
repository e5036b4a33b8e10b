// Stand-ins for the Aliyun push SDK's event types that its listeners take; the app reads none
// of their values.
package com.alivc.live.annotations

enum class AlivcLiveNetworkQuality

enum class AlivcLivePushKickedOutType

enum class AlivcLiveRecordMediaEvent
