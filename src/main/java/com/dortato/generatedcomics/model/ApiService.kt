/*
 * Declares the app's HTTP endpoints as a Retrofit interface extending BaseApiService. Each method
 * only builds a Call wrapping a BaseResponse of the payload type, and nothing is sent until the
 * caller executes or enqueues that Call. Request data travels as bodies built from maps or request
 * objects, as query strings, as path segments, or as multipart parts. Turning non-RequestBody
 * bodies and responses into bytes and back is left to the converter on the Retrofit instance.
 */
package com.dortato.generatedcomics.model

import com.google.gson.JsonObject
import com.dortato.common.network.BaseApiService
import com.dortato.common.network.BaseResponse
import com.dortato.common.network.LoginResponse
import com.dortato.generatedcomics.data.AliPayResult
import com.dortato.generatedcomics.data.AppConfig
import com.dortato.generatedcomics.data.AssetManage
import com.dortato.generatedcomics.data.BalanceData
import com.dortato.generatedcomics.data.BuyPointsResult
import com.dortato.generatedcomics.data.CreateOrder
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.ResourceLike
import com.dortato.generatedcomics.data.StoryboardData
import com.dortato.generatedcomics.data.TaskInfoData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.data.UserLoginRequest
import com.dortato.generatedcomics.data.WorkListData
import com.dortato.generatedcomics.data.WxPayResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from writing wildcard generics such as Map<String, ? extends Object> into the
 * method signatures; Retrofit reads parameter types by reflection and rejects wildcard types, so
 * without this the Map-typed methods would fail when the proxy parses them.
 */
@JvmSuppressWildcards
interface ApiService : BaseApiService {
    /**
     * 通过请求参数的方式上传图片item
     */
    @Multipart
    @POST("notebook/file/upload")
    fun uploadFile(
        @Part file: MultipartBody.Part
    ): Call<BaseResponse<String>>

    /**
     * The request object becomes the body through the converter, and the result is the
     * LoginResponse type from the common network module rather than one from this package.
     */
    @POST("user/login")
    fun login(
        @Body request: UserLoginRequest
    ):Call<BaseResponse<LoginResponse>>

    @GET("user/login/info")
    fun getUserLoginInfo(
    ):Call<BaseResponse<UserLoginInfo>>


    /**
     * All four parameters are non-null, so every call puts all of them in the query string; isAsc
     * is sent as text, not as a Boolean.
     */
    @GET("notebook/scriptMaterial/list")
    fun getScriptMaterialList(
        @Query("materialCate") materialCate: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("isAsc") isAsc: String
    ):Call<BaseResponse<List<AssetManage>>>

    /**
     * Map entries become the body fields as they stand, and nothing here checks which keys the
     * server accepts.
     */
    @POST("notebook/scriptMaterial")
    fun addScriptMaterial(
        @Body map: Map<String, Any?>,
    ): Call<BaseResponse<Any>>

    @GET("notebook/scriptMaterial/{id}")
    fun getScriptMaterial(
        @Path("id") id: String,
    ): Call<BaseResponse<AssetManage>>

    /**
     * The caller's string fills the {ids} segment whole, URL-encoded by Retrofit, so any set of
     * ids has to be built into one string before the call.
     */
    @DELETE("notebook/scriptMaterial/{ids}")
    fun deleteScriptMaterial(
        @Path("ids") id: String,
    ): Call<BaseResponse<Any>>

