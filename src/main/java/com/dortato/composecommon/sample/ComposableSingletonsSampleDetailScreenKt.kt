/*
 * Holds fixed button-label lambdas for the sample detail screen. Each one shows a single Text in a
 * RowScope, so it can serve as a button's content.
 */
package com.dortato.composecommon.sample

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsSampleDetailScreenKt {
  internal val backLabel: @Composable RowScope.() -> Unit = {
    Text("返回上一级（back）")
  }

  internal val backToListLabel: @Composable RowScope.() -> Unit = {
    Text("返回列表（backTo）")
  }

  internal val deeperDetailLabel: @Composable RowScope.() -> Unit = {
    Text("再进一层详情")
  }
}
