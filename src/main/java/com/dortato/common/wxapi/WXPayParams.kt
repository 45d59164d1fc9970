package com.dortato.common.wxapi

/**
 * The fields of a WeChat pay request, read from the server's order.
 */
data class WXPayParams(
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String,
    val packageValue: String
)
