/*
 * Derives display values from a DataResult. Each URL getter returns the first non-blank candidate
 * in priority order, or an empty string if there is none. The status helpers map the numeric
 * status to generating or failed.
 */
package com.dortato.generatedcomics.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun ResourceData.DataResult.videoUrl(): String =
    listOf(resourceUrl, resourceUrlV2).firstOrNull { !it.isNullOrBlank() }.orEmpty()

fun ResourceData.DataResult.coverUrl(): String =
    listOf(resourcePreviewUrl, videoEndImage).firstOrNull { !it.isNullOrBlank() }.orEmpty()

fun ResourceData.DataResult.imageUrl(): String =
    listOf(resourcePreviewUrl, resourceUrl, resourceUrlV2).firstOrNull { !it.isNullOrBlank() }.orEmpty()

/**
 * Takes the segment after the first '#'. For example, "a#b#c" gives "b", while a title with no '#'
 * is returned whole.
 */
fun ResourceData.DataResult.detailTitle(): String =
    title.orEmpty().split("#").getOrNull(1) ?: title.orEmpty()

fun ResourceData.DataResult.imageList(): List<String> {
    val raw = resourceUrlList?.trim().orEmpty()
    if (raw.isEmpty()) return emptyList()
    // Stored either as a JSON array or as a comma-separated list
    return (runCatching {
        Gson().fromJson<List<String>>(raw, object : TypeToken<List<String>>() {}.type)
    }.getOrNull() ?: raw.split(","))
        .map { it.trim() }
        .filter { it.isNotBlank() }
}

fun ResourceData.DataResult.isGenerating(): Boolean {
    // A null status is not generating. Codes 0, -2, 2 and 3 mean in progress, and -1 is handled
    // separately by isFailed.
    val code = status?.toInt() ?: return false
    return code == 0 || code == -2 || code == 2 || code == 3
}

fun ResourceData.DataResult.isFailed(): Boolean =
    status?.toInt() == -1
