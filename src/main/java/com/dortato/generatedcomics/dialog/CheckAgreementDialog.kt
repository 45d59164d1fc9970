/*
 * Shows a bottom-sheet dialog that asks the user to accept the agreements named in a sentence,
 * with agree and cancel actions. The sentence goes through agreementText, which finds each title
 * listed in AgreementLinks and makes it a tappable link that opens that agreement's page in
 * WebViewActivity. Agreeing calls onAgree and then onDismiss, while cancelling or any dismiss
 * request from the dialog calls only onDismiss.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.common.base.WebViewActivity
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.style.Colors

/**
 * Used both as the sheet background and as the agree label's text color, so the label reads dark
 * on the button's brush.
 */
private val PageBg = Color(0xFF0E1013)
private val AgreementTextColor = Color(0xFF878A9A)

/**
 * Each entry holds the exact title to match in the text and show as the link, the page address,
 * and the title passed to the web view. Titles not in this list stay plain text.
 */
private val AgreementLinks = listOf(
    Triple("《用户协议》", "https://agreement.example/#/userAgreement?productId=YOUR_PRODUCT_ID", "用户协议"),
    Triple("《会员服务协议》", "https://agreement.example/#/Chongzhi?productId=YOUR_PRODUCT_ID", "会员服务协议"),
    Triple("《隐私协议》", "https://agreement.example/#/userPrivacy?productId=YOUR_PRODUCT_ID", "隐私协议"),
    Triple("《自动续费协议》", "https://agreement.example/#/Xufei?productId=YOUR_PRODUCT_ID", "自动续费协议"),
)

@Composable
fun CheckAgreementDialog(
    onAgree: () -> Unit,
    onDismiss: () -> Unit,
    text: String = "我已阅读并同意《会员服务协议》和《隐私协议》",
) {
    // Dismiss requests from the dialog go straight to onDismiss, so they act the same as the
    // cancel button.
    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.BOTTOM,
    ) {
        // Only the top corners are rounded, which suits a sheet that animates in from the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(PageBg)
                .padding(horizontal = 30.dp)
                .padding(top = 24.dp, bottom = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "请阅读以下协议",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = agreementText(text),
                modifier = Modifier.padding(top = 16.dp),
                color = AgreementTextColor,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )
            // clip comes before background so the brush fills only the pill. The clickable sits
            // before the inner top padding, so the whole 46dp pill takes taps, and that padding
            // pushes the label down toward the middle.
            Text(
                text = "同意",
                modifier = Modifier
                    .padding(top = 19.dp)
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .background(Colors.MetalBrush)
                    .debouncedClickable {
                        // The dialog closes itself after agreeing, so callers need not dismiss it
                        // in onAgree. onAgree runs first.
                        onAgree()
                        onDismiss()
                    }
                    .padding(top = 12.dp),
                color = PageBg,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The 10dp padding after the clickable makes the touch area larger than the label.
            Text(
                text = "取消",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally)
                    .debouncedClickable(onClick = onDismiss)
                    .padding(10.dp),
                color = Color.White,
                fontSize = 15.sp,
            )
        }
    }
}

// Turns every known 《…》 agreement title in the text into a link that opens it in a web view.
@Composable
private fun agreementText(text: String) = buildAnnotatedString {
    val context = LocalContext.current
    // Scans one character at a time. At each index it tries every known title before treating the
    // character as plain text.
    var idx = 0
    while (idx < text.length) {
        // For the default text, the plain characters before 《会员服务协议》 are appended one by one. That
        // 8-character title then matches and becomes a single link, and idx jumps past it. 和
        // follows as plain text, then 《隐私协议》 becomes a link.
        val link = AgreementLinks.firstOrNull { text.startsWith(it.first, idx) }
        if (link == null) {
            append(text[idx])
            idx++
        } else {
            val styles = TextLinkStyles(style = SpanStyle(color = Color.White))
            // Keyed on context, address and title, so each link keeps the same listener across
            // recompositions unless one of these changes.
            val click = remember(context, link.second, link.third) {
                LinkInteractionListener {
                    WebViewActivity.start(context, link.second, link.third)
                }
            }
            withLink(LinkAnnotation.Clickable(link.first, styles, click)) {
                append(link.first)
            }
            // Skipping the whole title stops its inner characters from being scanned again.
            idx += link.first.length
        }
    }
}
