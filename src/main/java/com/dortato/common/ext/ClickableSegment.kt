/*
 * Holds one clickable text run with its colour, underline flag and click handler.
 */
package com.dortato.common.ext

import android.graphics.Color
import android.view.View

data class ClickableSegment(
    val text: String,
    val textColor: Int = Color.BLUE,
    val underline: Boolean = false,
    val onClick: (View) -> Unit
)
