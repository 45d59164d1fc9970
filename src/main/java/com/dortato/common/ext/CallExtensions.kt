/*
 * Adapts Retrofit calls that return BaseResponse so that callers always get a BaseResponse instead
 * of an exception or null. requestAsync suspends on an enqueued call, while request blocks the
 * current thread with execute. Both turn failures into a response that carries an error code and a
 * fallback message.
 */
package com.dortato.common.ext

import com.dortato.common.network.BaseResponse
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume

suspend fun <R> Call<BaseResponse<R>>.requestAsync(): BaseResponse<R> {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            this.cancel()
        }
        this.enqueue(object : Callback<BaseResponse<R>> {
            override fun onResponse(call: Call<BaseResponse<R>>, response: Response<BaseResponse<R>>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        continuation.resume(body)
                    } else {
                        continuation.resume(BaseResponse<R>().apply {
                            code = -1
                            message = "请求失败"
                        })
                    }
                } else {
                    // A non-2xx reply keeps its HTTP status as the code, for example 404.
                    continuation.resume(BaseResponse<R>().apply {
                        code = response.code()
                        message = response.message() ?: "请求失败"
                    })
                }
            }

            override fun onFailure(call: Call<BaseResponse<R>>, t: Throwable) {
                // Once the coroutine is cancelled, no result is delivered.
                if (!continuation.isCancelled) {
                    continuation.resume(BaseResponse<R>().apply {
                        code = -1
                        message = t.message ?: "请求失败"
                    })
                }
            }
        })
    }
}

fun <R> Call<BaseResponse<R>>.request(): BaseResponse<R> {
    return try {
        // Unlike requestAsync, a non-2xx reply has a null body here, so it yields code -1 rather
        // than the HTTP status.
        execute().body() ?: BaseResponse<R>().apply {
            code = -1
            message = "请求失败"
        }
    } catch (e: Exception) {
        BaseResponse<R>().apply {
            code = -1
            message = e.message ?: "请求失败"
        }
    }
}
