/*
 * Renders an ImageView's drawable into an ARGB_8888 bitmap on the calling thread. Then, on the IO
 * dispatcher, it inserts a PNG row into MediaStore and writes the bitmap into it; every failure
 * path yields false.
 */
package com.dortato.common.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves what an image view shows into the gallery (Pictures) as a PNG.
 */
object ImageSaveUtils {
    suspend fun saveImageViewToAlbum(context: Context, imageView: ImageView): Boolean {
        val drawable = imageView.drawable ?: return false
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, so the view's
        // laid-out size is used instead; a view not yet laid out then gives 0 and the call returns
        // false.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: imageView.width
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: imageView.height
        if (width <= 0 || height <= 0) return false
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return withContext(Dispatchers.IO) {
            runCatching {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.png")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
                // False when no output stream opens; otherwise the result of compress. Any thrown
                // exception also ends as false.
                resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
            }.getOrDefault(false)
        }
    }
}
