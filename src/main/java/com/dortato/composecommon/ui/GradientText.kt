/*
 * Renders Material 3 Text filled with a brush instead of a solid colour, passing the layout
 * options through unchanged.
 */
package com.dortato.composecommon.ui

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/** 渐变字体 —— 通用封装 */
@Composable
fun GradientText(
    text: String,
    modifier: Modifier = Modifier,
    brush: Brush = GradientBrushes.Primary,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
) {
    // merge lays the brush over the given style, replacing any brush it had while its other fields
    // remain; fontSize, fontWeight and textAlign, when specified, override the style's values.
    Text(
        text = text,
        modifier = modifier,
        maxLines = maxLines,
        overflow = overflow,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign,
        style = style.merge(TextStyle(brush = brush)),
    )
}
