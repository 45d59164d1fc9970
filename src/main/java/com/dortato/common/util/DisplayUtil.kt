package com.dortato.common.util

import android.content.Context

/**
 * dp to px, rounded to the nearest pixel.
 */
object DisplayUtil {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = dip2px(context, dp.toFloat())
}
