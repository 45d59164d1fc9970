/*
 * Draws the home screen's bottom navigation bar with one equal-width, selectable column per tab,
 * each a tinted icon over a label. Selection is held by the caller: selected comes in and taps go
 * out through onSelect, so the highlight moves only when the caller updates selected. The top
 * corners are clipped round and overlaid by the border from topRoundedBorder.
 */
package com.dortato.generatedcomics.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.GradientText

private val BarBackground = Color(0xB31E1F21)
private val SelectedColor = Color(0xFF00FBFB)
private val UnselectedColor = Color(0xFF999999)

@Composable
fun HomeBottomBar(
    tabs: List<HomeTab>,
    selected: HomeTab,
    onSelect: (HomeTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clip comes first so the border, background and tabs are all cut to the rounded top; the
    // padding after navigationBarsPadding keeps the tab spacing above the system navigation area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .topRoundedBorder(1.dp, Color(0xFF2D3031), 20.dp)
            .background(BarBackground)
            .navigationBarsPadding()
            .padding(top = 11.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A selected value not in tabs highlights none.
        tabs.forEach { tab ->
            val isSelected = tab == selected
            val contentColor = if (isSelected) SelectedColor else UnselectedColor
            Column(
                modifier = Modifier
                    .weight(1f)
                    .selectable(
                        selected = isSelected,
                        onClick = { onSelect(tab) },
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    painter = painterResource(tab.icon),
                    contentDescription = tab.label,
                    modifier = Modifier.size(18.dp),
                    tint = contentColor,
                )
                Spacer(modifier = Modifier.height(5.dp))
                // Only the selected label uses GradientText; its icon keeps the plain
                // SelectedColor tint.
                if (isSelected) {
                    GradientText(
                        text = tab.label,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )
                } else {
                    Text(
                        text = tab.label,
                        color = contentColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                }
            }
        }
    }
}

// 顶部圆角渐变边：左右两端透明，中间为实色，
// 形成“边缘融入”的边框。
private fun Modifier.topRoundedBorder(width: Dp, color: Color, radius: Dp): Modifier = this.drawWithContent {
    // Content is drawn first so the border lies over it.
    drawContent()
    val w = width.toPx()
    val r = radius.toPx()
    // Insetting by half the stroke keeps the line inside the bounds.
    val halfW = w / 2f
    val d = 2f * r
    // E.g. r = 40 px on an 800 px bar gives 0.05, so the colour fades in over the first 40 px and
    // out over the last 40 px; the clamp keeps the stops in order on bars under two radii wide.
    val arcRatio = (r / size.width).coerceIn(0f, 0.5f)
    val brush = Brush.horizontalGradient(
        colorStops = arrayOf(
            0f to Color.Transparent,
            arcRatio to color,
            1f - arcRatio to color,
            1f to Color.Transparent,
        )
    )
    // Only the top edge is traced: a quarter arc from the left side up to the top, a line across,
    // and a quarter arc down to the right side.
    val path = Path().apply {
        moveTo(halfW, r)
        arcTo(Rect(halfW, halfW, halfW + d, halfW + d), 180f, 90f, forceMoveTo = false)
        lineTo(size.width - r, halfW)
        arcTo(Rect(size.width - halfW - d, halfW, size.width - halfW, halfW + d), 270f, 90f, forceMoveTo = false)
    }
    drawPath(path, brush = brush, style = Stroke(width = w))
}
