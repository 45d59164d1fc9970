/*
 * Re-sends a request when it throws IOException or returns 408, 429 or any status of 500 and
 * above, up to maxRetryCount extra attempts; all other responses are returned at once.
 */
package com.dortato.common.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private final int maxRetryCount;

    public RetryInterceptor(int maxRetryCount) {
        // A negative count is clamped to 0, which means a single attempt.
        this.maxRetryCount = Math.max(0, maxRetryCount);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException lastException = null;
        // With maxRetryCount 2 the loop runs i = 0, 1 and 2, giving three attempts; on the last
        // one a retryable response is returned and an IOException is rethrown.
        for (int i = 0; i <= maxRetryCount; i++) {
            try {
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful() || !isRetryableStatus(response.code()) || i == maxRetryCount) {
                    return response;
                }
                // OkHttp refuses a new proceed while the previous response is still open, so the
                // discarded one is closed first.
                response.close();
            } catch (IOException e) {
                lastException = e;
                if (i == maxRetryCount) {
                    throw lastException;
                }
            }
        }
        throw lastException == null ? new IOException("request retry failed") : lastException;
    }

    private boolean isRetryableStatus(int statusCode) {
        return statusCode == 408 || statusCode == 429 || statusCode >= 500;
    }
}
