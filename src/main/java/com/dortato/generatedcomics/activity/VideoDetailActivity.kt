/*
 * Renders a full-screen detail page for one video resource. Layers are stacked in this order: a
 * blurred cover, a dark gradient, a centred player sized to the cover's aspect ratio, a bottom
 * panel and a top bar. The view model supplies the liked flag, and loadLikeState reruns whenever
 * the item id changes. Like and share actions pass through a login guard, and share also checks
 * the membership flag before launching shareVideo. BottomInfo owns the expand state of the
 * description and passes it down to DescriptionCard, which styles its text through
 * buildDescription.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.dortato.common.manager.LoginManager
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.VideoDetailViewModel
import kotlinx.coroutines.launch

/**
 * 视频详情页：高斯模糊封面背景 + 黑色遮罩 +
 * 视频播放 + 底部标题/描述/点赞/分享/做同款。
 */
@Composable
fun VideoDetailActivity(
    title: String,
    item: ResourceData.DataResult?,
    viewModel: VideoDetailViewModel = viewModel()
) {
    // Collected with lifecycle awareness, so updates stop while the screen is below STARTED; only
    // the liked field is read from it here.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // 进入页面时拉取当前视频的点赞状态。
    LaunchedEffect(item?.id) { viewModel.loadLikeState(item?.id ?: "") }
    // Prefers coverUrl and falls back to imageUrl when coverUrl is empty; with a null item it
    // becomes "". Example: coverUrl "" and imageUrl "a.jpg" gives "a.jpg".
    val cover = item?.coverUrl()?.ifEmpty { item.imageUrl() } ?: ""
    // Scope is bound to this composition, so a share still running is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // 封面真实宽高比：先给宽屏兜底（16:10），异步读到真实像素后再更新，播放器随之自适应。
    val aspect = remember(cover) { mutableFloatStateOf(16f / 10f) }
    // 登录守卫：经 LoginManager.runIfLogin 执行传入的动作。
    val context = LocalContext.current
    // Wraps any action in LoginManager.runIfLogin; onLike and onShare use it, while onMakeSame and
    // back navigation do not.
    val runWithLogin = { action: () -> Unit -> LoginManager.runIfLogin(context) { action() } }

    // Keyed on cover, so the ratio is reloaded if the cover changes and the load is cancelled when
    // the screen leaves composition.
    LaunchedEffect(cover) {
        // With a blank cover nothing is loaded and the player keeps the 16:10 fallback.
        if (cover.isBlank()) return@LaunchedEffect
        val loader = Coil.imageLoader(context)
        // allowHardware(false) turns off hardware bitmaps for this one request; only the
        // drawable's intrinsic size is read afterwards.
        val request = ImageRequest.Builder(context)
            .data(cover)
            .allowHardware(false)
            .build()
        // execute suspends until the load ends; any result other than SuccessResult yields null
        // and leaves the ratio unchanged.
        val drawable = (loader.execute(request) as? SuccessResult)?.drawable
        // Intrinsic sizes can be non-positive for drawables without a fixed size, so both are
        // checked before dividing. Example: 1080×1920 gives 0.5625, a portrait player.
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            aspect.floatValue = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
        }
    }

    // Box children draw in declaration order, so each later block sits on top of the earlier ones
    // and the top bar stays clickable above the player.
    Box(modifier = Modifier.fillMaxSize().background(Colors.PAGE_BG)) {
        // 封面高斯模糊背景（铺满）
        if (cover.isNotBlank()) {
            AppImage(
                data = cover,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(40.dp)
            )
        }

        // 黑色遮罩：纵向渐变。
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0x33000000),
                        0.5f to Color(0x1A000000),
                        1f to Color(0xE60E1013)
                    )
                )
        )

        // The player only exists when an item is present; the blurred background and bottom panel
        // still show for a null item.
        if (item != null) {
            // Reading aspect.floatValue inside the modifier makes the player re-measure once the
            // real cover ratio arrives.
            VideoPlayer(
                url = item.videoUrl(),
                coverUrl = cover,
                modifier = Modifier
                    .align(Alignment.Center)
                    // 按封面宽高比显示。
                    .fillMaxWidth()
                    .aspectRatioSafe(aspect.floatValue),
                autoPlay = true,
                loop = false
            )
        }

        // 底部信息区
        Box(modifier = Modifier.align(Alignment.BottomStart)) {
            // item?.id.orEmpty() means a null item toggles a like for the empty id.
            BottomInfo(
                title = item?.title.orEmpty(),
                description = item?.description.orEmpty(),
                liked = state.value.liked,
                onLike = { runWithLogin { viewModel.toggleLike(item?.id.orEmpty()) } },
                onShare = {
                    // 会员状态为 false 时跳转开通 VIP，否则异步分享。
                    runWithLogin {
                        // Only an explicit false sends the user to VIP; if getLocalUserInfo
                        // returns null, the else branch runs and the share proceeds.
                        if (UserLoginInfo.getLocalUserInfo()?.isStatus == false) {
                            ScreenController.go("open_vip")
                        } else {
                            // shareVideo is launched in the screen scope with the possibly null
                            // item and the page title.
                            scope.launch { shareVideo(context, cover, item, title) }
                        }
                    }
                },
                onMakeSame = {
                    ScreenController.go(AppRoutes.multiParamComic(title, item))
                }
            )
        }

        // 顶部返回 + AI 生成角标
        Column(modifier = Modifier.statusBarsPadding()) {
            // The back icon's click area is only its 8×14 dp size, since the padding is applied
            // before debouncedClickable.
            Image(
                painter = painterResource(com.dortato.composecommon.R.drawable.ic_head_back),
                contentDescription = "返回",
                modifier = Modifier
                    .padding(start = 16.dp, top = 10.dp)
                    .size(width = 8.dp, height = 14.dp)
                    .debouncedClickable { ScreenController.back() }
            )
            // Clip and border share the same 3 dp shape, so the outline follows the rounded
            // corners; the inner padding is horizontal only.
            Box(
                modifier = Modifier
                    .padding(start = 28.dp, top = 30.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(3.dp))
                    .padding(horizontal = 10.dp, vertical = 0.dp)
            ) { Text("AI生成", color = Color(0xCCFFFFFF), fontSize = 11.sp) }
        }
    }
}

