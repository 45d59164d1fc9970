/*
 * Two-outcome callback: a result on success, or an ApiException on failure.
 */
package com.dortato.common.network;

public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailure(ApiException exception);
}
