package com.dortato.common.util

import android.util.Log

/**
 * Log helper; messages without a tag go under the default tag.
 */
object LgUtil {
    private const val DEFAULT_TAG = "LgUtil"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(msg: String) {
        Log.e(DEFAULT_TAG, msg)
    }
}
