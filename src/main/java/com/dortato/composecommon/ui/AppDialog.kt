/*
 * Shows a modal dialog without a platform window by adding an OverlayEntry to AppOverlayState
 * instead. AppDialog keeps one entry for as long as it stays in composition. After each
 * recomposition it replaces the entry's content with a lambda that captures the current arguments,
 * and it removes the entry when it leaves composition. AppDialogOverlay draws the dim backdrop,
 * handles back presses and outside taps, and animates the content in the style chosen by animType.
 */
package com.dortato.composecommon.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color

/**
 * ## AppDialog — compose-common 的“自定义 Dialog”
 *
 * - **不直接使用** [androidx.compose.ui.window.Dialog]，改为创建 [OverlayEntry] 并加入 [AppOverlayState]，
 *   由覆盖层绘制内容；离开组合时自动移除。
 * - **[animType]**：**默认 [DialogAnimType.CENTER]**（居中缩放淡入）；BOTTOM 为底部滑入，NONE 不做动画。
 * - **[cancelable]**：为 true 时返回键触发 [onDismissRequest]。
 * - **[canceledOnTouchOutside]**：与 [cancelable] 同时为 true 时，点击遮罩触发 [onDismissRequest]。
 * - **[dimAmount]**：遮罩透明度，取值限制在 0..1。
 */
@Composable
fun AppDialog(
        onDismissRequest: () -> Unit,
        modifier: Modifier = Modifier,
        animType: DialogAnimType = DialogAnimType.CENTER,
        cancelable: Boolean = true,
        canceledOnTouchOutside: Boolean = true,
        dimAmount: Float = 0.6f,
        content: @Composable () -> Unit,
) {
    // The remembered entry keeps one id from nextId() across recompositions, so the
    // DisposableEffect keyed on it adds the entry only once.
    val entry = remember { OverlayEntry(AppOverlayState.nextId()) }

    // SideEffect runs after every committed composition, so new values of onDismissRequest,
    // content or the other arguments reach the entry without removing and re-adding it.
    SideEffect {
        entry.content = {
            AppDialogOverlay(
                    onDismissRequest = onDismissRequest,
                    modifier = modifier,
                    animType = animType,
                    cancelable = cancelable,
                    canceledOnTouchOutside = canceledOnTouchOutside,
                    dimAmount = dimAmount,
                    content = content,
            )
        }
    }

    // The key never changes, so add runs once when the dialog enters composition and remove runs
    // once when it leaves.
    DisposableEffect(entry) {
        AppOverlayState.add(entry)
        onDispose { AppOverlayState.remove(entry) }
    }
}

@Composable
private fun AppDialogOverlay(
        onDismissRequest: () -> Unit,
        modifier: Modifier,
        animType: DialogAnimType,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        dimAmount: Float,
        content: @Composable () -> Unit,
) {
    val isBottom = animType == DialogAnimType.BOTTOM
    val withoutAnim = animType == DialogAnimType.NONE

    // 可取消时，返回键关闭弹窗
    BackHandler(enabled = cancelable) {
        // The back press is intercepted only while cancelable is true; otherwise this handler is
        // disabled.
        onDismissRequest()
    }

    // 初始不可见，首次组合后置为可见以触发进入动画
    val visibleState = remember { MutableTransitionState(false) }
    // Starting at false and switching to true in a one-time effect makes AnimatedVisibility play
    // the enter transition on first display; starting at true would show the content without it.
    LaunchedEffect(Unit) { visibleState.targetState = true }

    // The alpha is clamped, so 1.5 becomes 1 and -0.2 becomes 0. Tapping the backdrop dismisses
    // only when both cancelable and canceledOnTouchOutside are true.
    val backdrop =
            modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = dimAmount.coerceIn(0f, 1f)))
                    .noRippleClickable(
                            enabled = cancelable && canceledOnTouchOutside,
                            onClick = { onDismissRequest() },
                    )

    Box(
            modifier = backdrop,
            contentAlignment = if (isBottom) Alignment.BottomCenter else Alignment.Center,
    ) {
        // The NONE type bypasses AnimatedVisibility, so the content appears at once and
        // visibleState does not affect it.
        if (withoutAnim) {
            // 拦截内容区域点击，避免传到遮罩上关闭弹窗
            Box(
                    Modifier.noRippleClickable { },
                    contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        } else {
            val enter =
                    if (isBottom) {
                        // Passing the full height as the offset starts the content one content
                        // height below its bottom-aligned position, so it slides up from the
                        // screen edge.
                        fadeIn() + slideInVertically(initialOffsetY = { it })
                    } else {
                        // The content starts at 90% of its size and grows to full size while
                        // fading in.
                        fadeIn() + scaleIn(initialScale = 0.9f)
                    }
            val exit =
                    if (isBottom) {
                        fadeOut() + slideOutVertically(targetOffsetY = { it })
                    } else {
                        fadeOut() + scaleOut(targetScale = 0.9f)
                    }

            AnimatedVisibility(
                    visibleState = visibleState,
                    enter = enter,
                    exit = exit,
            ) {
                // Bottom dialogs stretch to the full width, while centered dialogs wrap their
                // content.
                val inner = if (isBottom) Modifier.fillMaxWidth() else Modifier
                // The empty click handler takes taps on the content so they don't reach the
                // backdrop and dismiss the dialog.
                Box(inner.noRippleClickable { }, contentAlignment = Alignment.TopStart) {
                    content()
                }
            }
        }
    }
}

/**
 * composed gives each use its own remembered interaction source, and a null indication removes the
 * ripple.
 */
private fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
        composed {
            val interactionSource = remember { MutableInteractionSource() }
            clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = { onClick() },
            )
        }
