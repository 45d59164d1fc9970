/*
 * Wraps Alipay payment and authorization as suspend functions that return AliPayResult or
 * AliAuthResult. pay and sdkAuth run the SDK's blocking task on Dispatchers.IO and map the
 * returned string map to an AliState. openAuth suspends until OpenAuthTask's callback fires and
 * then parses the returned Bundle. auth picks a route based on how AlipayAuthInfo classifies the
 * string. openAuthScheme is shared mutable state that is read at each openAuth call, so set it
 * before authorization starts.
 */
package com.dortato.common.alipay

import android.app.Activity
import android.os.Bundle

import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.OpenAuthTask
import com.alipay.sdk.app.PayTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume

/**
 * 支付宝支付/授权薄封装。
 *
 * 授权信息按类型分别走 OpenAuthTask 或 SDK AuthTask。
 */
object AliPayManager {

    /**
     * 支付宝移动应用唤起授权所要走的 scheme（OpenAuthTask 的 appScheme 参数）。
     *
     * 为空时 OpenAuth 授权直接返回错误。
     * 可在应用初始化时设置：`AliPayManager.openAuthScheme = "xxx"`，默认取包名。
     */
    var openAuthScheme: String = "com.mimerio.adapp"

    /** 发起支付宝支付，[orderInfo] 为服务端下发的 orderString（已签名）。 */
    suspend fun pay(activity: Activity, orderInfo: String): AliPayResult {
        // A blank order is rejected without calling the SDK, and resultStatus is left empty.
        if (orderInfo.isBlank()) return AliPayResult(AliState.ERROR, resultStatus = "", memo = "支付订单信息为空")
        // payV2 blocks until Alipay returns, so it runs on Dispatchers.IO rather than the caller's
        // thread.
        val resultMap = withContext(Dispatchers.IO) {
            @Suppress("DEPRECATION")
            PayTask(activity).payV2(orderInfo, true)
        }
        return parsePayResult(resultMap)
    }

    /**
     * 发起支付宝授权。
     * - OpenAuth `authStr`：走 OpenAuthTask；
     * - SDK 授权信息：走 AuthTask。
     */
    suspend fun auth(activity: Activity, authInfo: String): AliAuthResult {
        if (authInfo.isBlank()) return AliAuthResult(AliState.ERROR, resultStatus = "", memo = "授权信息为空")
        return when {
            // Order matters: a string that looks like an OpenAuth candidate but fails the stricter
            // isOpenAuthInfo check is rejected here and never falls through to the SDK auth route.
            AlipayAuthInfo.isOpenAuthCandidate(authInfo) -> {
                if (!AlipayAuthInfo.isOpenAuthInfo(authInfo)) {
                    AliAuthResult(AliState.ERROR, resultStatus = "", memo = "无法识别的授权信息")
                } else {
                    openAuth(activity, authInfo)
                }
            }
            // Strings that match neither auth form end as ERROR; if they parse as a pay order,
            // memo tells the caller to use pay instead.
            AlipayAuthInfo.isSdkAuthInfo(authInfo) -> sdkAuth(activity, authInfo)
            else -> AliAuthResult(
                AliState.ERROR,
                resultStatus = "",
                memo = if (AlipayAuthInfo.isPayOrderInfo(authInfo)) "请使用支付功能" else "无法识别的授权信息",
            )
        }
    }

    /** SDK 授权：在 IO 线程调用 AuthTask。 */
    private suspend fun sdkAuth(activity: Activity, authInfo: String): AliAuthResult {
        val resultMap = withContext(Dispatchers.IO) {
            val authTask = AuthTask(activity)
            authTask.authV2(authInfo, true)
        }
        return parseAuthResult(resultMap)
    }

