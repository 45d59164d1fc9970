/*
 * Loads a URL or drawable resource into an ImageView through Glide, and removes the color filter
 * from the view's current drawable.
 */
package com.dortato.common.ext

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.dortato.common.base.BaseApplication

fun ImageView.loadImg(url: String) {
    // If the view has no context, this falls back to the application context.
    val context = context ?: BaseApplication.context!!
    Glide.with(context)
        .load(url)
        .skipMemoryCache(false)
        .into(this)
}

fun ImageView.loadImg(@DrawableRes res: Int) {
    val context = context ?: BaseApplication.context!!
    Glide.with(context)
        .load(res)
        .skipMemoryCache(false)
        .into(this)
}

fun ImageView.setImageSrcClear() {
    val drawable: Drawable? = this.drawable
    if (drawable != null) {
        // Calling mutate gives the drawable its own state, so clearing its filter leaves other
        // drawables that share that state unchanged.
        val drawableMutate = drawable.mutate()
        drawableMutate.clearColorFilter()
        setImageDrawable(drawableMutate)
    }
}
