/*
 * Checked exception that carries an integer code, such as an ApiErrorCode constant or an HTTP
 * status, next to its message and cause.
 */
package com.dortato.common.network;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