    /** 移动应用唤起授权（authStr）：通过 OpenAuthTask 唤起支付宝，回调后解析授权信息。 */
    private suspend fun openAuth(activity: Activity, authStr: String): AliAuthResult {
        // Bridges the callback-based OpenAuthTask into a suspend call; the coroutine resumes at
        // most once, either with the configuration error below or from onResult.
        return suspendCancellableCoroutine { cont ->
            val scheme = openAuthScheme
            // The scheme is captured when the call starts, so a later change does not affect an
            // authorization already in progress; a blank scheme returns ERROR without launching
            // Alipay.
            if (scheme.isBlank()) {
                cont.resume(AliAuthResult(AliState.ERROR, resultStatus = "", memo = "未配置 openAuthScheme"))
                return@suspendCancellableCoroutine
            }
            // The auth string is handed to OpenAuthTask under the url key for the AccountAuth
            // business type.
            val bizParams = hashMapOf("url" to authStr)
            val task = OpenAuthTask(activity)
            task.execute(scheme, OpenAuthTask.BizType.AccountAuth, bizParams, object : OpenAuthTask.Callback {
                override fun onResult(resultCode: Int, memo: String?, returnBundle: Bundle?) {
                    // A callback that arrives after the coroutine is cancelled is dropped rather
                    // than resumed.
                    if (!cont.isActive) return
                    cont.resume(parseOpenAuthResult(resultCode, memo, returnBundle))
                }
            }, true)
        }
    }

    private fun parsePayResult(resultMap: Map<String, String>?): AliPayResult {
        // A null map or a missing resultStatus gives an empty status, which falls through to ERROR
        // below.
        val status = resultMap?.get("resultStatus").orEmpty()
        val memo = resultMap?.get("memo")
        val result = resultMap?.get("result")
        // Example: resultStatus 6004 with a memo gives AliPayResult(PROCESSING, "6004", memo,
        // result).
        val state = when (status) {
            "9000" -> AliState.SUCCESS
            "8000" -> AliState.PROCESSING
            "6004" -> AliState.PROCESSING
            "6001" -> AliState.CANCEL
            else   -> AliState.ERROR
        }
        return AliPayResult(state, status, memo, result)
    }

    private fun parseAuthResult(resultMap: Map<String, String>?): AliAuthResult {
        val status = resultMap?.get("resultStatus").orEmpty()
        val memo = resultMap?.get("memo")
        val authCode = AlipayAuthInfo.extractAuthCode(resultMap)
        val result = resultMap?.get("result")
        // result_code is read from the SDK's result string and is kept even when the state is not
        // SUCCESS.
        val resultCode = AlipayAuthInfo.extractQueryParameter(result, "result_code")
        val state = when {
            // SUCCESS needs both the SDK success check and a non-empty auth code; otherwise the
            // status codes below decide, and anything unmatched becomes ERROR.
            AlipayAuthInfo.isSdkAuthSuccess(resultMap) && !authCode.isNullOrEmpty() -> AliState.SUCCESS
            status == "6001" -> AliState.CANCEL
            status == "8000" || status == "6004" -> AliState.PROCESSING
            else -> AliState.ERROR
        }
        return AliAuthResult(state, status, authCode, resultCode, memo)
    }

    internal fun parseOpenAuthResult(resultCode: Int, memo: String?, bundle: Bundle?): AliAuthResult {
        // Unlike parseAuthResult, this path never produces CANCEL or PROCESSING: every code except
        // 9000 becomes ERROR, with the code as resultStatus.
        if (resultCode != 9000) {
            return AliAuthResult(AliState.ERROR, resultStatus = resultCode.toString(), memo = memo)
        }

        val authCode = extractOpenAuthCode(bundle)
        // Even with 9000, a missing or empty auth code gives ERROR, and a fallback memo is used
        // only when the SDK sent none.
        return if (authCode.isNullOrEmpty()) {
            AliAuthResult(AliState.ERROR, resultStatus = resultCode.toString(), memo = memo ?: "授权失败")
        } else {
            AliAuthResult(
                AliState.SUCCESS,
                resultStatus = resultCode.toString(),
                authCode = authCode,
                resultCode = "200",
                memo = memo,
            )
        }
    }

    private fun extractOpenAuthCode(bundle: Bundle?): String? {
        if (bundle == null) return null

        // Lookup order is auth_code, then authCode; each is trimmed, blanks are skipped, and the
        // first non-blank value is returned.
        bundle.getString("auth_code")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        bundle.getString("authCode")
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        // As a fallback, every String value is scanned for an auth_code query parameter and the
        // first match is returned untrimmed; an empty match is still turned into ERROR by the
        // caller.
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            if (value is String) {
                val authCode = AlipayAuthInfo.extractQueryParameter(value, "auth_code")
                if (authCode != null) {
                    return authCode
                }
            }
        }
        return null
    }

}
