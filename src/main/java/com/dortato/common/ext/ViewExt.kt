/*
 * Resizes a view by passing the given width and height through DisplayUtil.dip2px and reapplying
 * its layout params.
 */
package com.dortato.common.ext

import android.view.View
import com.dortato.common.util.DisplayUtil

fun View.updateSize(width: Int, height: Int) {
    val layoutParams = layoutParams
    layoutParams.width = DisplayUtil.dip2px(context, width)
    layoutParams.height = DisplayUtil.dip2px(context, height)
    setLayoutParams(layoutParams)
}
