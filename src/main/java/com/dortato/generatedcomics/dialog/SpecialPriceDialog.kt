/*
 * Shows a modal offer dialog that scales in over one second, then rotates its glow background and
 * counts the shown price from startPrice to endPrice, closing itself autoDismissMs after that
 * point. Two flags drive the order of events. playEnter flips on first composition and triggers
 * the scale tween. entered flips after a one-second delay and starts the rotation, the price
 * Animatable and the auto-dismiss timer. The price text is rebuilt from the animated value on
 * every frame, using the number of decimals found in endPrice.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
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
import kotlin.math.roundToInt

/**
 * 特价弹窗：
 * - 底图：bg_vip_first_offer_light
 * - 特价卡：bg_vip_discount_price + “¥”符号 + 价格文本（红色粗体）
 * - 提示：白色 15sp 倒计时（时、分）
 * - 关闭：ic_close_circle
 * - 进入：从小到大弹性缩放
 * - 入场1秒后：圆形底图以中心旋转（无限循环）+ 价格数字滚动到最终价格
 * - 入场结束后等待 autoDismissMs 自动关闭
 */

private const val PRICE_BIAS_X = 0.35f
/**
 * Along with PRICE_BIAS_X, this is a BiasAlignment bias where -1 is the start or top edge of the
 * card box and 1 is the end or bottom edge, so 0.85 places the price row near the card's bottom.
 */
private const val PRICE_BIAS_Y = 0.85f

private val PriceRed = Color(0xFFEE3025)

/**
 * @param startPrice 用于动画起点的价格（例如 VIP 月度价或原价）
 * @param endPrice 目标价格
 * @param countdownText 未使用；倒计时由 resolveVipCountdownRemainingMillis 计算
 * @param autoDismissMs 入场结束后延迟该时长自动关闭
 */
@Composable
fun SpecialPriceDialog(
    startPrice: String,
    endPrice: String,
    onDismiss: () -> Unit,
    countdownText: String = "【特价活动10分钟后结束】",
    autoDismissMs: Long = 3000L
) = AppDialog(
    onDismissRequest = onDismiss,
    animType = DialogAnimType.NONE,
    canceledOnTouchOutside = false,
    modifier = Modifier.fillMaxWidth(0.8f)
) {
    val context = LocalContext.current
    // The flag starts false so the first frame draws at scale 0. Setting it inside LaunchedEffect
    // gives animateFloatAsState a target change to animate.
    var playEnter by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { playEnter = true }

    // 进入动画（从小到大 + 回弹）
    val scale by animateFloatAsState(
        targetValue = if (playEnter) 1f else 0f,
        animationSpec = tween(durationMillis = 1000, easing = EaseOutBack),
        label = "scale"
    )

    // 入场结束（1秒后）才启动：圆形底图旋转 + 价格滚动
    var entered by remember { mutableStateOf(false) }
    // The one-second delay matches the scale tween. Effects keyed on entered do their work only
    // once this turns true.
    LaunchedEffect(Unit) { delay(1000); entered = true }

    // Read once and remembered, so the countdown text reflects the value from first composition.
    var remainingMs by remember { mutableLongStateOf(resolveVipCountdownRemainingMillis(context)) }

    val infiniteTransition = rememberInfiniteTransition(label = "rotate")
    // The angle advances from first composition. The image applies it only once entered is true,
    // so it starts at whatever angle has been reached by then.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3000, easing = LinearEasing),
        ),
        label = "rot"
    )

    // An unparsable startPrice falls back to endPrice, which turns the roll into a snap. For
    // example, startPrice "abc" with endPrice "19.9" gives startV = endV = 19.9.
    val startV = startPrice.toDoubleOrNull() ?: endPrice.toDoubleOrNull() ?: 0.0
    val endV = endPrice.toDoubleOrNull() ?: 0.0
    // Counts the digits after the first '.'. "19.90" gives 2, and "25" gives 0 because
    // substringAfter returns the empty default.
    val decimals = endPrice.substringAfter('.', "").length
    // Remembered without keys, so a later change to startPrice does not reset the starting value.
    val priceAnim = remember { Animatable(startV.toFloat()) }

    LaunchedEffect(entered) {
        if (!entered) return@LaunchedEffect
        // Equal values snap instead of running a zero-distance tween.
        if (startV == endV) priceAnim.snapTo(endV.toFloat())
        else priceAnim.animateTo(
            endV.toFloat(),
            animationSpec = tween(durationMillis = 900, easing = LinearEasing)
        )
    }

    // With endPrice "19.9", decimals is 1 and a frame value of 24.37 prints "24.4". String.format
    // uses the default locale's decimal separator.
    val animatedPriceText = if (decimals > 0) {
        String.format("%.${decimals}f", priceAnim.value)
    } else {
        priceAnim.value.roundToInt().toString()
    }

    // 关闭规则：入场结束后再等 autoDismissMs -> 自动关闭
    LaunchedEffect(entered) {
        if (!entered) return@LaunchedEffect
        // The delay is cancelled if the dialog leaves composition. With the defaults, onDismiss
        // fires about 4000 ms after opening (1000 + 3000).
        delay(autoDismissMs)
        onDismiss()
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.graphicsLayer{

                // Scaling in graphicsLayer changes only drawing, around the centre, and leaves the
                // layout size alone. EaseOutBack briefly overshoots past 1.
                this.scaleX = scale
                this.scaleY = scale
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(contentAlignment = Alignment.Center) {

                // At 440dp the glow is larger than the 300dp card and is drawn behind it in the
                // centred Box.
                Image(
                    painter = painterResource(id = R.mipmap.bg_vip_first_offer_light),
                    contentDescription = null,
                    modifier = Modifier
                        .size(440.dp)
                        .graphicsLayer{
                            rotationZ = if (entered) rotation else 0f
                        }
                )
                val w = 300.dp

                // At 300dp wide with a 640:834 ratio, the card box is about 391dp tall, and the
                // price bias is measured inside it.
                Box(
                    modifier = Modifier
                        .width(w)
                        .aspectRatio(640f / 834f),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.bg_vip_discount_price),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )

                    Row(
                        modifier = Modifier.align(BiasAlignment(horizontalBias = PRICE_BIAS_X, verticalBias = PRICE_BIAS_Y)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // The bottom padding lifts the 22sp symbol relative to the bottom-aligned
                        // 40sp digits.
                        Text(
                            text = "¥",

                            modifier = Modifier.padding(bottom = 8.dp),
                            color = PriceRed,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = animatedPriceText,
                            color = PriceRed,
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // 倒计时（时、分），剩余时长由 resolveVipCountdownRemainingMillis 计算
            val totalSeconds = remainingMs / 1000
            // Example: 3,725,000 ms is 3725 s, which gives h "01" and m "02". Hours are not
            // capped, so 30 hours shows as "30".
            val h = String.format("%02d", totalSeconds / 3600)
            val m = String.format("%02d", totalSeconds % 3600 / 60)
            val s = String.format("%02d", totalSeconds % 60)

            Text(
                text = "【特价活动${h}小时${m}分钟后结束】",
                color = Color.White,
                fontSize = 15.sp
            )

            Image(
                painter = painterResource(id = R.drawable.ic_close_circle),
                contentDescription = "关闭",
                modifier = Modifier
                    .size(30.dp).debouncedClickable {
                    // The close icon dismisses immediately, without waiting for the entrance to
                    // finish.
                    onDismiss()
                    },
            )
        }
    }
}
