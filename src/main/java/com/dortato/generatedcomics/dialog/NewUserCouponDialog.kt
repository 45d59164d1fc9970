/*
 * Shows a new-user coupon image in a dialog that scales in from nothing and closes itself after a
 * delay or when the close icon is tapped. AppDialog's own animation is turned off and outside taps
 * do not cancel it. Inside, a flag flipped on first composition drives a scale value applied
 * through graphicsLayer, while a separate effect waits autoDismissMs and then calls onDismiss.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import kotlinx.coroutines.delay

@Composable
fun NewUserCouponDialog(
    onDismiss: () -> Unit,
    autoDismissMs: Long = 3000,
) {
    AppDialog(
        onDismiss,
        animType = DialogAnimType.NONE,
        canceledOnTouchOutside = false,
        modifier = Modifier.fillMaxWidth(0.8f),
    ) {
        // The flag starts false so the first frame draws at scale 0. Setting it after composition
        // gives animateFloatAsState a target change to animate toward.
        val show = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) { show.value = true }

        // EaseOutBack overshoots past 1 before settling, so the content briefly grows larger than
        // full size during the 1000 ms tween.
        val scale by animateFloatAsState(
            targetValue = if (show.value) 1f else 0f,
            animationSpec = tween(durationMillis = 1000, easing = EaseOutBack),
            label = "scale",
        )

        // autoDismissMs 后自动关闭
        LaunchedEffect(Unit) {
            // With the default 3000, the dialog closes about 2 seconds after the scale-in ends.
            // The Unit key starts the timer once, not on each recomposition.
            delay(autoDismissMs)
            onDismiss()
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.graphicsLayer {
                    // Scaling in the layer leaves the measured size unchanged, so the centered
                    // layout does not shift while it animates.
                    scaleX = scale
                    scaleY = scale
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A fixed 300dp width with aspect ratio 1 makes a 300dp square, and Fit keeps the
                // whole image inside it.
                Image(
                    painter = painterResource(R.mipmap.bg_new_user_discount),
                    contentDescription = null,
                    modifier = Modifier.width(300.dp).aspectRatio(1f),
                    contentScale = ContentScale.Fit,
                )
                Spacer(modifier = Modifier.height(20.dp))
                // Tapping calls the same onDismiss that the timer calls.
                Image(
                    painter = painterResource(R.drawable.ic_close_circle),
                    contentDescription = "关闭",
                    modifier = Modifier.size(34.dp).debouncedClickable(onClick = { onDismiss() }),
                )
            }
        }
    }
}
