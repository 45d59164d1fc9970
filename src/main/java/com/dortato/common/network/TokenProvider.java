package com.dortato.common.network;

/**
 * Where the access token sent as header-token comes from.
 */
public interface TokenProvider {

    String getToken();

    void saveToken(String token);

    void clearToken();
}
