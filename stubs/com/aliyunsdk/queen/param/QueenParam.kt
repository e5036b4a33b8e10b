// Stand-in for the Queen beauty SDK's beauty parameters and the holder that keeps the current
// ones and writes them into an engine.
package com.aliyunsdk.queen.param

import com.aliyun.android.libqueen.aio.QueenBeautyWrapper

class QueenParam {
    val basicBeautyRecord = BasicBeautyRecord()

    /** Strengths as fractions of full strength, 0..1. */
    class BasicBeautyRecord {
        var skinBuffingParam = 0f
        var skinWhitingParam = 0f
        var skinSharpenParam = 0f
    }
}

object QueenParamHolder {
    private var queenParam: QueenParam? = null

    fun getQueenParam(): QueenParam = queenParam ?: QueenParam().also { queenParam = it }

    fun writeParamToEngine(engine: QueenBeautyWrapper) {
        val record = getQueenParam().basicBeautyRecord
        engine.engineValues["skinBuffing"] = record.skinBuffingParam
        engine.engineValues["skinWhiting"] = record.skinWhitingParam
        engine.engineValues["skinSharpen"] = record.skinSharpenParam
    }

    fun relaseQueenParams() {
        queenParam = null
    }
}
