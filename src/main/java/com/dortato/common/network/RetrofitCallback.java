/*
 * Unwraps a Retrofit BaseResponse for an ApiCallback: only a 2xx reply whose body reports success
 * reaches onSuccess, with just its data, and every other path ends in exactly one onFailure with
 * an ApiException.
 */
package com.dortato.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback<T> implements Callback<BaseResponse<T>> {

    private final ApiCallback<T> callback;

    public RetrofitCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
        if (!response.isSuccessful()) {
            callback.onFailure(NetworkErrorMapper.http(response.code(), response.message()));
            return;
        }

        BaseResponse<T> body = response.body();
        // A 2xx reply can still carry no body, such as a 204, so it is reported with code -4
        // before body.isSuccess() is reached.
        if (body == null) {
            callback.onFailure(new ApiException(-4, "响应数据为空"));
            return;
        }

        if (body.isSuccess()) {
            callback.onSuccess(body.getData());
        } else {
            callback.onFailure(new ApiException(body.getCode(), body.getMessage() == null ? "请求失败" : body.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
        // Cancellation is checked first, so a cancelled call keeps code -5 and the original
        // throwable instead of going through NetworkErrorMapper.
        if (call.isCanceled()) {
            callback.onFailure(new ApiException(-5, "请求已取消", t));
            return;
        }
        callback.onFailure(NetworkErrorMapper.map(t));
    }
}
