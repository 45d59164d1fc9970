package com.dortato.composecommon.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

/**
 * 浮层渲染宿主。
 * 对每个 entry 使用 key(id) 隔离重组。
 * 无内置对话框类型，纯 content 宿主。
 */
@Composable
fun AppOverlayHost() {
    // This loops over a copy, so content() adding or removing entries won't disturb the loop.
    AppOverlayState.entries.toList().forEach { entry ->
        key(entry.id) {
            entry.content()
        }
    }
}