// 宽高比非正（或 NaN）时回退到 16:10。
private fun Modifier.aspectRatioSafe(ratio: Float): Modifier =
    aspectRatio(if (ratio > 0f) ratio else 16f / 10f)

/**
 * Lays out the bottom panel from top to bottom: the like action, a row with the title and share
 * action, the description card, the make-same button and a warning line. It holds no data of its
 * own beyond the expand flag and forwards every click to the caller's lambdas.
 */
@Composable
private fun BottomInfo(
    title: String,
    description: String,
    liked: Boolean,
    onLike: () -> Unit,
    onShare: () -> Unit,
    onMakeSame: () -> Unit
) {
    // Held with remember rather than rememberSaveable, so the card collapses again after a
    // configuration change.
    var expanded by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp)
    ) {
        // 右侧点赞（按状态切换图标）
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // Passes no tint, so the selected and normal drawables keep their own colours.
            ActionItem(
                icon = if (liked) R.drawable.ic_like_selected else R.drawable.ic_like_normal,
                label = "点赞",
                onClick = onLike
            )
        }

        Spacer(Modifier.height(7.dp))
        // Bottom alignment lines the end of the title up with the share label.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            // Shows only the text before the first "#": "Cat#cute#fun" shows "Cat", text without
            // "#" shows in full, and "#tag" shows nothing.
            Text(
                text = title.split("#")[0],
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f)
            )
            // Uses a smaller 20 dp icon than the like action's default of 26 and tints it white.
            ActionItem(
                icon = com.dortato.generatedcomics.R.mipmap.ic_work_share,
                label = "分享",
                tint = Color.White,
                size = 20,
                onClick = onShare
            )
        }
        Spacer(Modifier.height(14.dp))

        // 描述卡片
        DescriptionCard(
            description = description,
            expanded = expanded,
            onToggle = { expanded = !expanded }
        )

        Spacer(Modifier.height(16.dp))
        // A 26 dp corner radius on a 52 dp height gives fully round ends. Clipping before the
        // background keeps the metal brush inside that shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(Colors.MetalBrush)
                .debouncedClickable(onClick = onMakeSame),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(com.dortato.generatedcomics.R.mipmap.icon_black_star),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text("做同款", color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }

        Spacer(Modifier.height(12.dp))
        // Centred horizontally within the Column, independently of the full-width rows above.
        Row(modifier = Modifier.align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.ic_mf_warning), null, Modifier.size(12.dp))
            Spacer(Modifier.width(4.dp))
            Text("禁止利用AI从事任何违法活动", color = Color(0x99FFFFFF), fontSize = 11.sp)
        }
    }
}

