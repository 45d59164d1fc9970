/*
 * Classifies Alipay SDK auth and pay strings by keyword checks on a lowercased copy, and pulls
 * single parameters out of callback results. Every classifier first goes through normalize, so
 * null, empty or blank input returns false and the keyword match ignores case. isOpenAuthInfo,
 * isSdkAuthSuccess and extractAuthCode all use extractQueryParameter to read one key from an
 * ampersand-separated query.
 */
package com.dortato.common.alipay

import java.net.URLDecoder

/**
 * 支付宝 SDK 登录 / 支付回调结果分类工具。
 *
 * 通过 authInfo / payInfo 中的关键字判断类型，并解析回调结果中的参数。
 */
object AlipayAuthInfo {

    private fun trimToNull(value: String?): String? {
        val trimmed = value?.trim()
        return if (trimmed.isNullOrEmpty()) null else trimmed
    }

    private fun normalize(value: String?): String? = trimToNull(value)?.lowercase()

    fun isOpenAuthInfo(authInfo: String?): Boolean {
        // Because the string is already lowercased here, the app_id lookup below matches the key
        // in any casing.
        val normalized = normalize(authInfo) ?: return false
        return normalized.contains("auth_type=pure_oauth_sdk") &&
            normalized.contains("scope=auth_user") &&
            extractQueryParameter(normalized, "app_id") != null
    }

    /**
     * Looser than isOpenAuthInfo: either marker alone is enough, and no app_id is required.
     */
    fun isOpenAuthCandidate(authInfo: String?): Boolean {
        val normalized = normalize(authInfo) ?: return false
        return normalized.contains("auth_type=pure_oauth_sdk") ||
            normalized.contains("scope=auth_user")
    }

    fun isSdkAuthInfo(authInfo: String?): Boolean {
        val normalized = normalize(authInfo) ?: return false
        return normalized.contains("auth_type=authaccount") ||
            normalized.contains("scope=kuaijie")
    }

    fun isPayOrderInfo(authInfo: String?): Boolean {
        val normalized = normalize(authInfo) ?: return false
        return normalized.contains("alipay.trade.app.pay") ||
            normalized.contains("method=alipay.trade")
    }

    /**
     * Both checks must hold: resultStatus exactly "9000" and result_code inside the result string
     * exactly "200". A missing map entry gives an empty or null value and fails.
     */
    fun isSdkAuthSuccess(result: Map<String, String>?): Boolean {
        if (result == null) return false
        val resultStatus = result["resultStatus"].orEmpty()
        val resultCode = extractQueryParameter(result["result"], "result_code")
        return resultStatus == "9000" &&
            resultCode == "200"
    }

    fun extractAuthCode(result: Map<String, String>?): String? =
        extractQueryParameter(result?.get("result"), "auth_code")

    fun extractQueryParameter(source: String?, key: String): String? {
        if (source.isNullOrEmpty()) return null

        // Only the text after the first '?' is searched, so a full URL and a bare query both work.
        // For example, "x?a=1&auth_code=ab%20c" with key auth_code returns "ab c".
        val query = if (source.contains('?')) source.substringAfter('?') else source
        query.split("&").forEach { pair ->
            val separatorIndex = pair.indexOf('=')
            // Pairs without '=' or with an empty key are skipped. The first pair whose key matches
            // exactly, case-sensitive, returns, and later duplicates are ignored.
            if (separatorIndex <= 0) return@forEach

            val currentKey = pair.substring(0, separatorIndex)
            if (currentKey != key) return@forEach

            val currentValue = pair.substring(separatorIndex + 1)
            // Surrounding spaces and double quotes are stripped before decoding. If decoding
            // throws, the stripped raw value is returned instead.
            return runCatching {
                URLDecoder.decode(currentValue.trim().trim('"'), "UTF-8")
            }.getOrElse {
                currentValue.trim().trim('"')
            }
        }

        return null
    }
}
