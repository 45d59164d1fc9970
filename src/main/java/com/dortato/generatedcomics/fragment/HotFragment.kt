/*
 * Builds the hot-items screen: a fixed heading, then one vertical scroll holding a swipeable stack
 * of video cards over three colored back cards, followed by section blocks. HotFragment collects
 * cards and sections from HotViewModel and hands the card list to HotCardStack. HotCardStack keeps
 * remembered state for the top index, the exiting card's index and two horizontal offsets. It
 * draws the next card's cover under the playing top card and, while a switch runs, a cover copy of
 * the old top sliding away above both. A finished video calls hotCardStackAdvance, which cycles
 * the top index modulo the list size; the same state objects are handed to HotCardStackDragHandler
 * for the drag gesture.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.activity.AppRoutes
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.detailTitle
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.viewmodel.HotViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToInt

// 爆款页背景色
private val HotPageBg = Color(0xFF0E1013)
private val HotTitleColor = Color(0xFFE7E7E7)

// 后层颜色卡片颜色
private val CardCyan = Color(0xFF14FBFA)
private val CardPurple = Color(0xFFBAABF6)
private val CardYellow = Color(0xFFFCF776)

/**
 * 爆款页：标题「爆款」+ 顶部可滑走的视频卡片；
 * 卡片左右滑 = 切到下一个，到头自动回到首个继续循环。
 */
