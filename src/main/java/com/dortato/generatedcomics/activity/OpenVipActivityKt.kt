package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.common.ext.trimNumber
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.MemberPlan

private val Cyan = Color(0xFF00FBFB)
private val PayBorderNormal = Color(0xFF47484B)
private val LinkColor = Cyan

private fun planPriceText(plan: MemberPlan.DataResult): String {
    // Only the "新人优惠" plan shows its first-purchase price. Any other plan shows salePrice.
    return if (plan.planName == "新人优惠") {
        // A first price that parses to exactly 29.9 is shown as "1/天". Any other value, or one
        // that does not parse, is shown as the trimmed firSalePrice.
        if (plan.firSalePrice?.toDoubleOrNull() == 29.9) "1/天" else plan.firSalePrice.trimNumber()
    } else {
        plan.salePrice.trimNumber()
    }
}

@Composable
private fun PayOption(
    iconRes: Int,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(160.dp)
            .height(50.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF26282B))
            .border(1.dp, if (selected) Cyan else PayBorderNormal, RoundedCornerShape(8.dp))
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.Start,verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(iconRes), null, Modifier.size(24.dp))
            Spacer(Modifier.width(10.dp))
            Text(label, color = Color.White, fontSize = 15.sp)
        }
        if (selected) {
            Image(
                painterResource(R.mipmap.icon_check_select_round),
                null,
                Modifier.align(Alignment.BottomEnd).size(17.dp)
            )
        }
    }
}

@Composable
private fun purchaseNoticeText(
    onConsumer: () -> Unit,
    onRefund: () -> Unit,
    onPoints: () -> Unit,
    onMember: () -> Unit,
): AnnotatedString {
    return buildAnnotatedString {
        // A title becomes a link only if it appears verbatim in this resource for the current
        // locale. Otherwise it stays plain text.
        val notice = stringResource(R.string.vip_agreement)
        val links = listOf(
            "《消费者权益保护法》" to onConsumer,
            "《退款规则须知》" to onRefund,
            "「点数消耗规则」" to onPoints,
            "《会员服务协议》" to onMember,
        )

        // Walk the notice text and turn each known title into a clickable link.
        var index = 0
        while (index < notice.length) {
            // No title is a prefix of another, so at most one can match at a given index. The list
            // order does not matter.
            val matchedLink = links.firstOrNull { (label, _) ->
                notice.startsWith(label, startIndex = index)
            }
            if (matchedLink != null) {
                val (label, onClick) = matchedLink
                withLink(
                    LinkAnnotation.Clickable(
                        tag = label,
                        styles = TextLinkStyles(SpanStyle(color = LinkColor)),
                        linkInteractionListener = { onClick() },
                    )
                ) {
                    append(label)
                }
                // Skip past the whole title so its characters are not appended again. Every
                // occurrence of a title gets its own link.
                index += label.length
            } else {
                append(notice[index])
                index++
            }
        }
    }
}
