/*
 * Turns thrown errors and HTTP failures into an ApiException that carries an ApiErrorCode or a
 * status code and a fixed user-facing message.
 */
package com.dortato.common.network;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class NetworkErrorMapper {
    private NetworkErrorMapper() {
    }

    public static ApiException map(Throwable throwable) {
        // An exception that is already mapped passes through unchanged, so mapping it twice is
        // harmless.
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        // Must stay before the IOException test: SocketTimeoutException is an IOException and
        // would otherwise map to NETWORK_UNAVAILABLE.
        if (throwable instanceof SocketTimeoutException) {
            return new ApiException(ApiErrorCode.TIMEOUT, "网络请求超时", throwable);
        }
        if (throwable instanceof UnknownHostException
                || throwable instanceof IOException) {
            return new ApiException(ApiErrorCode.NETWORK_UNAVAILABLE, "网络不可用，请检查网络连接", throwable);
        }
        if (throwable instanceof JsonParseException) {
            return new ApiException(ApiErrorCode.PARSE, "数据解析失败", throwable);
        }
        return new ApiException(ApiErrorCode.UNKNOWN, "未知错误", throwable);
    }

    public static ApiException http(int httpCode, String message) {
        // A null or blank message gets a default text, and the HTTP code becomes the exception
        // code unchanged.
        String safeMessage = (message == null || message.trim().isEmpty())
                ? "请求失败"
                : message;
        return new ApiException(httpCode, safeMessage);
    }
}
