package com.dortato.common.wxapi

/**
 * Outcome of a WeChat login, share or payment.
 */
enum class WXState {
    SUCCESS,
    CANCEL,
    ERROR
}
