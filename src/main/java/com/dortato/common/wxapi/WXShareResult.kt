/*
 * WeChat share outcome; isSuccess holds only for WXState.SUCCESS.
 */
package com.dortato.common.wxapi

/**
 * 微信分享结果
 */
data class WXShareResult(
    val state: WXState,
    val errCode: Int = 0,
    val errMsg: String? = null
) {
    val isSuccess get() = state == WXState.SUCCESS
}
