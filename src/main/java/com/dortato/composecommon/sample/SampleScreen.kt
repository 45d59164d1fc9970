/*
 * Lays out the sample page from a SampleViewModel, handing its collected content to StateContent,
 * whose success branch shows the loaded string and two debounced buttons. The view model's init
 * already calls loadPage, so content starts as Loading and turns to Success after one second.
 * Retry and the reload button call loadPage again, which first resets content to Loading.
 */
package com.dortato.composecommon.sample

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.theme.AppTheme
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.StateContent
import com.dortato.composecommon.ui.rememberDebouncedClick

/**
 * Screen 层：只做布局和 ViewModel 绑定。
 *
 * 注意：Screen 不创建 VM，而是接收外部注入，便于复用和测试。
 * Sample 用 viewModel() 默认注入，真实项目里通常在 Navigation 层注入。
 */
@Composable
fun SampleScreen(viewModel: SampleViewModel = viewModel()) {
    BaseScreen(viewModel = viewModel) {
        // collectAsStateWithLifecycle only collects while the lifecycle is at least started.
        val content by viewModel.content.collectAsStateWithLifecycle()

        // 状态分发：Loading/Error/Empty 全局处理，Success 走业务块。
        StateContent(
            state = content,
            onRetry = viewModel::loadPage,
        ) { data ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = data)
                // 防抖按钮：防止快速连点导致重复提交。
                Button(onClick = rememberDebouncedClick { viewModel.submit() }) {
                    // submit never writes content, so the page stays on Success while it runs.
                    Text("提交（全局状态）")
                }
                Button(onClick = rememberDebouncedClick { viewModel.loadPage() }) {
                    Text("重新加载页面")
                }
            }
        }
    }
}

@Preview
@Composable
private fun SampleScreenPreview() {
    AppTheme {
        // The default viewModel() argument makes the preview build a real SampleViewModel and
        // start its load.
        SampleScreen()
    }
}
