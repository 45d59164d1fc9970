/*
 * AppColors overrides five colour roles of Material 3's dark scheme and keeps its defaults for the
 * rest. AppTheme applies that scheme to its content.
 */
package com.dortato.composecommon.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val AppColors = darkColorScheme(
    primary = Color(0xFF6C5CE7),
    background = Color(0xFF0E1013),
    surface = Color(0xFF1B1E24),
    onSurface = Color.White,
    onBackground = Color.White,
)

/**
 * The app's dark Material theme, around every Compose screen.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = AppColors, content = content)
}
