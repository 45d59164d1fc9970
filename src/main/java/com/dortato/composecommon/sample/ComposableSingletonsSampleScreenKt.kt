/*
 * Holds reusable composable lambdas for the sample screen: button labels, and a preview that wraps
 * a fixed string in UiState.Success.
 */
package com.dortato.composecommon.sample

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dortato.composecommon.mvvm.UiState
import com.dortato.composecommon.ui.StateContent

object ComposableSingletonsSampleScreenKt {
  internal val previewText: @Composable (String) -> Unit = {
    Text(it)
  }

  /**
   * The preview reuses previewText as its content lambda instead of building its own text.
   */
  internal val previewContent: @Composable () -> Unit = {
    val state = UiState.Success("预览数据")
    StateContent(state, content = previewText)
  }

  internal val reloadLabel: @Composable RowScope.() -> Unit = {
    Text("重新加载整页")
  }

  internal val submitLabel: @Composable RowScope.() -> Unit = {
    Text("提交（演示全局 loading + toast）")
  }
}
