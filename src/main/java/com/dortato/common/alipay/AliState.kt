package com.dortato.common.alipay

/**
 * AliState
 *
 * 支付宝 SDK 回调结果的抽象状态。
 */
enum class AliState {
    /**
     * Declaration order is ordinal order, so reordering changes ordinal() and compareTo().
     */
    SUCCESS,
    CANCEL,
    PROCESSING,
    ERROR
}
