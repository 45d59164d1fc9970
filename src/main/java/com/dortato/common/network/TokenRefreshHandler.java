/*
 * RetrofitManager passes this to TokenAuthenticator to obtain a new token.
 */
package com.dortato.common.network;

public interface TokenRefreshHandler {

    String refreshToken();
}
