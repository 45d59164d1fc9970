/*
 * WeChat payment outcome; isSuccess holds only for WXState.SUCCESS.
 */
package com.dortato.common.wxapi

/**
 * 微信支付结果
 */
data class WXPayResult(
    val state: WXState,
    val errCode: Int = 0,
    val errMsg: String? = null
) {
    val isSuccess get() = state == WXState.SUCCESS
}
