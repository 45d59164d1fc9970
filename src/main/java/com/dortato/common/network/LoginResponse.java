/*
 * Gson model of a login or refresh result that accepts several JSON spellings for the same data.
 * Its getEffective methods reduce them to one access token, two expiry strings and two
 * epoch-millisecond expiry times for AuthManager. A numeric expiry comes from the first positive
 * alias field and is converted from seconds when small; if none is set, the time is parsed from
 * the expiry string. A missing expiry string is formatted back from the numeric time, using the
 * pattern yyyy-MM-dd HH:mm:ss in the Asia/Shanghai zone.
 */
package com.dortato.common.network;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LoginResponse {
    private static final String TOKEN_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Used only as a fallback when accessToken is blank.
     */
    private String token;

    @SerializedName(value = "accessToken", alternate = "access_token")
    private String accessToken;

    @SerializedName(value = "refreshToken", alternate = "refresh_token")
    private String refreshToken;

    @SerializedName(value = "tokenExpired", alternate = "token_expired")
    private String tokenExpired;

    @SerializedName(value = "refreshTokenExpired", alternate = "refresh_token_expired")
    private String refreshTokenExpired;

    /**
     * Access expiry is spread over three field groups, each with its own aliases; firstPositive
     * chooses between them.
     */
    @SerializedName(value = "accessTokenExpireTime", alternate = {
            "access_token_expire_time",
            "access_token_expire_at",
            "access_expire_time"
    })
    private long accessTokenExpireTime;

    @SerializedName(value = "accessTokenExpireAt", alternate = {
            "accessTokenExpiresAt",
            "access_token_expires_at"
    })
    private long accessTokenExpireAt;

    @SerializedName(value = "accessExpireTime", alternate = {
            "access_expire_at",
            "access_expires_at"
    })
    private long accessExpireTime;

    @SerializedName(value = "refreshTokenExpireTime", alternate = {
            "refresh_token_expire_time",
            "refresh_token_expire_at",
            "refresh_expire_time"
    })
    private long refreshTokenExpireTime;

    @SerializedName(value = "refreshTokenExpireAt", alternate = {
            "refreshTokenExpiresAt",
            "refresh_token_expires_at"
    })
    private long refreshTokenExpireAt;

    @SerializedName(value = "refreshExpireTime", alternate = {
            "refresh_expire_at",
            "refresh_expires_at"
    })
    private long refreshExpireTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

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

    public long getAccessTokenExpireTime() {
        return accessTokenExpireTime;
    }

    public void setAccessTokenExpireTime(long accessTokenExpireTime) {
        this.accessTokenExpireTime = accessTokenExpireTime;
    }

    public long getAccessTokenExpireAt() {
        return accessTokenExpireAt;
    }

    public void setAccessTokenExpireAt(long accessTokenExpireAt) {
        this.accessTokenExpireAt = accessTokenExpireAt;
    }

    public long getAccessExpireTime() {
        return accessExpireTime;
    }

    public void setAccessExpireTime(long accessExpireTime) {
        this.accessExpireTime = accessExpireTime;
    }

    public long getRefreshTokenExpireTime() {
        return refreshTokenExpireTime;
    }

    public void setRefreshTokenExpireTime(long refreshTokenExpireTime) {
        this.refreshTokenExpireTime = refreshTokenExpireTime;
    }

    public long getRefreshTokenExpireAt() {
        return refreshTokenExpireAt;
    }

    public void setRefreshTokenExpireAt(long refreshTokenExpireAt) {
        this.refreshTokenExpireAt = refreshTokenExpireAt;
    }

    public long getRefreshExpireTime() {
        return refreshExpireTime;
    }

    public void setRefreshExpireTime(long refreshExpireTime) {
        this.refreshExpireTime = refreshExpireTime;
    }

    /**
     * A blank accessToken falls back to token, which may itself be null or blank; AuthManager
     * trims the result to null.
     */
    public String getEffectiveAccessToken() {
        if (!isBlank(accessToken)) {
            return accessToken;
        }
        return token;
    }

    public long getEffectiveAccessTokenExpireTime() {
        // For example, accessTokenExpireTime 0 and accessTokenExpireAt 7200 give 7200 seconds,
        // which becomes 7,200,000 ms. If all three are zero, the tokenExpired string decides.
        long value = firstPositive(accessTokenExpireTime, accessTokenExpireAt, accessExpireTime);
        value = normalizeEpochTime(value);
        if (value > 0) {
            return value;
        }
        // Returns 0 when the string is missing or does not match the pattern, and AuthManager
        // treats 0 as an unknown expiry.
        return parseTokenTimeMillis(tokenExpired);
    }

    public long getEffectiveRefreshTokenExpireTime() {
        // Same order and conversion as the access variant, applied to the refresh fields and
        // refreshTokenExpired.
        long value = firstPositive(refreshTokenExpireTime, refreshTokenExpireAt, refreshExpireTime);
        value = normalizeEpochTime(value);
        if (value > 0) {
            return value;
        }
        return parseTokenTimeMillis(refreshTokenExpired);
    }

    public String getEffectiveTokenExpired() {
        String value = trimToNull(tokenExpired);
        if (value != null) {
            return value;
        }
        // tokenExpired is blank here, so the time comes only from the numeric fields; a result of
        // 0 gives null.
        return formatTokenTimeMillis(getEffectiveAccessTokenExpireTime());
    }

    public String getEffectiveRefreshTokenExpired() {
        String value = trimToNull(refreshTokenExpired);
        if (value != null) {
            return value;
        }
        return formatTokenTimeMillis(getEffectiveRefreshTokenExpireTime());
    }

    /**
     * Checked in argument order, and only the last value is clamped. For example, (0, -5, 9)
     * returns 9 and (-5, 0, -1) returns 0.
     */
    private long firstPositive(long first, long second, long third) {
        if (first > 0) {
            return first;
        }
        if (second > 0) {
            return second;
        }
        return Math.max(third, 0L);
    }

    private long parseTokenTimeMillis(String value) {
        String cleaned = trimToNull(value);
        if (cleaned == null) {
            return 0L;
        }
        try {
            // A new formatter per call, because SimpleDateFormat is not thread-safe and its
            // instances must not be shared.
            SimpleDateFormat format = new SimpleDateFormat(
                    TOKEN_TIME_PATTERN,
                    Locale.US
            );
            // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            // The pattern has no zone field, so the text is read as Asia/Shanghai local time, the
            // same zone formatTokenTimeMillis writes in.
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            return format.parse(cleaned).getTime();
        } catch (ParseException ignored) {
            return 0L;
        }
    }

    private String formatTokenTimeMillis(long millis) {
        // A non-positive time means unknown, and null keeps the expiry string absent.
        if (millis <= 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(
                TOKEN_TIME_PATTERN,
                Locale.US
        );
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(millis);
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    // values below 10^10 are taken as epoch seconds and converted to millis
    private long normalizeEpochTime(long value) {
        // For example, 7,200 becomes 7,200,000, while 20,000,000,000 is already in milliseconds
        // and is kept.
        return value > 0 && value < 10_000_000_000L ? value * 1000L : value;
    }
}
