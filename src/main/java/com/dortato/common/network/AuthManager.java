/*
 * Keeps the login session in memory under one lock: the access and refresh tokens, their expiry
 * strings and their epoch-millisecond expiry times. When a preferences instance exists, it mirrors
 * that session to SharedPreferences. Login results come in through onLoginSuccess. Before each
 * request, CommonHeaderInterceptor calls maybeRefreshBlocking, which decides under the lock
 * whether a refresh is due, makes the network call outside the lock, then merges the result back.
 * The refreshing flag and lock wait/notifyAll let other callers wait briefly for a refresh already
 * in flight instead of starting their own. An expiry time of 0 means unknown and turns off early
 * refresh.
 */
package com.dortato.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import retrofit2.Response;

public class AuthManager implements TokenProvider {
    private static final String PREFS_NAME = "doumeng_prefs";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_TOKEN_EXPIRED = "tokenExpired";
    private static final String KEY_REFRESH_TOKEN_EXPIRED = "refreshTokenExpired";
    private static final String KEY_ACCESS_TOKEN_EXPIRE_TIME = "accessTokenExpireTime";
    private static final String KEY_REFRESH_TOKEN_EXPIRE_TIME = "refreshTokenExpireTime";
    /**
     * A refresh is due once the access token has at most 300,000 ms left. For example, 240,000 ms
     * left refreshes and 360,000 ms left does not.
     */
    private static final long REFRESH_AHEAD_MILLIS = 5 * 60_000L;
    /**
     * Minimum gap between refresh attempts, counted from the start of the last attempt whether it
     * succeeded or not. A failing endpoint is therefore tried at most once every 10 s.
     */
    private static final long MIN_REFRESH_INTERVAL_MILLIS = 10_000L;
    /**
     * Upper bound on how long a caller waits for another thread's refresh before it goes on with
     * whatever token is current.
     */
    private static final long REFRESH_WAIT_MILLIS = 4_000L;

    private final SharedPreferences preferences;
    private final RefreshServiceFactory refreshServiceFactory;
    /**
     * Guards every mutable field below, and is the monitor for wait/notifyAll between the
     * refreshing thread and the threads waiting on it.
     */
    private final Object lock = new Object();

    private String accessToken;
    private String refreshToken;
    private String tokenExpired;
    private String refreshTokenExpired;
    private long accessTokenExpireTime;
    private long refreshTokenExpireTime;
    /**
     * True only while one thread owns a refresh call in flight; it is set and cleared under the
     * lock.
     */
    private boolean refreshing;
    /**
     * Starts at 0, so the first due refresh always passes the interval check.
     */
    private long lastRefreshAttemptTime;

