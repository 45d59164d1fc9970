/*
 * Loads an image URL through Coil's shared image loader and turns the result into a Bitmap,
 * suspending until the request finishes.
 */
package com.dortato.generatedcomics.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

/**
 * Coil "图片 URL → Bitmap" 的最简封装.
 *
 * 使用 [allowHardware(false)], 返回的是软件 Bitmap.
 */
suspend fun loadBitmap(context: Context, url: String?): Bitmap? {
    // A null, empty or whitespace-only URL returns null without sending a request.
    if (url.isNullOrBlank()) return null
    val loader = coil.Coil.imageLoader(context)
    val request = coil.request.ImageRequest.Builder(context)
        .data(url)
        .allowHardware(false)
        .build()
    val result = loader.execute(request)
    // Any result that is not a success gives null rather than an exception.
    val drawable: Drawable? = (result as? coil.request.SuccessResult)?.drawable
    return drawable?.toBitmap()
}
