/*
 * Renders the profile tab as a Compose screen backed by MeViewModel. It refreshes the user when
 * the tab becomes active and on resume, then collects loggedIn and userInfo as lifecycle-aware
 * state and derives membership, points text and free-use count from them. A scrolling column draws
 * a header, a membership banner, three quick actions and a settings list over a full-screen
 * background image. Taps lead to ScreenController.go route strings, activity launches or
 * view-model calls, and several account destinations are wrapped in LoginManager.runIfLogin.
 * SettingItems fixes the order of the settings rows, and its labels are also the keys the click
 * handler matches on.
 */
package com.dortato.generatedcomics.fragment

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dortato.common.base.WebViewActivity
import com.dortato.common.ext.trimNumber
import com.dortato.common.manager.LoginManager
import com.dortato.common.util.DateUtils
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.auth.loginCheckClickable
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.faq.FaqActivity
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.MeViewModel

/**
 * Screen-local palette: CardBg fills the quick-action and settings cards, DividerColor the 1 dp
 * separators, and LabelText and SubText the secondary text.
 */
private val PageBg = Color(0xFF0E1013)
private val CardBg = Color(0xFF2D2D2D)
private val PrimaryText = Color(0xFFFFFFFF)
private val LabelText = Color(0xFFEBEBEB)
private val SubText = Color(0xFFBBBBBB)
private val DividerColor = Color(0x1AFFFFFF)

/**
 * Profile screen. The active flag lets a host keep this composable alive while another tab is
 * shown; refreshes happen only while active is true.
 */
