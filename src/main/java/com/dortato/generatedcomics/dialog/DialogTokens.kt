package com.dortato.generatedcomics.dialog

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Colors and shared brushes for modals. */
val DialogSheetBg = Color(0xFF1E1F21)
val DialogModuleBg = Color(0xFF26282B)
/**
 * Module background is a step lighter than the sheet background, so modules stand apart from the
 * sheet.
 */
val DialogSelectBorder = Color(0xFF06FBFB)
val DialogSecondText = Color(0xFFA1A1A1)

/** Metallic silver gradient: bright bands across a grey field. */
val DialogMetalBrush = Brush.horizontalGradient(
    colorStops = arrayOf(
        0.00f to Color(0xFFBCBCBC),
        0.22f to Color.White,
        0.43f to Color(0xFFD4D5D7),
        0.70f to Color(0xFFFEFEFE),
        1.00f to Color(0xFF676767),
    ),
)
