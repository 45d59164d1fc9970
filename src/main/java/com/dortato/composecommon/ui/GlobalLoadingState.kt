package com.dortato.composecommon.ui

/**
 * 全局 Loading 状态数据。
 *
 * @param show 是否展示全局 Loading
 * @param text Loading 提示文案
 */
data class GlobalLoadingState(val show: Boolean, val text: String)
