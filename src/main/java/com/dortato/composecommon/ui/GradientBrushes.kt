/*
 * Holds a shared horizontal gradient brush, the default fill for GradientText.
 */
package com.dortato.composecommon.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object GradientBrushes {
    // 渐变色
    val Primary = Brush.horizontalGradient(listOf(Color(0xFF00FBFB), Color(0xFFFFFCFA)))
}
