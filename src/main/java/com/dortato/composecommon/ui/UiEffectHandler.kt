/*
 * Collects a ViewModel's one-off UI effects inside a composable, forwarding toasts to ToastUtils
 * and navigation to the caller's callbacks. Loading flag and text live in remembered state and
 * come back as a GlobalLoadingState on each recomposition. A helper also applies AppTheme only
 * when asked.
 */
package com.dortato.composecommon.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.mvvm.UiEffect
import com.dortato.composecommon.theme.AppTheme

/**
 * UI 副作用处理扩展
 *
 * 统一监听 ViewModel 的副作用流（Toast、Loading、Navigation），
 * 返回 Loading 状态供 UI 使用。
 *
 * 支持的副作用：
 * - ShowToast：通过 ToastUtils 展示提示
 * - ShowLoading / HideLoading：全局加载指示器
 * - Navigate：页面跳转
 * - NavigateBack：返回上一页
 */
@Composable
fun rememberUiEffectHandler(
    viewModel: BaseViewModel,
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
): GlobalLoadingState {
    // Remembered so the values survive recomposition, and each write recomposes the caller with
    // the new loading state.
    var loading by remember { mutableStateOf(false) }
    var loadingText by remember { mutableStateOf("加载中") }

    // Keyed on viewModel, so collection restarts for a different ViewModel and is cancelled when
    // this composable leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.uiEffect.collect { effect ->
            when (effect) {
                is UiEffect.ShowToast -> {
                    ToastUtils.show(effect.message)
                }

                is UiEffect.ShowLoading -> {
                    // 全局加载指示器
                    loadingText = effect.message
                    loading = true
                }

                UiEffect.HideLoading -> {
                    // Only the flag is cleared; the last text stays until the next ShowLoading
                    // replaces it.
                    loading = false
                }

                is UiEffect.Navigate -> {
                    onNavigate(effect.route)
                }

                UiEffect.NavigateBack -> {
                    onBack()
                }
            }
        }
    }

    // A fresh snapshot is built from the current state on every recomposition.
    return GlobalLoadingState(show = loading, text = loadingText)
}

/**
 * 根据 [apply] 决定是否用 AppTheme 包裹内容。
 */
@Composable
fun ThemeWrapper(apply: Boolean, content: @Composable () -> Unit) {
    if (apply) AppTheme { content() } else content()
}
