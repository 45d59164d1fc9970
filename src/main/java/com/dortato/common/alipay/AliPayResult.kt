/*
 * Holds one parsed Alipay payment outcome; isSuccess is true only for SUCCESS.
 */
package com.dortato.common.alipay

data class AliPayResult(
    val state: AliState,
    val resultStatus: String,
    val memo: String? = null,
    val result: String? = null
) {
    val isSuccess: Boolean get() = state == AliState.SUCCESS
}
