package com.dortato.composecommon.sample

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dortato.composecommon.mvvm.UiState
import com.dortato.composecommon.ui.StateContent

object ComposableSingletonsSampleScreenKt {
  /**
   * This is shared by the preview below as the content renderer.
   */
  internal val `lambda$-610976841`: @Composable (String) -> Unit = { it ->
    Text(it)
  }

  /**
   * Builds a fixed Success state and passes the Text lambda above as StateContent's content.
   */
  internal val `lambda$-1020220513`: @Composable () -> Unit = {
    val state = UiState.Success("预览数据")
    StateContent(state, content = `lambda$-610976841`)
  }

  internal val `lambda$-319693421`: @Composable RowScope.() -> Unit = {
    Text("重新加载整页")
  }

  internal val `lambda$1424938602`: @Composable RowScope.() -> Unit = {
    Text("提交（演示全局 loading + toast）")
  }
}
