/*
 * Wraps a click callback so that repeat calls arriving within an interval of the last accepted one
 * are dropped, measured by wall-clock time. rememberDebouncedClick keeps the last accepted
 * timestamp in remembered state and reads the newest onClick through rememberUpdatedState. Its
 * returned lambda then stays the same object across recompositions. debouncedClickable feeds that
 * lambda into clickable with no visual indication.
 */
package com.dortato.composecommon.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * 点击防抖增强。
 *
 * 1. 同一个组件实例内，短时间重复点击只执行第一次
 * 2. 间隔参数固定默认 500ms，通常不需要调用方传
 * 3. 通过 rememberUpdatedState 保证 onClick lambda 始终是最新的，避免 stale closure
 */
const val DEFAULT_CLICK_INTERVAL = 500L

@Composable
fun rememberDebouncedClick(
    intervalMs: Long = DEFAULT_CLICK_INTERVAL,
    onClick: () -> Unit
): () -> Unit {
    // Starts at 0, so the first click passes for any normal interval.
    var lastClickTime by remember { mutableLongStateOf(0L) }
    val currentOnClick by rememberUpdatedState(onClick)
    // Keyed only on intervalMs; lastClickTime survives a change of interval.
    return remember(intervalMs) {
        {
            val now = System.currentTimeMillis()
            // Example: a click accepted at 1000 ms blocks one at 1300 ms (300 < 500); one at 1500
            // ms passes.
            if (now - lastClickTime >= intervalMs) {
                lastClickTime = now
                currentOnClick()
            }
        }
    }
}

@Composable
fun Modifier.debouncedClickable(
    enabled: Boolean = true,
    intervalMs: Long = DEFAULT_CLICK_INTERVAL,
    onClick: () -> Unit
): Modifier {
    val debouncedOnClick = rememberDebouncedClick(intervalMs, onClick)
    val interactionSource = remember { MutableInteractionSource() }
    val finalOnClick = remember(debouncedOnClick) {
        { debouncedOnClick() }
    }
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = finalOnClick
    )
}
