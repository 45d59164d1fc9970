/*
 * Turns an OkHttp server-sent events response into a cold Flow of payload strings; the request
 * only runs once collection starts, and execute blocks the collecting thread while lines are read.
 */
package com.dortato.common.ext

import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request

fun OkHttpClient.sseFlow(request: Request): Flow<String> = flow {
    newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        // A missing body ends the flow without emitting anything.
        val source = response.body?.source() ?: return@use
        while (true) {
            // Cancellation is checked between lines.
            currentCoroutineContext().ensureActive()
            val line = source.readUtf8Line() ?: break
            if (line.isBlank()) continue
            // Lines without the "data:" prefix are still emitted, only trimmed.
            val payload = if (line.startsWith("data:")) {
                line.substring(5).trim()
            } else {
                line.trim()
            }
            if (payload.isEmpty()) continue
            // The "[DONE]" payload stops reading, and use then closes the response.
            if (payload == "[DONE]") break
            emit(payload)
        }
    }
}
