/*
 * Chooses what to draw from the UiState alone. Only Success calls content with its data; Loading,
 * Error and Empty draw full-size placeholders sized by modifier.
 */
package com.dortato.composecommon.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortato.composecommon.mvvm.UiState

/**
 * Shows [content] for Success; a spinner for Loading, the message with a retry button for Error
 * and "暂无数据" for Empty.
 */
@Composable
fun <T> StateContent(
    state: UiState<T>,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
    content: @Composable (T) -> Unit,
) {
    when (state) {
        is UiState.Success -> content(state.data)
        // Loading and Empty are matched by equality, not by type checks.
        UiState.Loading -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is UiState.Error -> Column(
            modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(state.message)
            // Without onRetry the error state shows just the message.
            if (onRetry != null) Button(onClick = onRetry) { Text("重试") }
        }
        // The empty text is fixed and does not come from the state.
        UiState.Empty -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无数据")
        }
    }
}