/**
 * Stacks an icon over a white label. Because the clickable modifier comes before the 4 dp padding,
 * the padding is part of the touch area. A null tint applies no colour filter, and size is in dp.
 */
@Composable
private fun ActionItem(
    icon: Int,
    label: String,
    tint: Color? = null,
    size: Int = 26,
    onClick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .debouncedClickable(onClick = onClick)
            .padding(4.dp)
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(size.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) }
        )
        Spacer(Modifier.height(1.dp))
        Text(label, color = Color.White, fontSize = 12.sp)
    }
}

/**
 * Shows the description in one ellipsised line when collapsed. When expanded, the text grows to a
 * fixed 80 dp height that scrolls. The toggle label and arrow on the right flip with expanded and
 * call onToggle, which lets the parent own the state.
 */
@Composable
private fun DescriptionCard(description: String, expanded: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF323436))
            .padding(horizontal = 12.dp, vertical = 12.dp),
        // 展开时贴顶（收起 icon 靠上），收起时垂直居中。
        verticalAlignment = if (expanded) Alignment.Top else Alignment.CenterVertically
    ) {
        // Rebuilt on every recomposition; the prefix is always present even when the description
        // is empty.
        val text = buildDescription(description)
        // Expanded uses Int.MAX_VALUE lines inside a fixed 80 dp box, so short text leaves blank
        // space and long text scrolls. Collapsed uses one line, and the weight lets it shrink to
        // leave room for the toggle.
        Text(
            text = text,
            fontSize = 13.sp,
            // 行高居中：Trim.None + bounds 居中，避免顶高底低。
            lineHeight = 20.sp,
            style = TextStyle(
                platformStyle = PlatformTextStyle(includeFontPadding = false),
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.None
                )
            ),
            maxLines = if (expanded) Int.MAX_VALUE else 1,
            overflow = TextOverflow.Ellipsis,
            // 仅展开时滚动，限高后可滚动；收起时保持单行轻量。
            modifier = Modifier
                .weight(1f)
                .let { if (expanded) it.height(80.dp).verticalScroll(rememberScrollState()) else it }
        )
        // Keeps an 8 dp gap so the ellipsis never touches the toggle.
        Spacer(Modifier.width(8.dp))
        Row(
            modifier = Modifier.debouncedClickable(onClick = onToggle),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The same word serves as the visible label and the icon's content description for
            // each state.
            Text(text = if (expanded) "收起" else "展开", color = Color.White, fontSize = 13.sp)
            Image(
                painter = painterResource(if (expanded) R.drawable.ic_collapse_up else R.drawable.ic_expand_down),
                contentDescription = if (expanded) "收起" else "展开",
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

// 描述文案："描述词:" 前缀加粗，正文去掉 "#"。
private fun buildDescription(description: String): AnnotatedString = buildAnnotatedString {
    // The prefix gets its own colour and bold weight, so it stays distinct from the grey body
    // text.
    withStyle(SpanStyle(color = Color(0xFF9BD3EB), fontWeight = FontWeight.Bold)) { append("描述词:") }
    // Removes every "#", unlike the title, which is cut at the first one: "a#b#c" becomes "abc".
    withStyle(SpanStyle(color = Colors.GRAY_E3)) { append(description.replace("#", "")) }
}