@Composable
fun HotFragment(
    active: Boolean = true,
    viewModel: HotViewModel = viewModel(),
) {
    BaseScreen(viewModel = viewModel) {
        // Both lists are collected with lifecycle awareness, so collection pauses while the
        // lifecycle is below started.
        val cards by viewModel.cards.collectAsStateWithLifecycle()
        val sections by viewModel.sections.collectAsStateWithLifecycle()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(HotPageBg)
                .statusBarsPadding(),
        ) {
            Text(
                text = "爆款",
                color = HotTitleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 10.dp, bottom = 16.dp),
            )
            // Only this inner column scrolls; the heading above it stays in place.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
            ) {
                // The stack indexes dataList modulo its size, so it must never be composed with an
                // empty list; this guard ensures that, and the spacer goes with it.
                if (cards.isNotEmpty()) {
                    // The active flag reaches each top card's VideoPlayer as its active parameter.
                    HotCardStack(cards, active)
                    Spacer(modifier = Modifier.height(16.dp))
                }
                // 与首页同样的栏目，放在下方
                sections.forEach { section ->
                    HomeSectionBlock(
                        section = section,
                        onClick = {
                            ScreenController.go(AppRoutes.videoList(section.name, section.items))
                        },
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * 可左右滑动的卡片堆，后面依次露出三张底色卡片。
 */
@Composable
private fun HotCardStack(dataList: List<ResourceData.DataResult>, tabActive: Boolean) {
    val size = dataList.size
    // Index of the card on top; hotCardStackAdvance keeps it in 0 until size-1 and wraps it to 0
    // after the last card.
    val topIdx = remember { mutableIntStateOf(0) }
    // Index of the card currently animating out, or null when no switch is running; a non-null
    // value also makes hotCardStackAdvance ignore further calls.
    val exitIdx = remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val offX = remember { Animatable(0f) }      // 顶卡随手指
    val exitX = remember { Animatable(0f) }     // 离场卡

    // The fixed 305dp height matches the height of both HotCoverCard and HotVideoCard.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(305.dp),
    ) {
        val maxW = maxWidth
        // Pixel width reused for the swipe threshold, the scrim progress and the exit distance.
        val fullWidthPx = with(density) { maxW.toPx() }
        // Threshold handed to the drag handler: 28% of the width, which is 280px on a 1000px-wide
        // box.
        val swipeThreshold = fullWidthPx * 0.28f
        // The 24dp left free is the strip where the back cards, offset 8, 16 and 24dp, show beside
        // the top card.
        val cardW = maxW - 24.dp // 卡片宽 = 可用宽度 - 24dp

        // 切换到下一张：当前顶卡转为离场卡滑走，顶卡换成下一张
        fun advance(dir: Float) = hotCardStackAdvance(size, scope, exitIdx, exitX, offX, fullWidthPx, topIdx, dir)

        // 三张颜色卡叠在视频卡下面，各向右多露 8dp，不盖住视频
        ColorBackCard(cardW, x = 24.dp, y = 30.dp, h = 243.dp, color = CardYellow)  // 露出 8dp
        // Each later back card is drawn above the earlier one, taller and placed higher; for
        // example, cyan spans y 10 to 293dp, inside the 305dp box.
        ColorBackCard(cardW, x = 16.dp, y = 20.dp, h = 263.dp, color = CardPurple)  // 露出 8dp
        ColorBackCard(cardW, x = 8.dp, y = 10.dp, h = 283.dp, color = CardCyan)     // 露出 8dp

        // 下一张封面在下，顶卡在其上，离场卡最后绘制
        val progress = (abs(offX.value) / fullWidthPx).coerceIn(0f, 1f)
        // 下一张叠黑罩：透明度 (1 - progress) * 0.8，顶卡被拖远时黑罩逐渐变淡
        HotCoverCard(dataList[(topIdx.intValue + 1) % size], cardW, scrimAlpha = (1f - progress) * 0.80f)
        // Keying on the top index drops the old top card's remembered state, so each new top
        // composes its HotVideoCard and player anew.
        key(topIdx.intValue) {
            // The modulo keeps the index inside the list even if the list has shrunk since topIdx
            // was set.
            val data = dataList[topIdx.intValue % size]
            // Rotation is offX/60 degrees, so a 300px drag tilts the card 5 degrees.
            val topMod = Modifier
                .offset { IntOffset(offX.value.roundToInt(), 0) }
                .graphicsLayer { rotationZ = offX.value / 60f }
                .pointerInput(
                    topIdx.intValue, exitIdx.value, // 切卡/离场时重绑手势
                    HotCardStackDragHandler(exitIdx, offX, swipeThreshold, scope, size, exitX, fullWidthPx, topIdx),
                )
            // A video that plays to its end sends the card out to the left.
            HotVideoCard(data, cardW, tabActive, onEnded = { advance(-1f) }, modifier = topMod)
        }
        // Drawn last, so the leaving cover stays above the new top card until its animation ends
        // and exitIdx returns to null.
        exitIdx.value?.let { idx ->
            key("exit-$idx") {
                val ex = dataList[idx % size]
                // Uses exitX, which starts where the top card was dragged, with the same tilt rule
                // as the top card.
                val exitMod = Modifier
                    .offset { IntOffset(exitX.value.roundToInt(), 0) }
                    .graphicsLayer { rotationZ = exitX.value / 60f }
                HotCoverCard(ex, cardW, modifier = exitMod)
            }
        }
    }
}

/** Sends the top card out towards [dir] (+1 right, -1 left) and brings the next one on top. */
internal fun hotCardStackAdvance(
    size: Int,
    scope: CoroutineScope,
    exitIdx: MutableState<Int?>,
    exitX: Animatable<Float, AnimationVector1D>,
    offX: Animatable<Float, AnimationVector1D>,
    fullWidthPx: Float,
    topIdx: MutableIntState,
    dir: Float,
) {
    // With fewer than two cards there is nothing to switch to, and a running exit must finish
    // first; both cases ignore the call.
    if (size <= 1 || exitIdx.value != null) return
    scope.launch {
        // Order matters: the exit card takes the old index and the current drag offset before the
        // top index and offX reset, so the leaving cover starts exactly where the dragged card was
        // while the next card appears centered.
        exitIdx.value = topIdx.intValue
        exitX.snapTo(offX.value)
        // Wraps after the last card: with size 3, index 2 goes to 0.
        topIdx.intValue = (topIdx.intValue + 1) % size
        offX.snapTo(0f)
        // Travel is 1.3 times the width in the given direction, e.g. to -1300px for dir -1 on a
        // 1000px box.
        exitX.animateTo(dir * fullWidthPx * 1.30f, tween(260)) // 走远一点，彻底出视图
        // Cleared only after the animation ends, so further advances stay blocked for the whole
        // 260ms.
        exitIdx.value = null
        exitX.snapTo(0f)
    }
}

/** 后层纯色卡片 */
@Composable
private fun ColorBackCard(width: Dp, x: Dp, y: Dp, h: Dp, color: Color) {
    Box(
        modifier = Modifier
            .offset { IntOffset(x.toPx().roundToInt(), y.toPx().roundToInt()) }
            .width(width)
            .height(h)
            .clip(RoundedCornerShape(16.dp))
            .background(color),
    )
}

/**
 * 封面卡片（下一张 / 离场卡）：封面静态图 + 与视频卡一致的标题条，
 * 可叠一层黑罩。
 */
@Composable
private fun HotCoverCard(result: ResourceData.DataResult, width: Dp, scrimAlpha: Float = 0f, modifier: Modifier = Modifier) {
    // Same size, corner radius and dark background as HotVideoCard, so the cover lines up with the
    // video card it stands in for.
    Box(
        modifier = modifier
            .width(width)
            .height(305.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1A1A1A)),
    ) {
        // Falls back to imageUrl when coverUrl is empty.
        AppImage(
            data = result.coverUrl().ifEmpty { result.imageUrl() },
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // A zero alpha skips the overlay entirely; exit covers use the default 0.
        if (scrimAlpha > 0f) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = scrimAlpha)))
        }
        HotCardTitleBar(result)
    }
}

