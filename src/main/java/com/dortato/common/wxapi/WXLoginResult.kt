/*
 * Holds the result of a WeChat login; isSuccess is true only for SUCCESS.
 */
package com.dortato.common.wxapi

/**
 * 微信登录结果
 * [code] 授权 code，成功时返回
 */
data class WXLoginResult(
    val state: WXState,
    val code: String? = null,
    val errCode: Int = 0,
    val errMsg: String? = null
) {
    val isSuccess get() = state == WXState.SUCCESS
}
