/*
 * On the IO dispatcher it downloads the URL with a fresh OkHttpClient and streams the body
 * straight into a new MediaStore video row under Movies. Any exception is caught and reported as
 * false.
 */
package com.dortato.common.util

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads a video by URL into the gallery (Movies); false when the download or the write fails.
 */
object VideoSaveUtil {
    suspend fun saveVideoUrlToAlbum(context: Context, url: String, title: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // A non-2xx status stops here, before any gallery row is created.
                if (!response.isSuccessful || body == null) return@runCatching false
                // A blank title becomes a millisecond timestamp name; ".mp4" is added either way,
                // so "clip" is saved as clip.mp4.
                val name = title.ifBlank { "VID_${System.currentTimeMillis()}" }
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, "$name.mp4")
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
                // True only once the copy has finished.
                resolver.openOutputStream(uri)?.use { out -> body.byteStream().copyTo(out); true } ?: false
            }
        }.getOrDefault(false)
    }
}
