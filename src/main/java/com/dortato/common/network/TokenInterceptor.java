/*
 * Adds the token from TokenProvider under both "header-token" and "header_token"; a null or blank
 * token leaves the request unchanged. getToken is read on every request, so a refreshed token
 * applies from the next request.
 */
package com.dortato.common.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private final TokenProvider tokenProvider;

    public TokenInterceptor(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = tokenProvider.getToken();
        if (token == null || token.trim().isEmpty()) {
            return chain.proceed(request);
        }

        Request authorizedRequest = request.newBuilder()
            .header("header-token", token)
            .header("header_token", token)
            .build();
        return chain.proceed(authorizedRequest);
    }
}
