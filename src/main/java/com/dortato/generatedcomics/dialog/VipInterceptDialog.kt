/*
 * Shows a full-screen membership offer dialog in Jetpack Compose, with a countdown whose 24-hour
 * window is saved in SharedPreferences, so reopening the dialog continues the same window instead
 * of restarting it. resolveVipCountdownRemainingMillis reads or starts that window, and the dialog
 * seeds a per-second ticker from it that calls onDismiss at zero. Accepting goes through an
 * agreement checkbox: while it is unchecked, a CheckAgreementDialog asks for consent first, and
 * its agree callback checks the box and calls onAccept. The visible flag only controls placement
 * and back handling, so state and the timer keep running while the dialog is hidden.
 */
package com.dortato.generatedcomics.dialog

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.common.base.WebViewActivity
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.style.Colors
import kotlinx.coroutines.delay

private val Overlay = Color(0xCC000000)

private val PriceRed = Color(0xFFFE323C)
private val TextDark = Color(0xFF3D3D3D)
private val TextGray = Color(0xFF878A9A)
private val CountdownBg = Color(0x1AFE323C)
private val BtnBrush = Brush.horizontalGradient(listOf(Color(0xFF1697F3), Color(0xFF11C3FF)))

private const val TABLE_ASPECT = 0.9126214f

/* 1 天倒计时窗口：SharedPreferences 记录本轮起算时间 */
private const val PREFS_NAME = "vip_intercept_countdown"

private const val KEY_COUNTDOWN_START = "countdown_start_time_vip"

/**
 * Window length is 24 × 60 × 60 × 1000 = 86,400,000 ms.
 */
private const val COUNTDOWN_DURATION_MS = 24 * 60 * 60 * 1000L

/** 若仍在本轮「1 天」窗口内，返回剩余毫秒；否则（含未设置/已过期）开启新窗口并返回整段 24h */
fun resolveVipCountdownRemainingMillis(context: Context): Long {
    val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    val now = System.currentTimeMillis()
    val start = prefs.getLong(KEY_COUNTDOWN_START, 0L)
    val elapsed = now - start
    // Three cases fall through and start a new window: a stored start of 0 (never set), a negative
    // elapsed time (the clock is now earlier than the start), or an elapsed time of 24h or more.
    // Example: a start saved 6 hours ago gives elapsed 21,600,000 and returns 64,800,000 ms (18
    // h).
    if (start > 0L && elapsed >= 0L && elapsed < COUNTDOWN_DURATION_MS) {
        return COUNTDOWN_DURATION_MS - elapsed
    }
    // Any call outside a live window writes now as the new start, so a plain query can begin a
    // window; apply() writes asynchronously.
    prefs.edit().putLong(KEY_COUNTDOWN_START, now).apply()
    return COUNTDOWN_DURATION_MS
}

/** 剩余分钟数（向下取整，至少为 1） */
fun vipCountdownRemainingMinutes(context: Context): Int =
    (resolveVipCountdownRemainingMillis(context) / 60_000L).toInt().coerceAtLeast(1)

/**
 * VIP 拦截弹窗，倒计时结束后自动调用 onDismiss。
 */