@Composable
fun MeFragment(
    active: Boolean = true,
    viewModel: MeViewModel = viewModel(),
) {
    // 激活时及每次页面恢复时刷新用户信息
    LaunchedEffect(active) { if (active) viewModel.refresh() }
    // LaunchedEffect keyed on active re-runs only when the flag changes, so it covers switching to
    // this tab, while this observer covers returning to the app or coming back from another
    // activity.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (active) viewModel.refresh() }

    BaseScreen(viewModel) {
        // loggedIn and userInfo are separate flows, so the header can show the logged-in layout
        // while userInfo is still null; every field read below falls back to an empty string, 0 or
        // false for that case.
        val loggedIn by viewModel.loggedIn.collectAsStateWithLifecycle()
        val userInfo by viewModel.userInfo.collectAsStateWithLifecycle()
        val context = LocalContext.current
        // Comparing with true treats a null userInfo and a null status alike as not a member.
        val isMember = userInfo?.status == true
        val freeNumber = userInfo?.freeNumber ?: 0

        // Routes an action through LoginManager.runIfLogin with the current context; whether and
        // when the action runs is decided there.
        fun runLogin(action: () -> Unit) = LoginManager.runIfLogin(context) { action() }

        Box(Modifier.fillMaxSize()) {
            // Drawn first inside the Box, so the scrolling column paints on top of it; FillWidth
            // scales it to the screen width.
            Image(
                painter = painterResource(R.mipmap.bg_me),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillWidth,
            )
            // statusBarsPadding comes after verticalScroll, so the inset sits inside the scrolled
            // content and moves away with it when the user scrolls.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 顶部：头像 + 昵称 + ID + 点数入口
                Spacer(modifier = Modifier.height(30.dp))
                // loginCheckClickable is placed before padding, so the whole row width, padding
                // included, opens the user_info route.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .loginCheckClickable { ScreenController.go("user_info") }
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An empty avatar string is treated like a missing one, so both fall back to
                    // the bundled logo resource.
                    AppImage(
                        data = userInfo?.avatar?.takeIf { it.isNotEmpty() }
                            ?: R.mipmap.icon_app_logo,
                        modifier = Modifier.size(60.dp),
                        contentScale = ContentScale.Crop,
                        shape = CircleShape,
                    )
                    Spacer(modifier = Modifier.width(14.dp))
                    // The logged-in branch shows the name and a copyable ID; the other branch
                    // shows a login prompt with a hint chip.
                    if (loggedIn) {
                        val clipboard = LocalClipboardManager.current
                        // Prefers a non-empty username, then nickName as it is, then an empty
                        // string; for example, username "" with nickName "Ann" shows "Ann".
                        val displayName =
                            userInfo?.username?.takeIf { it.isNotEmpty() } ?: userInfo?.nickName
                            ?: ""
                        val userId = userInfo?.userId ?: ""
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = displayName,
                                color = PrimaryText,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                Text(
                                    text = "ID:$userId",
                                    color = SubText,
                                    fontSize = 12.sp,
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Image(
                                    painter = painterResource(R.drawable.ic_copy),
                                    contentDescription = "复制ID",
                                    modifier = Modifier
                                        .size(12.dp)
                                        .clickable(enabled = userId.isNotEmpty()) {
                                            clipboard.setText(AnnotatedString(userId))
                                            ToastUtils.show("已复制")
                                        },
                                )
                            }
                        }
                    } else {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = "点击登录",
                                color = PrimaryText,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0x1AFFFFFF))
                                    .padding(horizontal = 10.dp, vertical = 3.dp),
                            ) {
                                Text(
                                    text = "登录享受更多权益",
                                    color = SubText,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                    // The weighted spacer takes all remaining width, pushing the points chip to
                    // the row's end.
                    Spacer(modifier = Modifier.weight(1f))
                    Row(
                        modifier = Modifier
                            .border(1.dp, Color.White, RoundedCornerShape(3.dp))
                            .debouncedClickable {
                                // Members go to the points screen and everyone else to the
                                // open_vip route; isMember is the value from the latest
                                // composition.
                                runLogin {
                                    if (isMember) ScreenController.go("points")
                                    else ScreenController.go("open_vip")
                                }
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.icon_points),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                        )
                        // The real balance appears only when logged in and a member; otherwise it
                        // is masked. For example, loggedIn true with status false gives "***". A
                        // null balance becomes "0" before trimNumber.
                        val pointsText = if (loggedIn && isMember) {
                            (userInfo?.balance ?: "0").trimNumber().toString()
                        } else "***"
                        Spacer(modifier = Modifier.width(3.dp))
                        Text(
                            text = pointsText,
                            modifier = Modifier.align(Alignment.CenterVertically),
                            color = Color.White,
                            fontSize = 13.sp,
                        )
                        Spacer(modifier = Modifier.width(3.dp))
                        Image(
                            painter = painterResource(R.mipmap.icon_jiantou),
                            contentDescription = null,
                            modifier = Modifier.size(6.dp, 11.dp),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))

                // 会员状态 Banner
                Box {
                    // The banner artwork and its click target both follow membership: members open
                    // vip_detail and others open_vip, with no login wrapper here.
                    Image(
                        painter = painterResource(
                            if (isMember) R.mipmap.bg_banner_login else R.mipmap.bg_banner_no_login
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .height(102.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .debouncedClickable {
                                if (isMember) ScreenController.go("vip_detail")
                                else ScreenController.go("open_vip")
                            },
                        contentScale = ContentScale.FillWidth,
                    )
                    if (isMember) {
                        // A YEAR plan with a durationValue above 20 shows the lifetime label, so
                        // 21 shows it and 20 shows the expiry date instead. A null durationValue
                        // counts as 0. Otherwise endTime is converted from "yyyy-MM-dd HH:mm:ss"
                        // to "yyyy.MM.dd" by DateUtils.convert. The text overlays the banner at
                        // its start edge, 40 dp in.
                        Text(
                            text = if (userInfo?.durationType == "YEAR" && (userInfo?.durationValue
                                    ?: 0) > 20
                            ) {
                                "永久会员"
                            } else {
                                "有效期至:" + DateUtils.convert(
                                    userInfo?.endTime,
                                    "yyyy-MM-dd HH:mm:ss",
                                    "yyyy.MM.dd"
                                )
                            },
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 40.dp),
                            color = Colors.GRAY_E3,
                            fontSize = 14.sp,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // 快捷入口：我的合集 / 我的作品 / 点数中心
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(CardBg)
                        .height(80.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    QuickAction(
                        label = "我的合集",
                        icon = R.mipmap.ic_me_collect,
                        modifier = Modifier.weight(1f),
                        onClick = { runLogin { ScreenController.go("my_collections") } },
                    )
                    QuickAction(
                        label = "我的作品",
                        icon = R.drawable.ic_me_works,
                        modifier = Modifier.weight(1f),
                        onClick = { runLogin { ScreenController.go("my_works") } },
                    )
                    QuickAction(
                        label = "点数中心",
                        icon = R.drawable.ic_me_points,
                        modifier = Modifier.weight(1f),
                        onClick = { runLogin { ScreenController.go("points") } },
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                // 设置列表
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(CardBg)
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Dispatch matches the label strings exactly; a label in SettingItems with no
                    // matching branch here renders a row that does nothing, because the when has
                    // no else.
                    SettingItems.forEachIndexed { index, item ->
                        SettingRow(
                            item = item,
                            onClick = {
                                when (item.label) {
                                    "联系客服" -> runLogin {
                                        // The support screen is an Activity rather than a
                                        // ScreenController route, so it is started with an
                                        // explicit Intent from the composition's context.
                                        context.startActivity(
                                            Intent(
                                                context,
                                                FaqActivity::class.java
                                            )
                                        )
                                    }

                                    "清除缓存" -> viewModel.clearCache()

                                    "检查更新" -> viewModel.checkNewVersion()

                                    "关于我们" -> WebViewActivity.start(
                                        context,
                                        "https://agreement.app.example/#/userAgreement?productId=YOUR_PRODUCT_ID",
                                        "用户协议"
                                    )

                                    "隐私协议" -> WebViewActivity.start(
                                        context,
                                        "https://agreement.app.example/#/userPrivacy?productId=YOUR_PRODUCT_ID",
                                        "隐私协议"
                                    )

                                    "设置" -> ScreenController.go("user_info")
                                }
                            },
                        )
                        // Dividers go between rows only; the last item, 设置, gets none, so the card
                        // ends without a trailing line.
                        if (index != SettingItems.lastIndex) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(DividerColor),
                            )
                        }
                        // Logged-in non-members get an extra free-uses row right after the 关于我们
                        // row. With the current list that gives: 关于我们, divider, free-uses row,
                        // divider, then 隐私协议. This row has its own divider because 关于我们 is never
                        // the last item.
                        if (item.label == "关于我们" && loggedIn && !isMember) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(49.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                Image(
                                    painter = painterResource(R.mipmap.icon_free_count),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                )
                                Spacer(modifier = Modifier.width(10.dp))
                                Text(
                                    text = "免费次数",
                                    modifier = Modifier.weight(1f),
                                    color = LabelText,
                                    fontSize = 14.sp,
                                )
                                // For example, freeNumber 3 gives "剩余体验次数:3次"; a null userInfo or
                                // null count shows 0.
                                Text(
                                    text = "剩余体验次数:${freeNumber}次",
                                    modifier = Modifier.padding(vertical = 16.dp),
                                    color = Color.Red,
                                    fontSize = 12.sp,
                                )
                            }
                            // Follows the extra row so it is separated from the next setting like
                            // every other row.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(DividerColor),
                            )
                        }
                    }

                }

                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

/**
 * One equal-width cell of the quick-action card. fillMaxHeight fills the parent's 80 dp, so the
 * whole cell is the click area; it uses plain clickable, unlike the debounced settings rows. The
 * icon is a resource id for painterResource, and the label doubles as its content description.
 */
@Composable
private fun QuickAction(label: String, icon: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(24.dp),
        )
        Spacer(modifier = Modifier.height(7.dp))
        Text(text = label, color = LabelText, fontSize = 13.sp)
    }
}

