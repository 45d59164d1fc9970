/*
 * Lays caller content in a full-size Box and draws a loading overlay above it while the handler
 * state's show flag is set. onNavigate and onBack go to rememberUiEffectHandler.
 */
package com.dortato.composecommon.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dortato.composecommon.mvvm.BaseViewModel

/**
 * 通用页面基类。通过 rememberUiEffectHandler 处理 [viewModel] 的 UI 效果，可选套主题。
 * 内容由调用方完全接管。loading 显示时 loading 浮层叠在内容之上。
 * 路由：[onNavigate] 导航回调。
 * 返回：[onBack] 返回回调。
 */
@Composable
fun BaseScreen(
    viewModel: BaseViewModel,
    modifier: Modifier = Modifier,
    onNavigate: (String) -> Unit = {},
    onBack: () -> Unit = {},
    applyTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val state = rememberUiEffectHandler(viewModel, onNavigate, onBack)

    ThemeWrapper(applyTheme) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            content()
            // Placed after content so the Box stacks it on top.
            if (state.show) LoadingOverlay(state.text)
        }
    }
}
