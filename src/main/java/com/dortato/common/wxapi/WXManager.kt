/*
 * Wraps the WeChat open SDK so that login, payment and sharing can be awaited as suspend calls.
 * init creates and registers one IWXAPI, and every request reuses it. Each request checks that
 * API, stores its continuation in one field per kind, and sends a request to WeChat. The SDK's
 * response must then be passed to the matching dispatch method, which clears the field and resumes
 * the waiting caller. Only one request of each kind waits at a time, because starting another
 * cancels the earlier one.
 */
package com.dortato.common.wxapi

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

/**
 * 微信登录、支付与分享。
 */
object WXManager {

    /** 缩略图压缩后的大小上限（32KB） */
    private const val THUMB_MAX_BYTES = 32 * 1024

    /**
     * Null until init is called; every request returns an ERROR result while it is null.
     */
    private var api: IWXAPI? = null
    private var _appId: String = ""
    /** 当前登录中的 continuation，收到回调时恢复 */
    internal var loginContinuation: CancellableContinuation<WXLoginResult>? = null
    /** 当前支付中的 continuation，收到回调时恢复 */
    internal var payContinuation: CancellableContinuation<WXPayResult>? = null
    /** 当前分享中的 continuation，收到回调时恢复 */
    internal var shareContinuation: CancellableContinuation<WXShareResult>? = null

    fun init(context: Context, appId: String) {
        // Only the first call takes effect; a later call with another appId keeps the first app id
        // and API.
        if (api != null) return
        _appId = appId
        // Uses the application context, and registers the app id with WeChat right after the API
        // is created.
        api = WXAPIFactory.createWXAPI(context.applicationContext, appId, true).also { it.registerApp(appId) }
    }

    fun getApi(): IWXAPI? = api

    fun getAppId(): String = _appId

    /**
     * Returns false when init has not been called, as well as when WeChat is not installed.
     */
    fun isWXAppInstalled(): Boolean = api?.isWXAppInstalled == true

    /**
     * 微信登录。返回授权 [WXLoginResult.code]。
     * 需已调用 [init]。
     */
    suspend fun login(state: String = "wechat_sdk_login"): WXLoginResult = suspendCancellableCoroutine { cont ->
        val currentApi = api
        if (currentApi == null) {
            cont.resume(WXLoginResult(WXState.ERROR, errMsg = "微信未初始化，请先调用 WXManager.init"))
            return@suspendCancellableCoroutine
        }
        if (!currentApi.isWXAppInstalled) {
            cont.resume(WXLoginResult(WXState.ERROR, errMsg = "未安装微信"))
            return@suspendCancellableCoroutine
        }
        // A still-waiting earlier login is cancelled, so its caller gets a CancellationException
        // and only this newest request receives the next login response.
        loginContinuation?.let { if (it.isActive) it.cancel() }
        loginContinuation = cont
        // Clears the field on cancellation only if it still holds this continuation, so a newer
        // request stored after it is not wiped out.
        cont.invokeOnCancellation { if (loginContinuation == cont) loginContinuation = null }
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        currentApi.sendReq(req)
    }

    /**
     * 微信支付。
     * @param paramsJson 支付参数 JSON（需含 partnerid、prepayid、noncestr、timestamp、sign，package 可选）
     * 需已调用 [init]。
     */
    suspend fun pay(paramsJson: String): WXPayResult {
        // Parameters are checked before suspending, so bad or incomplete JSON yields an ERROR
        // result without touching the API or payContinuation.
        val params = try {
            parsePayParams(paramsJson)
        } catch (e: IllegalArgumentException) {
            // The messages thrown by parsePayParams become errMsg; the fallback text covers a null
            // message.
            return WXPayResult(WXState.ERROR, errMsg = e.message ?: "支付参数错误")
        }
        return suspendCancellableCoroutine { cont ->
            val currentApi = api
            if (currentApi == null) {
                cont.resume(WXPayResult(WXState.ERROR, errMsg = "微信未初始化，请先调用 WXManager.init"))
                return@suspendCancellableCoroutine
            }
            if (!currentApi.isWXAppInstalled) {
                cont.resume(WXPayResult(WXState.ERROR, errMsg = "未安装微信"))
                return@suspendCancellableCoroutine
            }
            payContinuation?.let { if (it.isActive) it.cancel() }
            payContinuation = cont
            cont.invokeOnCancellation { if (payContinuation == cont) payContinuation = null }
            val req = PayReq().apply {
                // The app id always comes from init, not from the payment JSON.
                appId = _appId
                partnerId = params.partnerId
                prepayId = params.prepayId
                packageValue = params.packageValue
                nonceStr = params.nonceStr
                timeStamp = params.timeStamp
                sign = params.sign
            }
            currentApi.sendReq(req)
        }
    }

