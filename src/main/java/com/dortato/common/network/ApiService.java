/*
 * Retrofit contract with a POST to user/sendMsgCode taking a free-form map body, plus the
 * inherited token-refresh call.
 */
package com.dortato.common.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService extends BaseApiService {
    @POST("user/sendMsgCode")
    Call<BaseResponse<Object>> sendMsgCode(@Body Map<String, Object> requestBody);
}
