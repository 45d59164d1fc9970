package com.dortato.common.util

import android.content.Context

/**
 * Empties the app's internal and external cache folders.
 */
object CacheUtils {
    fun clearCache(context: Context) {
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