/** 卡片透明标题条：标题 + 右侧「做同款」（跳转多参漫画生成） */
@Composable
private fun HotCardTitleBar(result: ResourceData.DataResult) {
    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color(0x00000000), Color(0xCC000000))))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the part before the first '#': "A#B" shows "A", a title without '#' shows
            // whole, and a null title shows nothing.
            Text(
                text = result.title?.split("#")?.get(0) ?: "",
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .border(width = 1.dp, color = Color.White, shape = RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp, vertical = 2.dp)
                    .debouncedClickable {
                        // Passes the second '#'-separated part ("B" of "A#B", empty when there is
                        // none) together with the whole item.
                        ScreenController.go(AppRoutes.multiParamComic(result.title?.split("#")?.getOrNull(1) ?: "", result))
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.mipmap.icon_star_white),
                    contentDescription = null,
                    modifier = Modifier.size(11.dp),
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = "做同款",
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * 视频卡片，[modifier] 由上层追加拖动偏移 + 旋转 + 手势。
 * - 有视频 → 播放视频，先显示封面/图片，点击进入详情
 * - 无视频 → 展示封面图
 * - 底部叠一层透明的标题条
 * - [onEnded] 交给播放器，上层据此自动切下一卡
 */
@Composable
private fun HotVideoCard(
    result: ResourceData.DataResult,
    width: Dp,
    tabActive: Boolean,
    onEnded: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .width(width)
            .height(305.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1A1A1A)),
    ) {
        val videoUrl = result.videoUrl()
        // Items without a video URL show a static image and never trigger onEnded, so no automatic
        // switch comes from them.
        if (videoUrl.isNotEmpty()) {
            // With loop off the video has an end at which onEnded can fire; active ties playback
            // to the tab's active flag.
            VideoPlayer(
                url = videoUrl,
                modifier = Modifier
                    .fillMaxSize()
                    .debouncedClickable {
                        ScreenController.go(AppRoutes.videoDetail(result.detailTitle(), result))
                    },
                // 先显示封面/图片
                coverUrl = result.coverUrl().ifEmpty { result.imageUrl() },
                autoPlay = true,
                muted = false,
                loop = false,
                showControls = true,
                active = tabActive,
                onEnded = onEnded,
            )
        } else {
            // 没有视频，展示封面图片
            AppImage(
                data = result.coverUrl().ifEmpty { result.imageUrl() },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Drawn after the media, so the gradient title bar and its button sit above the player or
        // image.
        HotCardTitleBar(result)
    }
}
