/*
 * Holds one Alipay authorization outcome; isSuccess is true only for the SUCCESS state.
 */
package com.dortato.common.alipay

data class AliAuthResult(
    val state: AliState,
    val resultStatus: String,
    val authCode: String? = null,
    val resultCode: String? = null,
    val memo: String? = null,
) {
    val isSuccess: Boolean get() = state == AliState.SUCCESS
}
