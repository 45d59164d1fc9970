package com.dortato.generatedcomics.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.data.MemberPlan

// 卡片背景：带透明度的浅色
private val CardBg = Color(0x1AFEE1D3)
// 未选中标题：浅灰
private val PlanTitleNormal = Color(0xFFC8C8C8)
// 未选中底部：深灰
private val PlanBottomBgNormal = Color(0xFF2A2C2E)
private val PlanBottomTextNormal = Color(0xFF969696)
// 新人专享角标
private val BadgeBg = Color(0xFFF1511C)
// 金额数字
private val PlanPriceRed = Color(0xFFFF3E5E)

/**
 * One tappable plan card, 105dp wide. Taps pass through debouncedClickable before onClick runs.
 */
@Composable
private fun PlanCard(
    plan: MemberPlan.DataResult,
    selected: Boolean,
    isFirst: Boolean,
    priceOverride: String? = null,
    onClick: () -> Unit
) {
    // A missing name or level description shows as an empty line rather than failing.
    val title = plan.planName ?: ""
    val bottomText = plan.levelDesc ?: ""
    val priceColor = if (selected) PlanPriceRed else PlanTitleNormal
    val titleColor = if (selected) Color.White else PlanTitleNormal

    // The 6dp top padding on the inner column leaves room for the badge to stick out above the
    // card's edge.
    Box(
        modifier = Modifier.width(105.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The card's clip runs before its background and border so both take the rounded 10dp
        // corners. The border and the click target cover only this column, not the badge.
        Column(
            modifier = Modifier
                .padding(top = 6.dp)
                .width(105.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(CardBg)
                .then(
                    if (selected) Modifier.border(
                        width = 1.5.dp,
                        brush = BtnBrush,
                        shape = RoundedCornerShape(10.dp)
                    ) else Modifier
                )
                .debouncedClickable(onClick = { onClick() }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(title, color = titleColor, fontSize = 15.sp)
                Spacer(modifier = Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("¥", color = priceColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // A non-null priceOverride always replaces the plan's own price text.
                    Text(
                        priceOverride ?: planPriceText(plan),
                        color = priceColor,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The bottom strip has a fixed 22dp height. When the card is selected it takes the
            // same brush as the border.
            Text(
                text = bottomText,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .then(
                        if (selected) Modifier.background(BtnBrush)
                        else Modifier.background(PlanBottomBgNormal)
                    ),
                color = if (selected) Color(0xFF0E1013) else PlanBottomTextNormal,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
        // The badge is drawn after the card, so it sits on top of it at the top-left corner and
        // overlaps the 6dp gap above the card.
        if (isFirst) {
            Text(
                text = "新人专享",
                modifier = Modifier
                    .clip(RoundedCornerShape(3.dp))
                    .background(BadgeBg)
                    .padding(horizontal = 8.dp, vertical = 0.dp),
                color = Color.White,
                fontSize = 10.sp
            )
        }
    }
}
