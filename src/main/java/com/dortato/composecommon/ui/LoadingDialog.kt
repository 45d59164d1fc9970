/*
 * Draws a loading overlay that fills the available space. A spinning icon, with an optional
 * caption under it, sits inside a translucent rounded 100dp box at the centre. The surrounding
 * area swallows clicks, so content underneath cannot be used while the overlay is shown.
 */
package com.dortato.composecommon.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.R

/**
 * 加载遮罩，铺满父布局并拦截点击。
 */
@Composable
fun LoadingOverlay(
    message: String = "加载中...",
    modifier: Modifier = Modifier,
) {
    // Makes one full turn from 0 to 360 degrees every 900 ms at constant speed. Restart then jumps
    // back to 0, which looks seamless because 0 and 360 degrees are the same angle.
    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "loading-rotate",
    )
    // Remembered so the same interaction source is reused across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // The clickable has an empty handler and no indication, so it consumes taps across the whole
    // area without showing a ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {},
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The color's alpha byte 0x66 gives black at roughly 40% opacity behind the icon and text.
        Column(
            modifier = Modifier
                .size(100.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0x66000000)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ic_loading_request),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .rotate(rotation),
            )
            // An empty message removes both the spacer and the caption, leaving only the centred
            // icon.
            if (message.isNotEmpty()) {
                Spacer(modifier = Modifier.size(8.dp))
                Text(
                    text = message,
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
