/*
 * Two pill-shaped, full-width Compose buttons that differ only in their enabled gradient and in
 * whether the label size can be set. Each builds its brushes on every composition, picks one from
 * `enabled`, and passes `enabled` and the click lambda to `debouncedClickable`. The label colour
 * stays the same whether or not the button is enabled.
 */
package com.dortato.composecommon.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AppPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 50.dp
) {
    // Stops are fractions of the box width, so a 300dp-wide button is pure white at 66dp and the
    // lighter grey at 129dp.
    val gradientBrush = Brush.horizontalGradient(
        0.0f to Color(0xFFBCBCBC),
        0.22f to Color(0xFFFFFFFF),
        0.43f to Color(0xFFD4D5D7),
        0.70f to Color(0xFFFEFEFE),
        1.0f to Color(0xFF676767)
    )

    // Both stops share one grey, so this paints a flat fill while keeping the Brush type the
    // `background` call expects.
    val disabledBrush = Brush.horizontalGradient(
        0.0f to Color(0xFF9E9E9E),
        1.0f to Color(0xFF9E9E9E)
    )

    // `clip` comes before `background` so the fill is drawn with rounded corners.
    // `RoundedCornerShape(50)` means 50 percent, so at the default 50dp height the corners are
    // 25dp, giving fully round ends.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(50))
            .background(if (enabled) gradientBrush else disabledBrush)
            .debouncedClickable(enabled = enabled, onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color(0xFF0E0707),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
fun AppThemeButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 50.dp,
    fontSize: TextUnit = 16.sp
) {
    // This is a two-stop gradient running from cyan at the left edge to near-white at the right.
    val gradientBrush = Brush.horizontalGradient(
        0.0f to Color(0xFF00FBFB),
        1.0f to Color(0xFFFFFCFA)
    )

    val disabledBrush = Brush.horizontalGradient(
        0.0f to Color(0xFF9E9E9E),
        1.0f to Color(0xFF9E9E9E)
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(RoundedCornerShape(50))
            .background(if (enabled) gradientBrush else disabledBrush)
            .debouncedClickable(enabled = enabled, onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        // Unlike `AppPrimaryButton`, the text size here comes from the caller and defaults to the
        // same 16.sp.
        Text(
            text = text,
            color = Color(0xFF0E0707),
            fontSize = fontSize, // Uses passed size
            fontWeight = FontWeight.Medium
        )
    }
}
