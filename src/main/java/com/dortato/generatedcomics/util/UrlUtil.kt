/*
 * Reads the duration of an audio source in milliseconds with MediaMetadataRetriever, from either a
 * URL string or a Uri. Both versions return 0 for null input or any exception, and release the
 * retriever in a finally block.
 */
package com.dortato.generatedcomics.util

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.dortato.common.base.BaseApplication

object UrlUtil {

    fun resolveAudioDuration(url: String?): Long {
        if (url.isNullOrEmpty()) return 0
        return MediaMetadataRetriever().run {
            try {
                // Sets the URL source with an empty header map.
                setDataSource(url, HashMap())
                // Missing or non-numeric duration metadata becomes 0.
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?: 0L
            } catch (e: Exception) {
                0L
            } finally {
                // Errors from release are swallowed so they cannot replace the value already
                // chosen.
                try {
                    release()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun resolveAudioDuration(uri: Uri?): Long {
        if (uri == null) return 0
        return MediaMetadataRetriever().run {
            try {
                // The Uri is resolved through the application context held by BaseApplication.
                setDataSource(BaseApplication.context!!, uri)
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?: 0L
            } catch (e: Exception) {
                0L
            } finally {
                try {
                    release()
                } catch (e: Exception) {
                }
            }
        }
    }
}
