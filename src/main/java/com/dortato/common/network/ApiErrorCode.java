/*
 * Negative client-side error codes for ApiException. They never overlap the positive HTTP status
 * codes that NetworkErrorMapper.http passes through.
 */
package com.dortato.common.network;

public final class ApiErrorCode {
    public static final int UNKNOWN = -1;
    public static final int NETWORK_UNAVAILABLE = -2;
    public static final int TIMEOUT = -3;
    public static final int PARSE = -4;
    public static final int CANCELLED = -5;
    public static final int EMPTY_RESPONSE = -6;

    private ApiErrorCode() {
    }
}
