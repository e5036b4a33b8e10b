// Stand-in for the Queen beauty SDK's engine, a renderer. Per frame it has the params callback
// write the current beauty values into it, logs the angles and values it got (tag
// "QueenBeautyWrapper") and hands the input texture back unchanged.
package com.aliyun.android.libqueen.aio

import android.content.Context
import android.util.Log

class QueenConfig

class QueenBeautyWrapper {
    private var paramsCallback: ((QueenBeautyWrapper) -> Unit)? = null

    /** The beauty values the engine renders with, by name. */
    val engineValues = LinkedHashMap<String, Float>()

    fun init(context: Context, config: QueenConfig) {
        Log.i(TAG, "init")
    }

    fun setBeautyParams(callback: (QueenBeautyWrapper) -> Unit) {
        paramsCallback = callback
    }

    fun onProcessTexture(
        texture: Int, oesTexture: Boolean, transformMatrix: FloatArray?, width: Int, height: Int,
        inputAngle: Int, outAngle: Int, flipAxis: Int
    ): Int {
        paramsCallback?.invoke(this)
        Log.i(TAG, "onProcessTexture $texture ${width}x$height inputAngle=$inputAngle outAngle=$outAngle flipAxis=$flipAxis $engineValues")
        return texture
    }

    fun release() {
        paramsCallback = null
        engineValues.clear()
        Log.i(TAG, "release")
    }

    companion object {
        const val TAG = "QueenBeautyWrapper"
    }
}
