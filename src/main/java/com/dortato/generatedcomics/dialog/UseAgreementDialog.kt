/*
 * Shows a consent dialog with agreement text and two buttons, and reports the user's choice
 * through onResult. The body text carries two inline links that open an in-app web page for each
 * document. Only the two buttons call onResult. The dialog keeps no visibility state of its own,
 * so the caller must stop showing it once a result arrives.
 */
package com.dortato.generatedcomics.dialog

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.common.base.WebViewActivity
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.rememberDebouncedClick

/**
 * Brand colour shared by both link spans and the agree button's container.
 */
private val BrandColor = Color(0xFF27D5BB)

/**
 * 用户协议弹窗
 * @param onResult true=同意，false=拒绝
 */
@Composable
fun UseAgreementDialog(onResult: (Boolean) -> Unit) {
    // Context taken from the composition, used by the link listeners to start WebViewActivity.
    val context = LocalContext.current
    // The dismiss request does nothing and both cancel flags are off, so the user has to pick one
    // of the two buttons.
    AppDialog(
        onDismissRequest = {},
        cancelable = false,
        canceledOnTouchOutside = false,
    ) {
        // Fills the dialog width minus 32dp on each side, with 16dp rounded corners.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            // Puts a 16dp gap between the title, the body text and the button row.
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // 标题
                Text(
                    text = "温馨提示",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // 正文（内联内嵌链接）
                val annotated = buildAnnotatedString {
                    // The order of the append and withLink calls sets the order of the text:
                    // lead-in, user agreement link, "和", privacy link, closing sentence.
                    append("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了更好地向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。你可阅读")
                    // Only the text appended inside this block becomes tappable and takes
                    // BrandColor; the tag names the annotation.
                    withLink(
                        LinkAnnotation.Clickable(
                            tag = "user_agreement",
                            styles = TextLinkStyles(SpanStyle(color = BrandColor)),
                            linkInteractionListener = remember(context) {
                                // remember keyed on context keeps one listener instance across
                                // recompositions and builds a new one only when the context
                                // changes.
                                LinkInteractionListener {
                                    // Opens the user agreement in WebViewActivity, passing the
                                    // page URL and the screen title.
                                    WebViewActivity.start(
                                        context,
                                        "https://agreement.example/#/userAgreement?productId=YOUR_PRODUCT_ID",
                                        "用户协议"
                                    )
                                }
                            }
                        )
                    ) { append("《用户协议》") }
                    append("和")
                    // Same pattern as the first link, for the privacy policy.
                    withLink(
                        LinkAnnotation.Clickable(
                            tag = "privacy_agreement",
                            styles = TextLinkStyles(SpanStyle(color = BrandColor)),
                            linkInteractionListener = remember(context) {
                                // Remembered per context, like the first listener.
                                LinkInteractionListener {
                                    WebViewActivity.start(
                                        context,
                                        "https://agreement.example/#/userPrivacy?productId=YOUR_PRODUCT_ID",
                                        "隐私政策"
                                    )
                                }
                            }
                        )
                    ) { append("《隐私政策》") }
                    // Closing sentence, appended after the second link.
                    append("了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。")
                }
                // A 22sp line height for 14sp text leaves extra space between the wrapped lines.
                Text(text = annotated, fontSize = 14.sp, lineHeight = 22.sp)
                // 按钮
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Both buttons use weight 1f, so they split the row evenly around the 12dp
                    // gap. The refuse click goes through rememberDebouncedClick and then reports
                    // false.
                    OutlinedButton(
                        onClick = rememberDebouncedClick { onResult(false) },
                        modifier = Modifier.weight(1f),
                    ) { Text("拒绝") }
                    // The agree click reports true; only this button is filled with the brand
                    // colour.
                    Button(
                        onClick = rememberDebouncedClick { onResult(true) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandColor),
                    ) { Text("同意") }
                }
            }
        }
    }
}
