/*
 * Renders the sample detail page. It collects the view model's content state with lifecycle
 * awareness and lets StateContent choose what to show, with retry wired back to load. On success
 * it shows the body text and three debounced navigation buttons. Each button's action is
 * remembered, so the debounced wrapper gets the same lambda across recompositions.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.StateContent
import com.dortato.composecommon.ui.rememberDebouncedClick

/**
 * 仍然是 Screen：详情页。
 *
 * 通过 ScreenController.backTo("sample_list") 演示「跨栈回退」——
 * 不需要写数字 N。
 */
@Composable
fun SampleDetailScreen(model: SampleDetailViewModel = viewModel()) {
    AppScaffold(model, "详情", "sample_detail/{id}") { padding ->
        val content by model.content.collectAsStateWithLifecycle()
        // Retry calls model::load, which first resets the state to Loading and then fetches the
        // content again.
        StateContent(
            state = content,
            modifier = Modifier.padding(padding),
            onRetry = model::load
        ) { body ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(body)

                // Keyed on model, so the lambda captures the current view model and is rebuilt
                // only if a different instance is supplied.
                val onNext = remember(model) {
                    {
                        // A non-numeric id falls back to 0, so id "5" opens detail 6 and an
                        // unparsable id opens detail 1.
                        val nextId = (model.id.toIntOrNull() ?: 0) + 1
                        ScreenController.go(SampleRoutes.detail(nextId.toString()))
                    }
                }
                Button(onClick = rememberDebouncedClick(onClick = onNext)) { Text("进入下一个详情 (+1)") }

                // 跳到 list，但清掉中间的 detail —— 直接丢到一开始
                val onBack: () -> Unit = remember {
                    { ScreenController.backTo("sample_list") }
                }
                Button(onClick = rememberDebouncedClick(onClick = onBack)) { Text("回到列表（清掉中间）") }

                val onClose: () -> Unit = remember { { ScreenController.back() } }
                Button(onClick = rememberDebouncedClick(onClick = onClose)) { Text("关闭（普通 back）") }
            }
        }
    }
}