    /**
     * 分享文本到微信。
     * 需已调用 [init]。
     */
    suspend fun shareText(text: String, scene: WXShareScene = WXShareScene.SESSION): WXShareResult {
        // The same text also serves as the message description.
        val textObj = WXTextObject().apply { this.text = text }
        val msg = WXMediaMessage(textObj).apply {
            description = text
        }
        return sendShareReq(msg, scene, "text")
    }

    /**
     * 分享网页到微信。
     * @param url 网页链接
     * @param title 标题
     * @param description 描述
     * @param thumb 缩略图 Bitmap，可选；会压缩到 32KB 以内
     */
    suspend fun shareWebpage(
        url: String,
        title: String = "",
        description: String = "",
        thumb: Bitmap? = null,
        scene: WXShareScene = WXShareScene.SESSION
    ): WXShareResult {
        if (url.isBlank()) return WXShareResult(WXState.ERROR, errMsg = "分享链接为空")
        val webpage = WXWebpageObject().apply { webpageUrl = url }
        val msg = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
            // When thumb is null, no thumbData is set.
            thumb?.let { this.thumbData = compressThumb(it) }
        }
        return sendShareReq(msg, scene, "webpage")
    }

    /**
     * 分享图片到微信。
     * @param image 大图
     * @param thumb 缩略图，可选；不传则用 image 压缩生成
     */
    suspend fun shareImage(
        image: Bitmap,
        thumb: Bitmap? = null,
        scene: WXShareScene = WXShareScene.SESSION
    ): WXShareResult {
        val imgObj = WXImageObject(image)
        val msg = WXMediaMessage().apply {
            mediaObject = imgObj
            // Falls back to compressing the full image when no separate thumb is given.
            thumbData = compressThumb(thumb ?: image)
        }
        return sendShareReq(msg, scene, "img")
    }

    private suspend fun sendShareReq(
        msg: WXMediaMessage,
        scene: WXShareScene,
        typePrefix: String
    ): WXShareResult = suspendCancellableCoroutine { cont ->
        val currentApi = api
        if (currentApi == null) {
            cont.resume(WXShareResult(WXState.ERROR, errMsg = "微信未初始化，请先调用 WXManager.init"))
            return@suspendCancellableCoroutine
        }
        if (!currentApi.isWXAppInstalled) {
            cont.resume(WXShareResult(WXState.ERROR, errMsg = "未安装微信"))
            return@suspendCancellableCoroutine
        }
        shareContinuation?.let { if (it.isActive) it.cancel() }
        shareContinuation = cont
        cont.invokeOnCancellation { if (shareContinuation == cont) shareContinuation = null }
        val req = SendMessageToWX.Req().apply {
            // The transaction is the type prefix plus the current time in milliseconds, so an
            // image share gets "img" followed by that number.
            transaction = "${typePrefix}${System.currentTimeMillis()}"
            message = msg
            // Maps this library's scene enum onto the SDK's integer scene constants.
            this.scene = when (scene) {
                WXShareScene.SESSION -> SendMessageToWX.Req.WXSceneSession
                WXShareScene.TIMELINE -> SendMessageToWX.Req.WXSceneTimeline
                WXShareScene.FAVORITE -> SendMessageToWX.Req.WXSceneFavorite
            }
        }
        currentApi.sendReq(req)
    }

    private fun compressThumb(source: Bitmap): ByteArray {
        // Always scales to 150x150, whatever the source's aspect ratio.
        val scale = Bitmap.createScaledBitmap(source, 150, 150, true)
        var quality = 100
        val stream = ByteArrayOutputStream()
        scale.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        // Quality steps down by 10 from 100, never below 10. For example, if quality 100 gives
        // 40KB and 90 gives 30KB, the quality-90 bytes are returned. If quality 10 still exceeds
        // 32KB, those bytes are returned as they are.
        while (stream.size() > THUMB_MAX_BYTES && quality > 10) {
            stream.reset()
            quality -= 10
            scale.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
        // createScaledBitmap can return the source itself when it is already 150x150. Only a new
        // copy is recycled, so the caller's bitmap stays usable.
        if (scale != source) scale.recycle()
        return stream.toByteArray()
    }

    /** 解析微信支付参数 JSON（支持 partnerid/partnerId 等字段名） */
    private fun parsePayParams(paramsJson: String): WXPayParams {
        // Each message thrown here ends up as errMsg in the ERROR result that pay returns.
        if (paramsJson.isBlank()) throw IllegalArgumentException("支付参数为空")
        val json = try {
            JSONObject(paramsJson)
        } catch (e: JSONException) {
            throw IllegalArgumentException("支付参数 JSON 解析失败：${e.message}", e)
        }
        // Each field takes the first non-empty value among its aliases; for example,
        // {"partnerid":"","partnerId":"12"} gives "12".
        val partnerId = pickPayParam(json, "partnerid", "partnerId").ifEmpty {
            throw IllegalArgumentException("支付参数缺少 partnerid")
        }
        val prepayId = pickPayParam(json, "prepayid", "prepayId", "wxPrepayId").ifEmpty {
            throw IllegalArgumentException("支付参数缺少 prepayid")
        }
        val nonceStr = pickPayParam(json, "noncestr", "nonceStr").ifEmpty {
            throw IllegalArgumentException("支付参数缺少 noncestr")
        }
        val timeStamp = pickPayParam(json, "timestamp", "timeStamp").ifEmpty {
            throw IllegalArgumentException("支付参数缺少 timestamp")
        }
        val sign = pickPayParam(json, "sign").ifEmpty {
            throw IllegalArgumentException("支付参数缺少 sign")
        }
        // package is the only optional field, and it defaults to "Sign=WXPay" when every alias is
        // missing or empty.
        val packageValue = pickPayParam(json, "package", "packageValue", "packagestr").ifEmpty {
            "Sign=WXPay"
        }
        return WXPayParams(
            partnerId = partnerId,
            prepayId = prepayId,
            nonceStr = nonceStr,
            timeStamp = timeStamp,
            sign = sign,
            packageValue = packageValue
        )
    }

    private fun pickPayParam(json: JSONObject, vararg names: String): String {
        for (name in names) {
            // optString turns the value into a string, so a numeric timestamp such as 123 becomes
            // "123". A missing key gives the empty default.
            val v = json.optString(name, "")
            if (v.isNotEmpty()) return v
        }
        return ""
    }

    /**
     * 收到授权回调时调用，将结果交给 [login] 的协程。
     * 仅模块内调用，外部直接调用 login 即可。
     */
    internal fun dispatchLoginResp(resp: SendAuth.Resp) {
        // A response that arrives with no waiting login is dropped.
        val c = loginContinuation ?: return
        // The field is cleared before resuming, so the same continuation is not resumed a second
        // time by a repeated response.
        loginContinuation = null
        // A continuation that was already cancelled is not resumed; the response is discarded.
        if (!c.isActive) return
        val result = when (resp.errCode) {
            // Only a success carries the authorization code, and a cancel or error carries the
            // SDK's errStr instead.
            BaseResp.ErrCode.ERR_OK -> WXLoginResult(WXState.SUCCESS, code = resp.code, errCode = resp.errCode)
            BaseResp.ErrCode.ERR_USER_CANCEL -> WXLoginResult(WXState.CANCEL, errCode = resp.errCode, errMsg = resp.errStr)
            else -> WXLoginResult(WXState.ERROR, errCode = resp.errCode, errMsg = resp.errStr)
        }
        c.resume(result)
    }

    /**
     * 收到分享回调时调用，将结果交给 [shareText]/[shareWebpage]/[shareImage] 的协程。
     * 仅模块内调用，外部直接调用 shareXxx 即可。
     */
    internal fun dispatchShareResp(resp: BaseResp) {
        // Follows the same order as dispatchLoginResp: take the continuation, clear it, check
        // isActive, then resume. A success here carries no code.
        val c = shareContinuation ?: return
        shareContinuation = null
        if (!c.isActive) return
        val result = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> WXShareResult(WXState.SUCCESS, errCode = resp.errCode)
            BaseResp.ErrCode.ERR_USER_CANCEL -> WXShareResult(WXState.CANCEL, errCode = resp.errCode, errMsg = resp.errStr)
            else -> WXShareResult(WXState.ERROR, errCode = resp.errCode, errMsg = resp.errStr)
        }
        c.resume(result)
    }

    /**
     * 收到支付回调时调用，将结果交给 [pay] 的协程。
     * 仅模块内调用，外部直接调用 [pay] 即可。
     */
    internal fun dispatchPayResp(resp: BaseResp) {
        // Follows the same take, clear, check and resume order as the other dispatch methods, so a
        // late payment response after cancellation is ignored.
        val c = payContinuation ?: return
        payContinuation = null
        if (!c.isActive) return
        val result = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> WXPayResult(WXState.SUCCESS, errCode = resp.errCode)
            BaseResp.ErrCode.ERR_USER_CANCEL -> WXPayResult(WXState.CANCEL, errCode = resp.errCode, errMsg = resp.errStr)
            else -> WXPayResult(WXState.ERROR, errCode = resp.errCode, errMsg = resp.errStr)
        }
        c.resume(result)
    }
}