    @POST("notebook/scriptMaterial/create/image_to_image")
    fun createImageToImage(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    /**
     * Each text field is its own named RequestBody part; the file part is nullable, and Retrofit
     * leaves a null part out of the request, so the image can be omitted.
     */
    @Multipart
    @POST("notebook/vol/ai/image/plan/v2")
    fun createImage(
        @Part("prompt") promptPart: RequestBody,
        @Part("style") stylePart: RequestBody,
        @Part("size") sizePart: RequestBody,
        @Part("resolution") ratioPart: RequestBody,
        @Part("tableName") tableNamePart: RequestBody,
        @Part file: MultipartBody.Part?
    ):Call<BaseResponse<String>>

    /**
     * Puts the task id in the path, while getTaskResult sends its id as a query parameter; both
     * decode into TaskInfoData.
     */
    @GET("notebook/vol/{id}")
    fun getImageTaskResult(
        @Path("id") id: String
    ): Call<BaseResponse<TaskInfoData>>


    @POST("notebook/vol/dance/v2/more/param/video")
    fun multiParamVideo(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    @POST("/notebook/vol/emotion/video")
    fun createEmotionVideo(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>


    @POST("notebook/vol/dance/v2/more/frames")
    fun moreFramesVideo(
        @Body map: Map<String, Any?>
    ): Call<BaseResponse<String>>

    @POST("notebook/vol/story/text")
    fun createChildrenBook(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>


    @POST("notebook/vol/story/create/story")
    fun createStory(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>


    @POST("notebook/vol/story/create/section")
    fun createStorySection(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    /**
     * parentId picks the parent task, and the result decodes as one StoryboardData object rather
     * than a list.
     */
    @GET("notebook/vol/story/task/chile/List")
    fun getTaskList(
        @Query("parentId") id:String
    ):Call<BaseResponse<StoryboardData>>

    @GET("notebook/vol/story/task/result")
    fun getTaskResult(
        @Query("id") id:String
    ):Call<BaseResponse<TaskInfoData>>


    @POST("notebook/vol/story/mix/story/{id}")
    fun mixStory(
        @Path("id") id: String
    ):Call<BaseResponse<String>>

    /**
     * Overloads the map-based updateStory below by parameter types; this one is multipart, where
     * taskId and tableName are always sent and a null prompt or file is left out.
     */
    @Multipart
    @POST("notebook/vol/story/update")
    fun updateStory(
        @Part("taskId") taskId: RequestBody,
        @Part("prompt") prompt: RequestBody?,
        @Part("tableName") tableName: RequestBody,
        @Part file: MultipartBody.Part?
    ):Call<BaseResponse<Any>>

    @POST("notebook/vol/story/update/story")
    fun updateStory(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    /**
     * Deletes through POST rather than DELETE, with the id string placed in the {ids} segment as
     * given.
     */
    @POST("notebook/vol/story/del/section/{ids}")
    fun deleteStory(
        @Path("ids") taskId: String
    ):Call<BaseResponse<Any>>

    /**
     * Posts to the same path as createStorySection with the same parameter type, so on the wire
     * the two calls differ only in the map the caller builds.
     */
    @POST("notebook/vol/story/create/section")
    fun updateStorySection(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    @POST("notebook/resourceCollection")
    fun createResourceCollection(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<String>>

    @GET("notebook/resourceCollection/list")
    fun getResourceCollectionList(): Call<BaseResponse<List<ResourceData.DataResult>>>

    @GET("notebook/resourceCollection/chile/list")
    fun getResourceCollectionChildList(
        @Query("id") id:String
    ): Call<BaseResponse<List<ResourceData.DataResult>>>

    @DELETE("notebook/resourceCollection/{ids}")
    fun deleteResourceCollection(
        @Path("ids") id: String
    ):Call<BaseResponse<Any>>


    @PUT("app/resourceUser/like")
    fun userLike(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<Any>>


    /**
     * Each map entry becomes one query parameter through toString(); Retrofit throws while
     * building the request if a value is null, so null entries must be left out of the map.
     */
    @GET("notebook/vol/image/info/list/v2")
    fun queryWorkList(
        @QueryMap map: Map<String, Any?>
    ): Call<BaseResponse<List<WorkListData>>>

    @DELETE("notebook/ocr/ai_image/{ids}")
    fun deleteAiGeneratedImages(
        @Path("ids") id: String
    ):Call<BaseResponse<Any>>

    @GET("platform/oss/product/cate/list/V2")
    fun getResourceList(
    ): Call<BaseResponse<ResourceData>>


    /**
     * Returns the same ResourceData type as getResourceList, narrowed by categoryIds and version,
     * which are both required query strings.
     */
    @GET("platform/oss/product/cate/resource/list")
    fun getResource(@Query("categoryIds") id: String,@Query("version") version: String): Call<BaseResponse<ResourceData>>

    /**
     * 用户点赞资源
     */
    @GET("app/resourceUser/list")
    fun loadResourceUserList(
    ): Call<BaseResponse<List<ResourceLike>>>

    @GET("user/balance/record/list")
    fun getPointList(): Call<BaseResponse<BalanceData>>

    /**
     * 获取第三方登录地址
     */
    @GET("user/zfb/url")
    fun getAlipayLoginUrl(@Header("productId") productId: String,@Query("productId") id: String): Call<BaseResponse<String>>


    /**
     * The payload is typed Any, so callers can act only on the BaseResponse envelope here, not on
     * a typed result.
     */
    @POST("notebook/refresh/newCheckWord")
    fun checkWord(
        @Body map: Map<String, Any?>
    ):Call<BaseResponse<Any>>

    @GET("app/recharge/list")
    fun queryWalletGoodsList(): Call<BaseResponse<BuyPointsResult>>

    /**
     * Like queryWalletGoodsList, takes no arguments and decodes a single object, here a
     * MemberPlan, not a list.
     */
    @GET("platform/memberPlans/list/v")
    fun getMemberPlansList(): Call<BaseResponse<MemberPlan>>


    /**
     * 发送短信验证码
     */
    @POST("user/sendMsgCode")
    fun sendMsgCode(
        @Body request: Map<String, Any?>
    ): Call<BaseResponse<Any>>


    /**
     * 获取配置信息
     */
    @GET("app/config/tab")
    fun getConfig(): Call<BaseResponse<AppConfig>>


    /**
     * 获取配置信息
     */
    @GET("app/config/pay")
    fun getPayConfig(): Call<BaseResponse<JsonObject>>

    /**
     * 获取配置信息
     */
    @GET("app/config/free")
    fun getConfigFree(): Call<BaseResponse<JsonObject>>

    /**
     * 创建用户设备ID
     */
    @POST("user/deviceInfo")
    fun getDeviceFreeTimes(): Call<BaseResponse<String>>


    /**
     * 反馈
     */

    @POST("user/reportInfo/add")
    fun feedBackAdd(@Body map: Map<String, Any?>): Call<BaseResponse<Any>>

    /**
     * /pay/payOrder/zfb/payOrder
     */
    @GET("pay/payOrder/zfb/payOrder")
    fun getAlipayPayOrderInfo(@Query("outOrderId") orderId: String): Call<BaseResponse<AliPayResult>>

    /**
     * 微信创建订单
     */
    @GET("pay/payOrder/wx/payOrder")
    fun getWechatPayOrderInfo(@Query("outOrderId") orderId: String): Call<BaseResponse<WxPayResult>>

    /**
     * 创建支付订单
     */
    @POST("pay/payOrder/creat")
    fun createPayOrder(@Body request: Map<String, Any?>): Call<BaseResponse<CreateOrder>>

    /**
     * 停止续订
     */
    @POST("pay/payOrder/edit/ali_agreement")
    fun unsubscribe(): Call<BaseResponse<Any>>

    /**
     * 注销
     */
    @POST("user/log/out")
    fun deactivateAccount(): Call<BaseResponse<Any>>

    /**
     * 激活事件埋点
     */
    @POST("user/hw/app/activate")
    fun appActivate(): Call<BaseResponse<Any>>

    /**
     * 唤醒事件埋点
     */
    @POST("user/hw/app/awaken")
    fun appAwaken(): Call<BaseResponse<Any>>

    /**
     * 外部事件跟踪
     */
    @POST("user/hw/app/track/activate")
    fun appTrackActivate(): Call<BaseResponse<Any>>
}
