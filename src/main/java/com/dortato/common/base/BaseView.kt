package com.dortato.common.base

import android.content.Context

/**
 * What a presenter may ask of its screen.
 */
interface BaseView {
    fun showLoading(message: String = "加载中...")

    fun dismissLoading()

    fun getContext(): Context

    fun showToast(msg: String)
}
