package com.dortato.common.util

import android.content.Context

/**
 * dp to px, rounded to the nearest pixel.
 */
object DisplayUtil {
    fun dip2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
