/*
 * Retrofit contract for the token-refresh POST, which AuthManager runs synchronously through its
 * factory.
 */
package com.dortato.common.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BaseApiService {

    @POST("user/refresh/token")
    Call<BaseResponse<LoginResponse>> refreshToken(@Body RefreshTokenRequest requestBody);
}
