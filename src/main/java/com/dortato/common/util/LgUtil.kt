package com.dortato.common.util

import android.util.Log

/**
 * Log helper; messages without a tag go under the default tag.
 */
object LgUtil {
    private const val DEFAULT_TAG = "LgUtil"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(DEFAULT_TAG, msg)
    }
}
