// Stand-in for the Aliyun push SDK's custom video filter: the pusher creates it, passes each
// camera frame's texture through it and destroys it.
package com.alivc.component.custom

interface AlivcLivePushCustomFilter {
    fun customFilterCreate()

    fun customFilterProcess(inputTexture: Int, textureWidth: Int, textureHeight: Int, extra: Long): Int

    fun customFilterDestroy()
}