    public AuthManager(Context context, RefreshServiceFactory refreshServiceFactory) {
        this(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), refreshServiceFactory);
    }

    private AuthManager(SharedPreferences preferences, RefreshServiceFactory refreshServiceFactory) {
        this.preferences = preferences;
        this.refreshServiceFactory = refreshServiceFactory;
        restoreFromPreferences();
    }

    /**
     * No preferences and no refresh factory, so state lives only in memory and
     * maybeRefreshBlocking returns before any network call.
     */
    public static AuthManager createInMemory() {
        return new AuthManager((SharedPreferences) null, null);
    }

    @Override
    public String getToken() {
        synchronized (lock) {
            return accessToken;
        }
    }

    public String getRefreshToken() {
        synchronized (lock) {
            return refreshToken;
        }
    }

    /**
     * Depends only on the access token, so a session that holds just a refresh token counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        synchronized (lock) {
            return !isBlank(accessToken);
        }
    }

    public String getTokenExpired() {
        synchronized (lock) {
            return tokenExpired;
        }
    }

    public String getRefreshTokenExpired() {
        synchronized (lock) {
            return refreshTokenExpired;
        }
    }

    @Override
    public void saveToken(String token) {
        synchronized (lock) {
            // Replaces only the access token; the refresh token and expiry values stay as they
            // were.
            this.accessToken = trimToNull(token);
            persistLocked();
        }
    }

    public void onLoginSuccess(LoginResponse response) {
        synchronized (lock) {
            // Overwrites every field, so a value missing from the response clears the old one,
            // unlike the merge done after a refresh.
            this.accessToken = trimToNull(response.getEffectiveAccessToken());
            this.refreshToken = trimToNull(response.getRefreshToken());
            this.tokenExpired = trimToNull(response.getEffectiveTokenExpired());
            this.refreshTokenExpired = trimToNull(response.getEffectiveRefreshTokenExpired());
            this.accessTokenExpireTime = response.getEffectiveAccessTokenExpireTime();
            this.refreshTokenExpireTime = response.getEffectiveRefreshTokenExpireTime();
            persistLocked();
        }
    }

    public void maybeRefreshBlocking() {
        RefreshTokenRequest request;
        synchronized (lock) {
            long now = System.currentTimeMillis();
            if (isBlank(accessToken) || isBlank(refreshToken)) {
                return;
            }
            // An expired refresh token ends the session. An expiry of 0 means unknown and never
            // triggers this.
            if (refreshTokenExpireTime > 0 && refreshTokenExpireTime <= now) {
                clearTokenLocked();
                return;
            }
            // An unknown access expiry (0) never refreshes. Otherwise a refresh happens only
            // inside the ahead window.
            if (accessTokenExpireTime <= 0 || accessTokenExpireTime - now > REFRESH_AHEAD_MILLIS) {
                return;
            }
            // Another thread is already refreshing: wait for it, within a time limit, and return
            // without making a second call.
            if (refreshing) {
                waitForRefreshLocked();
                return;
            }
            // For example, if the last attempt was 3,000 ms ago, then 3,000 < 10,000, the method
            // returns and the current token is used.
            if (now - lastRefreshAttemptTime < MIN_REFRESH_INTERVAL_MILLIS) {
                return;
            }
            if (refreshServiceFactory == null) {
                return;
            }
            // Claim the refresh and copy the credentials while still locked, so the call below
            // works on one consistent snapshot.
            refreshing = true;
            lastRefreshAttemptTime = now;
            request = new RefreshTokenRequest(accessToken, refreshToken, tokenExpired, refreshTokenExpired);
        }

        // Runs without the lock so getToken, clearToken and other readers are not held up by
        // network latency. A null result stands for any kind of failure.
        LoginResponse response = refreshTokenFromNetwork(request);

        synchronized (lock) {
            // Cleared even on failure so waiters stop. A failed refresh keeps the old tokens
            // unless the refresh expiry has passed. A result for a session that was cleared or
            // replaced during the call is dropped.
            refreshing = false;
            // The request's refresh token was checked non-blank, so equals is never called on
            // null, and a token cleared in the meantime compares unequal.
            if (response != null && request.getRefreshToken().equals(refreshToken)) {
                onRefreshSuccessLocked(response);
            } else if (refreshTokenExpireTime > 0 && refreshTokenExpireTime <= System.currentTimeMillis()) {
                clearTokenLocked();
            }
            // Wakes threads blocked in waitForRefreshLocked so they check the flag again.
            lock.notifyAll();
        }
    }

    @Override
    public void clearToken() {
        synchronized (lock) {
            clearTokenLocked();
        }
    }

    /**
     * Called from the constructor. Blank stored strings become null, and missing times read as 0
     * (unknown).
     */
    private void restoreFromPreferences() {
        if (preferences == null) {
            return;
        }
        synchronized (lock) {
            accessToken = trimToNull(preferences.getString(KEY_ACCESS_TOKEN, null));
            refreshToken = trimToNull(preferences.getString(KEY_REFRESH_TOKEN, null));
            tokenExpired = trimToNull(preferences.getString(KEY_TOKEN_EXPIRED, null));
            refreshTokenExpired = trimToNull(preferences.getString(KEY_REFRESH_TOKEN_EXPIRED, null));
            accessTokenExpireTime = preferences.getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0L);
            refreshTokenExpireTime = preferences.getLong(KEY_REFRESH_TOKEN_EXPIRE_TIME, 0L);
        }
    }

    /**
     * Merges rather than replaces: only non-blank strings and positive times overwrite, so a
     * response that leaves out the refresh token or its expiry keeps the old values.
     */
    private void onRefreshSuccessLocked(LoginResponse response) {
        String newAccessToken = trimToNull(response.getEffectiveAccessToken());
        String newRefreshToken = trimToNull(response.getRefreshToken());
        if (newAccessToken != null) {
            accessToken = newAccessToken;
        }
        if (newRefreshToken != null) {
            refreshToken = newRefreshToken;
        }
        String newTokenExpired = trimToNull(response.getEffectiveTokenExpired());
        String newRefreshTokenExpired = trimToNull(response.getEffectiveRefreshTokenExpired());
        if (newTokenExpired != null) {
            tokenExpired = newTokenExpired;
        }
        if (newRefreshTokenExpired != null) {
            refreshTokenExpired = newRefreshTokenExpired;
        }
        long newAccessTokenExpireTime = response.getEffectiveAccessTokenExpireTime();
        long newRefreshTokenExpireTime = response.getEffectiveRefreshTokenExpireTime();
        if (newAccessTokenExpireTime > 0) {
            accessTokenExpireTime = newAccessTokenExpireTime;
        }
        if (newRefreshTokenExpireTime > 0) {
            refreshTokenExpireTime = newRefreshTokenExpireTime;
        }
        persistLocked();
    }

    /**
     * Synchronous execute on the caller's thread. Data comes back only for an HTTP success whose
     * body reports success; a non-2xx status, null body, failed body, I/O error or runtime
     * exception all give null.
     */
    private LoginResponse refreshTokenFromNetwork(RefreshTokenRequest request) {
        try {
            Response<BaseResponse<LoginResponse>> responseWrapper = refreshServiceFactory.create()
                    .refreshToken(request)
                    .execute();
            BaseResponse<LoginResponse> body = responseWrapper.body();
            if (responseWrapper.isSuccessful() && body != null && body.isSuccess()) {
                return body.getData();
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * lock.wait releases the monitor so the refreshing thread can get back in and finish. The loop
     * checks the flag again after early or unrelated wakeups and shortens each wait to what is
     * left of the 4 s deadline. On interruption it restores the thread's interrupt flag and stops
     * waiting.
     */
    private void waitForRefreshLocked() {
        long deadline = System.currentTimeMillis() + REFRESH_WAIT_MILLIS;
        while (refreshing) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return;
            }
            try {
                lock.wait(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Writes all six values in one editor batch. apply updates the in-memory preferences at once
     * and writes to disk in the background.
     */
    private void persistLocked() {
        if (preferences == null) {
            return;
        }
        preferences.edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putString(KEY_TOKEN_EXPIRED, tokenExpired)
                .putString(KEY_REFRESH_TOKEN_EXPIRED, refreshTokenExpired)
                .putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, accessTokenExpireTime)
                .putLong(KEY_REFRESH_TOKEN_EXPIRE_TIME, refreshTokenExpireTime)
                .apply();
    }

    /**
     * Resets the times to 0 as well, so the next maybeRefreshBlocking sees no session. The caller
     * must hold the lock.
     */
    private void clearTokenLocked() {
        accessToken = null;
        refreshToken = null;
        tokenExpired = null;
        refreshTokenExpired = null;
        accessTokenExpireTime = 0L;
        refreshTokenExpireTime = 0L;
        if (preferences != null) {
            preferences.edit()
                    .remove(KEY_ACCESS_TOKEN)
                    .remove(KEY_REFRESH_TOKEN)
                    .remove(KEY_TOKEN_EXPIRED)
                    .remove(KEY_REFRESH_TOKEN_EXPIRED)
                    .remove(KEY_ACCESS_TOKEN_EXPIRE_TIME)
                    .remove(KEY_REFRESH_TOKEN_EXPIRE_TIME)
                    .apply();
        }
    }

    /**
     * Makes blank and null the same; for example, "  " becomes null and " abc " becomes "abc".
     */
    private String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Builds the service whose refreshToken call AuthManager executes; create is called once per
     * refresh attempt.
     */
    public interface RefreshServiceFactory<T extends BaseApiService> {
        T create();
    }
}
