/*
 * Holds one token in a plain field, with no persistence and no locking.
 */
package com.dortato.common.network;

public class MemoryTokenProvider implements TokenProvider {
    private String token;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void saveToken(String token) {
        this.token = token;
    }

    @Override
    public void clearToken() {
        token = null;
    }
}
