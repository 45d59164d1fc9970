/*
 * Holds fixed top bar defaults in a stateless object: background and title colors, title size and
 * weight, and the back icon.
 */
package com.dortato.composecommon.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.R

/**
 * 顶栏默认值。
 * 提供共享常量 object，可在调用方覆盖。
 * 不持有状态，纯默认常量。
 */
object AppTopBarDefaults {
    val BackgroundColor: Color = Color.White
    val TitleColor: Color = Color(0xFF333534)
    val TitleFontSize: TextUnit = 16.sp
    val TitleFontWeight: FontWeight = FontWeight.Medium
    /**
     * A drawable resource ID, not a painter.
     */
    val BackIcon: Int = R.drawable.ic_head_back
}
