/*
 * Draws a dashed rounded-rectangle outline behind the element's content, converting the dp
 * arguments to pixels at draw time.
 */
package com.dortato.composecommon.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 虚线边框 —— drawBehind 绘制圆角矩形描边 */
fun Modifier.dashedBorder(
    color: Color,
    cornerRadius: Dp,
    strokeWidth: Dp = 1.dp,
    dashLength: Dp = 5.dp,
    gapLength: Dp = 5.dp,
): Modifier = drawBehind {
    val sw = strokeWidth.toPx()
    val cr = cornerRadius.toPx()
    // The stroke is centred on the path, so it is offset by half the stroke width and shrunk by
    // one full width to stay inside the bounds; a 2px stroke on 100x40 draws a 98x38 rectangle at
    // (1,1).
    drawRoundRect(
        color = color,
        topLeft = Offset(sw / 2, sw / 2),
        size = Size(size.width - sw, size.height - sw),
        cornerRadius = CornerRadius(cr),
        style = Stroke(
            width = sw,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength.toPx(), gapLength.toPx()))
        )
    )
}