@Composable
fun VipInterceptDialog(
    price: String = "9.8",
    trialNotice: String = "9.8元试用30天会员，到期自动续费29.9元/月，可随时取消",
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
    visible: Boolean = true
) {
    // Back dismisses only while visible; when hidden the handler is disabled and back goes to
    // other handlers.
    BackHandler(enabled = visible, onDismiss)
    var shown by rememberSaveable { mutableStateOf(false) }
    // shown is saveable and set true after the first composition, so the 0→1 scale animation
    // (EaseOutBack briefly overshoots 1) runs on first show but not again after a configuration
    // change.
    LaunchedEffect(Unit) { shown = true }
    val scale = animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(400, easing = EaseOutBack),
        label = "scale"
    )
    // The checkbox state survives configuration changes, while showAgreementDialog below uses
    // plain remember and resets.
    var agreed by rememberSaveable { mutableStateOf(false) }
    /** 未勾选协议时点击「立即开通」由弹窗向用户说明是否同意协议 */
    var showAgreementDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Seeded once per composition from the saved window; after recreation it is read again from
    // preferences, which return the time left in the same window.
    var remainingMs by remember {
        mutableLongStateOf(resolveVipCountdownRemainingMillis(context))
    }
    // Counts down in fixed 1-second steps from the seed instead of rereading the clock; the loop
    // runs whatever visible is, and onDismiss fires once remainingMs reaches 0.
    LaunchedEffect(Unit) {
        while (remainingMs > 0L) {
            delay(1000)
            remainingMs = (remainingMs - 1000L).coerceAtLeast(0L)
        }
        onDismiss()
    }
    // Example: remainingMs 3,725,400 → totalSec 3725 → 01:02:05; a fresh window shows 24:00:00.
    val totalSec = remainingMs / 1000L
    val cdH = "%02d".format(totalSec / 3600)
    val cdM = "%02d".format((totalSec % 3600) / 60)
    val cdS = "%02d".format(totalSec % 60)
    // Accepting requires the checkbox; otherwise the consent dialog at the end of this function is
    // shown instead of calling onAccept.
    val onAcceptClick: () -> Unit = { if (!agreed) showAgreementDialog = true else onAccept() }
    // The overlay's no-ripple clickable takes taps on the dimmed area, so they neither reach
    // content beneath nor dismiss the dialog.
    Box(
        modifier = Modifier
            .placeWhen(visible)
            .fillMaxSize()
            .background(Overlay)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {},
        contentAlignment = Alignment.Center
    ) {
        // graphicsLayer scales the whole card around its center from the scale animation without
        // changing its layout size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 27.dp)
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            contentAlignment = Alignment.TopStart
        ) {
            // The close icon is shifted 46dp above the card's top edge.
            Image(
                painter = painterResource(id = R.drawable.ic_close_circle),
                contentDescription = "关闭",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(y = (-46).dp)
                    .size(26.dp)
                    .debouncedClickable(onClick = onDismiss)
            )
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // matchParentSize sizes this background to whatever the Column below measures, and
                // FillBounds stretches the image to that size.
                Image(
                    painter = painterResource(R.mipmap.bg_vip_intercept_card),
                    contentDescription = null,
                    modifier = Modifier
                        .matchParentSize()
                        .clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.FillBounds
                )
                // This decoration is moved 20dp right and 25dp up so it hangs over the card's
                // top-right corner.
                Image(
                    painter = painterResource(R.mipmap.bg_vip_intercept_highlight_col),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(20.dp, (-25).dp)
                        .size(122.dp)
                        ,
                    contentScale = ContentScale.Crop
                )
                Column(modifier = Modifier.fillMaxWidth()) {
                // alignByBaseline puts the 18, 26 and 28sp texts on one shared text baseline.
                Row(modifier = Modifier.padding(start = 20.dp, top = 16.dp)) {
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = "新人特惠", color = TextDark, fontSize = 18.sp
                    )
                    Text(
                        modifier = Modifier.alignByBaseline().padding(start = 8.dp),
                        text = "限时", color = PriceRed, fontSize = 26.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = price, color = PriceRed, fontSize = 28.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = "元", color = PriceRed, fontSize = 26.sp, fontWeight = FontWeight.Bold
                    )

                }
                Spacer(Modifier.height(2.dp))
                Text(text = "赠送100点数", modifier = Modifier.padding(start = 20.dp), color = Color.Transparent, fontSize = 13.sp)
                Row(
                    modifier = Modifier.padding(start = 20.dp, top = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "活动仅剩：", color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    CountdownCell(cdH)
                    CountdownSuffix("时")
                    CountdownCell(cdM)
                    CountdownSuffix("分")
                    CountdownCell(cdS)
                    Spacer(Modifier.width(4.dp))
                    Text(text = "秒", color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                // aspectRatio sets the image height from its width after the 20dp side padding.
                Image(
                    painter = painterResource(id = R.mipmap.bg_vip_intercept_table),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 12.dp)
                        .aspectRatio(TABLE_ASPECT),
                    contentScale = ContentScale.FillBounds
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 16.dp, end = 20.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tapping flips agreed, and on recomposition the icon switches between the
                    // selected and unselected resources.
                    Image(
                        painter = painterResource(
                            id = if (agreed) R.mipmap.icon_check_select_round else R.mipmap.icon_check_unselect_round
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .debouncedClickable(onClick = { agreed = !agreed })
                    )
                    Spacer(Modifier.width(5.dp))
                    // Each agreement title in the annotated text opens a WebViewActivity with a
                    // matching page title.
                    Text(
                        text = interceptAgreementText(
                            onMember = {
                                WebViewActivity.start(
                                    context,
                                    "https://agreement.example/#/Chongzhi?productId=YOUR_PRODUCT_ID",
                                    "会员服务协议"
                                )
                            },
                            onRenew = {
                                WebViewActivity.start(
                                    context,
                                    "https://agreement.example/#/Xufei?productId=YOUR_PRODUCT_ID",
                                    "自动续费协议"
                                )
                            }
                        ),
                        color = TextGray,
                        fontSize = 11.sp
                    )
                }
                Text(
                    text = trialNotice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 8.dp, end = 20.dp),
                    color = TextGray,
                    fontSize = 11.sp
                )
                // Modifier order matters here: clip and background cover the full 283×46dp button,
                // clicks land on that whole area, and the trailing top padding only pushes the
                // label down inside it.
                Text(
                    text = "立即开通",
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .align(Alignment.CenterHorizontally)
                        .width(283.dp)
                        .height(46.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Colors.BrandColor)
                        .debouncedClickable(onClick = onAcceptClick)
                        .padding(top = 12.dp),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // A second way to dismiss besides the close icon; the 48dp height with inner top
                // padding makes the tap area larger than the label.
                Text(
                    text = "放弃优惠",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .debouncedClickable(onClick = onDismiss)
                        .padding(top = 16.dp),
                    color = TextGray,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
        }
    }
    // Only onAcceptClick shows this dialog; its agree action both checks the box and continues
    // with onAccept.
    if (showAgreementDialog) {
        CheckAgreementDialog(
            onAgree = {
                agreed = true
                onAccept()
            },
            onDismiss = { showAgreementDialog = false },
            text = "我已阅读并同意《会员服务协议》和《自动续费协议》"
        )
    }
}

/**
 * Measures the content and reports its full size either way, but places it only when placed is
 * true; unplaced content is not drawn and gets no input, while the composition, its state and its
 * effects stay alive.
 */
private fun Modifier.placeWhen(placed: Boolean): Modifier = this.layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    layout(placeable.width, placeable.height) {
        if (placed) {
            placeable.place(0, 0)
        }
    }
}

/**
 * One two-digit countdown field on a tinted, rounded 28dp square.
 */
@Composable
private fun CountdownCell(text: String) {
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(CountdownBg),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = PriceRed, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A unit label between countdown cells, with 4dp spacing on each side.
 */
@Composable
private fun CountdownSuffix(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 4.dp),
        color = TextDark,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Builds the agreement sentence with two clickable link spans tagged member and renew; each link's
 * click runs the matching callback, and both links use the darker text color against the gray base
 * text.
 */
@Composable
private fun interceptAgreementText(onMember: () -> Unit, onRenew: () -> Unit): AnnotatedString =
    buildAnnotatedString {
        append("开通前请阅读")
        withLink(
            LinkAnnotation.Clickable("member", TextLinkStyles(SpanStyle(color = TextDark))) { onMember() }
        ) { append("《会员服务协议》") }
        append("和")
        withLink(
            LinkAnnotation.Clickable("renew", TextLinkStyles(SpanStyle(color = TextDark))) { onRenew() }
        ) { append("《自动续费协议》") }
    }
