/*
 * Suspending wrapper that calls the login view model's pay-config load.
 */
package com.dortato.generatedcomics.activity

import com.dortato.generatedcomics.viewmodel.LoginViewModel

/**
 * 预拉支付配置。
 */
internal suspend fun loadPayConfigOnLogin(viewModel: LoginViewModel) {
    viewModel.loadPayConfig()
}
