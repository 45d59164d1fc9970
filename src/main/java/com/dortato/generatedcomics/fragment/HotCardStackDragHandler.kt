/*
 * Moves the front card of a stack with horizontal drags and decides, on release, whether it leaves
 * or returns. Drag deltas are added to frontOffset through snapTo calls launched on scope, so
 * drags of -30 and then -50 leave it at -80. The states and Animatables are shared with the
 * caller, and exitingIndex is read once, when this handler starts, before gesture detection
 * begins.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sign

/**
 * threshold is compared with the absolute frontOffset, while exitOffset, fullWidthPx and topIndex
 * are only passed on to hotCardStackAdvance.
 */
internal class HotCardStackDragHandler(
    private val exitingIndex: MutableState<Int?>,
    private val frontOffset: Animatable<Float, AnimationVector1D>,
    private val threshold: Float,
    private val scope: CoroutineScope,
    private val count: Int,
    private val exitOffset: Animatable<Float, AnimationVector1D>,
    private val fullWidthPx: Float,
    private val topIndex: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // 卡片正在退出时不处理拖动
        if (exitingIndex.value != null) return
        // Consuming each change keeps other pointer handlers from also acting on the same drag.
        detectHorizontalDragGestures(
            onDragEnd = {
                if (count > 1 && abs(frontOffset.value) > threshold) {
                    // Past the threshold either way the card leaves (with more than one card); sign
                    // gives direction, e.g. -1 for a leftward drag.
                    hotCardStackAdvance(
                        count,
                        scope,
                        exitingIndex,
                        exitOffset,
                        frontOffset,
                        fullWidthPx,
                        topIndex,
                        sign(frontOffset.value)
                    )
                } else {
                    // With threshold 100, an offset of -60 returns here, as does any drag when
                    // only one card exists.
                    snapBack()
                }
            },
            // A cancelled drag snaps back like a short one.
            onDragCancel = { snapBack() },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                scope.launch { frontOffset.snapTo(frontOffset.value + dragAmount) }
            }
        )
    }

    /**
     * Launched on scope because the gesture callbacks are not suspend functions; a later snapTo
     * from a new drag stops this animation.
     */
    private fun snapBack() {
        scope.launch {
            frontOffset.animateTo(0f, tween(durationMillis = 200))
        }
    }
}
