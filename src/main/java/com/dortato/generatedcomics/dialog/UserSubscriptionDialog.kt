/*
 * Shows a subscription price dialog that grows in from nothing, shows a countdown line, and closes
 * by itself after autoDismissMs or when the close icon is tapped. The countdown text is built once
 * from the remaining milliseconds read when the content first composes, unless the caller passes
 * its own text. One effect starts the scale animation and another runs the auto-close timer; both
 * start with the first composition and are cancelled if the dialog leaves composition.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import kotlinx.coroutines.delay

/**
 * Width divided by height of the card box: at the 300.dp width below, the height comes out at
 * about 347.9.dp.
 */
private const val CARD_ASPECT = 0.86233765f
private val PriceRed = Color(0xFFFF3E5E)
/** 价格区域相对卡片中心的偏移，参考比例 (0,0.26) */
private const val PRICE_BIAS_X = 0f
/**
 * BiasAlignment maps -1..1 across the free space, so 0 centres the row horizontally and 0.26 puts
 * its top at 63% of the free vertical space, below the middle.
 */
private const val PRICE_BIAS_Y = 0.26f

/**
 * 用户订阅提示弹窗
 * - 入场动画：从无到有、中心扩散（轻微回弹）
 *
 * @param price 价格，如 "30.00"
 * @param countdownText 底部文案（为 null 时按本地 VIP 剩余时间生成）
 * @param autoDismissMs 自动关闭时间（毫秒）
 */
@Composable
fun UserSubscriptionDialog(
    price: String,
    onDismiss: () -> Unit,
    countdownText: String? = null,
    autoDismissMs: Long = 2000L,
) {
    // The dialog's own animation is off because the content scales itself in. A tap outside does
    // not cancel it, so the close icon and the timer both end up calling onDismiss.
    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.NONE,
        canceledOnTouchOutside = false,
        dimAmount = 0.8f
    ) {
        val ctx = LocalContext.current
        // Read once and remembered, so the text does not change on recomposition. For example,
        // 5,025,000 ms gives totalSec 5025, h "01" and m "23".
        var remaining by remember { mutableLongStateOf(resolveVipCountdownRemainingMillis(ctx)) }
        val totalSec = remaining / 1000L
        val h = String.format("%02d", totalSec / 3600)
        val m = String.format("%02d", (totalSec % 3600) / 60)
        val s = String.format("%02d", totalSec % 60)
        val countdown = countdownText ?: "【特价活动${h}小时${m}分钟后结束】"

        // This starts false and becomes true only after the first frame. That lets
        // animateFloatAsState run from 0 to 1; if it started true, the content would appear at
        // full size with no animation.
        val visible = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            visible.value = true
        }
        // With EaseOutBack over 1000 ms, the scale briefly overshoots 1 and then settles, which
        // gives the slight bounce.
        val scale = animateFloatAsState(
            targetValue = if (visible.value) 1f else 0f,
            animationSpec = tween(durationMillis = 1000, easing = EaseOutBack),
            label = "scale"
        )

        // 自动关闭
        LaunchedEffect(Unit) {
            // The effect is keyed on Unit, so a later change to autoDismissMs does not restart the
            // timer. If the dialog leaves composition first, the delay is cancelled and onDismiss
            // is not called from here.
            delay(autoDismissMs)
            onDismiss()
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // graphicsLayer scales around the centre at draw time only, so the layout keeps its
            // full size while the content grows.
            Column(
                modifier = Modifier.graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 图片 + 裸显内容（无背景色、无圆角、无阴影）
                Box(
                    modifier = Modifier
                        .width(300.dp)
                        .aspectRatio(CARD_ASPECT),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The box has the same aspect ratio as CARD_ASPECT, and Fit keeps the image's
                    // own ratio inside it.
                    Image(
                        painter = painterResource(R.mipmap.bg_user_subscription),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )

                    // 价格：参考比例 (0,0.26)
                    Row(
                        modifier = Modifier
                            .align(BiasAlignment(PRICE_BIAS_X, PRICE_BIAS_Y)),
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The Row aligns its children to the bottom, and the 8.dp bottom padding
                        // lifts the small currency sign off the lower edge of the larger price.
                        Text(
                            text = "¥",
                            color = PriceRed,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                        Text(
                            text = price,
                            color = PriceRed,
                            fontSize = 44.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // Fixed gaps separate the card, the countdown text and the close icon, which are
                // stacked from the top.
                Spacer(modifier = Modifier.height(14.dp))
                // 文案：字号 14sp
                Text(
                    text = countdown,
                    color = Color.White,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(18.dp))
                // 关闭按钮
                Image(
                    painter = painterResource(R.drawable.ic_close_circle),
                    contentDescription = "关闭",
                    modifier = Modifier
                        .size(30.dp)
                        .debouncedClickable { onDismiss() }
                )
            }
        }
    }
}
