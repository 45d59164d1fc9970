/*
 * OkHttp interceptor that first lets AuthManager refresh the session if one is due. It then sets
 * the provider's headers and, when logged in, the access token under two header names. It logs the
 * URL and headers with the token values masked, then passes the rebuilt request down the chain.
 */
package com.dortato.common.network;

import com.dortato.common.util.LgUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {
    private final HeaderProvider headerProvider;
    private final AuthManager authManager;

    public CommonHeaderInterceptor(HeaderProvider headerProvider) {
        this(headerProvider, null);
    }

    public CommonHeaderInterceptor(HeaderProvider headerProvider, AuthManager authManager) {
        this.headerProvider = headerProvider;
        this.authManager = authManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Refresh first, on the request thread, so the token read below is the newest one. This
        // can block for the network call or for the wait on another thread's refresh.
        if (authManager != null) {
            authManager.maybeRefreshBlocking();
        }
        Request.Builder builder = original.newBuilder();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : headerProvider.getHeaders().entrySet()) {
            // header() replaces any header of the same name already on the request.
            builder.header(entry.getKey(), entry.getValue());
            headers.put(entry.getKey(), entry.getValue());
        }
        if (authManager != null && authManager.isLoggedIn()) {
            String token = authManager.getToken();
            // isLoggedIn and getToken take the lock separately, so the token may have been cleared
            // in between; check again before sending it.
            if (token != null && !token.trim().isEmpty()) {
                builder.header("header-token", token);
                builder.header("header_token", token);
                // the token itself is kept out of the logged headers
                headers.put("header-token", "***");
                headers.put("header_token", "***");
            }
        }
        Request request = builder.build();
        LgUtil.d("NetworkHeaders", buildHeaderLog(request.url().toString(), headers));
        return chain.proceed(request);
    }

    static String buildHeaderLog(String url, Map<String, String> headers) {
        return "url=" + url + ", headers=" + headers;
    }
}