/**
 * One 49 dp settings row with an icon, a label that takes the remaining width and a trailing
 * arrow. debouncedClickable sits before height, so the full row is tappable; the icon is
 * decorative because the label already names the row.
 */
@Composable
private fun SettingRow(item: MeMenuItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .debouncedClickable(onClick = onClick)
            .height(49.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Image(
            painter = painterResource(item.icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = item.label,
            modifier = Modifier.weight(1f),
            color = LabelText,
            fontSize = 14.sp,
        )
        Image(
            painter = painterResource(R.mipmap.icon_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(7.dp, 12.dp),
        )
    }
}

/**
 * Display order of the settings card. Index order drives divider placement, and each label is also
 * the key matched in MeFragment's click handler, so renaming one here means renaming its branch
 * there too.
 */
private val SettingItems = listOf(
    MeMenuItem("联系客服", R.drawable.ic_me_service),
    MeMenuItem("清除缓存", R.mipmap.icon_clear_cache),
    // 检查更新
    MeMenuItem("检查更新", R.mipmap.ic_me_update),
    MeMenuItem("关于我们", R.mipmap.ic_me_about),
    // 隐私协议
    MeMenuItem("隐私协议", R.mipmap.ic_me_privacy),
    MeMenuItem("设置", R.mipmap.ic_me_setting),
)
