package com.dortato.common.network;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * On a 401, asks the refresh handler for a new token once and repeats the request with it.
 */
public class TokenAuthenticator implements Authenticator {

    private final TokenProvider tokenProvider;
    private final TokenRefreshHandler refreshHandler;

    public TokenAuthenticator(TokenProvider tokenProvider, TokenRefreshHandler refreshHandler) {
        this.tokenProvider = tokenProvider;
        this.refreshHandler = refreshHandler;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // A request that was already repeated once is not repeated again.
        if (response.priorResponse() != null) {
            return null;
        }
        String token = refreshHandler.refreshToken();
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        tokenProvider.saveToken(token);
        return response.request().newBuilder()
            .header("header-token", token)
            .header("header_token", token)
            .build();
    }
}
