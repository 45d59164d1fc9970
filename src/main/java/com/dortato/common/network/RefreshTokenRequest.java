/*
 * Body of the refresh POST. AuthManager builds it from its current session, and Gson serializes
 * it.
 */
package com.dortato.common.network;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    private String refreshToken;

    /**
     * Only this field is renamed in JSON, to access_token; the other three go out under their
     * field names.
     */
    @SerializedName("access_token")
    private String accessToken;
    private String tokenExpired;
    private String refreshTokenExpired;

    public RefreshTokenRequest() {
    }

    public RefreshTokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * The argument order differs from the field order above: access token first, then refresh
     * token, then the two expiry strings. AuthManager depends on this order.
     */
    public RefreshTokenRequest(String accessToken, String refreshToken, String tokenExpired, String refreshTokenExpired) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenExpired = tokenExpired;
        this.refreshTokenExpired = refreshTokenExpired;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * AuthManager compares this value with its current refresh token to decide whether a refresh
     * result still applies.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenExpired() {
        return tokenExpired;
    }

    public void setTokenExpired(String tokenExpired) {
        this.tokenExpired = tokenExpired;
    }

    public String getRefreshTokenExpired() {
        return refreshTokenExpired;
    }

    public void setRefreshTokenExpired(String refreshTokenExpired) {
        this.refreshTokenExpired = refreshTokenExpired;
    }
}
