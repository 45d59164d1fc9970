/*
 * Renders the creation result screen as a two-column lazy grid. Its first three rows span both
 * columns: a video card, an action row and a spacer. One tile per plaza entry follows.
 * CreationResultViewModel supplies all data: init runs once with the route arguments, the state is
 * collected with the lifecycle, and its stage picks either the player or a generating/failed
 * placeholder. All three actions check the same hasVideo flag first. Save and share are also
 * handed the State holder itself rather than a snapshot. ActionItem and PlazaItem are the building
 * blocks for the action row and the grid tiles.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.CreationResultViewModel
import com.dortato.generatedcomics.widget.BlurBackground
import com.dortato.generatedcomics.widget.GlideImage
import kotlinx.coroutines.launch

/**
 * Shared dark fill for the action row and the plaza tiles, and the tint passed to the blurred
 * cover behind the video.
 */
private val ModuleBg = Color(0xFF26282B)
private val SecondText = Color(0xFFA1A1A1)
/**
 * Two-stop gradient used only for the 1.5dp border of the video card.
 */
private val CardBorderBrush = Brush.linearGradient(
    listOf(Color(0xFF7B61FF), Color(0xFF00C2FF))
)

/**
 * 创作生成结果页：生成中/失败时展示占位，成功后展示视频及制作同款、保存相册、分享好友操作，底部为视频广场。
 */
@Composable
fun CreationResultActivity(
    id: String,
    title: String,
    cover: String,
    viewModel: CreationResultViewModel = viewModel(),
) {
    // Keyed on Unit, so init runs once when the screen enters composition and not on
    // recompositions. A new id passed to a screen that is already shown would not re-run it.
    LaunchedEffect(Unit) { viewModel.init(id, title, cover) }
    // The State holder is kept apart from the delegated value because SaveVideoToAlbumAction and
    // ShareCoverAction receive uiState. They can read the state as it is when they run, not as it
    // was at click time.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val state by uiState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the SUCCESS stage counts as having a video. FAIL and every other stage show the
    // placeholder, and each action then toasts instead of acting.
    val hasVideo = state.stage == CreationResultViewModel.Stage.SUCCESS

    AppScaffold(
        viewModel = viewModel,
        title = "创作生成",
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG)
                .padding(padding),
            contentPadding = PaddingValues(16.dp, 0.dp, 16.dp, 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // maxLineSpan makes this row take both grid columns. The next two items use the same
            // span.
            item(span = { GridItemSpan(maxLineSpan) }) {
                // 视频区域：cover 整图做背景，成功后居中播放视频
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .height(320.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .border(1.5.dp, CardBorderBrush, RoundedCornerShape(16.dp))
                ) {
                    // 使用 cover 整图作为背景，配实色 mask
                    BlurBackground(
                        imageUrl = cover,
                        modifier = Modifier.fillMaxSize(),
                        tintColor = ModuleBg,
                    )
                    // The player fills the card's 320dp height at a 9:16 ratio, so it is about
                    // 180dp wide and centered over the blurred cover.
                    if (hasVideo) {
                        VideoPlayer(
                            url = state.videoUrl,
                            coverUrl = cover,
                            autoPlay = true,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .fillMaxHeight()
                                .aspectRatio(9f / 16f),
                        )
                    } else {
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Any stage that is neither SUCCESS nor FAIL is shown as still
                            // generating.
                            val isFail = state.stage == CreationResultViewModel.Stage.FAIL
                            GlideImage(
                                data = if (isFail) R.mipmap.icon_generating_fail_big
                                        else R.mipmap.icon_gif_start,
                                modifier = Modifier.width(64.dp),
                                contentScale = ContentScale.FillWidth,
                            )
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = if (isFail) "生成失败" else "生成中",
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = if (isFail) "请稍后重试" else "预计需要5-10分钟",
                                color = Color(0xCCFFFFFF),
                                fontSize = 13.sp,
                            )
                            // 生成中时提供去我的作品查看的入口
                            if (!isFail) {
                                Spacer(Modifier.height(16.dp))
                                // RoundedCornerShape(50) is a percentage, which gives a pill.
                                // Clipping comes before the background so the fill follows the
                                // pill shape. The padding comes after the clickable modifier, so
                                // the padded area also responds to taps.
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(50))
                                        .background(Colors.MetalBrush)
                                        .debouncedClickable { ScreenController.replace("my_works") }
                                        .padding(horizontal = 28.dp, vertical = 11.dp)
                                ) {
                                    Text(
                                        text = "去我的作品查看",
                                        color = Colors.PAGE_BG,
                                        fontSize = 14.sp,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            item(span = { GridItemSpan(maxLineSpan) }) {
                // 操作按钮行（同款 / 保存相册 / 分享好友）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(ModuleBg)
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // While the video is missing this only toasts. Otherwise it replaces the
                    // current screen with the route built from the title.
                    ActionItem(
                        icon = R.mipmap.ic_work_copy_white,
                        label = "制作同款",
                        onClick = {
                            if (!hasVideo) ToastUtils.show("视频生成中")
                            else ScreenController.replace(AppRoutes.multiParamComic(title))
                        },
                    )
                    ActionItem(
                        icon = R.mipmap.ic_work_img_white,
                        label = "保存相册",
                        onClick = {
                            if (!hasVideo) ToastUtils.show("视频生成中")
                            else {
                                // If the composition's context is not a FragmentActivity, the safe
                                // cast yields null and the save is reported as failed.
                                val activity = context as? FragmentActivity
                                // A blank video URL also counts as a failure, even when the stage
                                // is SUCCESS. Saving otherwise goes through viewModel.saveToAlbum,
                                // which receives the action as a lambda.
                                if (activity == null || state.videoUrl.isBlank()) ToastUtils.show("保存失败")
                                else viewModel.saveToAlbum { SaveVideoToAlbumAction(activity, title, uiState)() }
                            }
                        },
                    )
                    // Only this icon passes a tint. Sharing runs in the composition's coroutine
                    // scope rather than going through the view model like saving does.
                    ActionItem(
                        icon = R.mipmap.ic_work_share,
                        label = "分享好友",
                        tint = Color.White,
                        onClick = {
                            if (!hasVideo) ToastUtils.show("视频生成中")
                            else if (state.videoUrl.isBlank()) ToastUtils.show("分享失败")
                            else scope.launch { ShareCoverAction(context, cover, title, uiState)() }
                        },
                    )
                }
            }

            // A zero-height full-width row. With the 10dp vertical spacing it adds a second gap,
            // so the action row and the first plaza tiles end up 20dp apart.
            item(span = { GridItemSpan(maxLineSpan) }) { Spacer(Modifier.height(0.dp)) }

            // Each plaza work takes one of the two columns. The click handler passed here is
            // empty, so tapping a tile does nothing.
            items(state.plaza) { work -> PlazaItem(work) { } }
        }
    }
}

/**
 * One icon-above-label button in the action row. A null tint applies no color filter and draws the
 * icon with its own colors.
 */
@Composable
private fun ActionItem(
    icon: Int,
    label: String,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    // The click area is the whole column, icon and label together, debounced.
    Column(
        modifier = Modifier
            .debouncedClickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label doubles as the icon's content description for accessibility.
        Image(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            colorFilter = tint?.let { ColorFilter.tint(it) },
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 13.sp,
        )
    }
}

/**
 * One grid tile showing a work's cover with a play badge. Its caller decides what a tap does.
 */
@Composable
fun PlazaItem(item: ResourceData.DataResult, onClick: () -> Unit) {
    // The 0.72 width-to-height ratio makes tiles taller than wide. For example, a 160dp column
    // gives a tile about 222dp high.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.72f)
            .clip(RoundedCornerShape(10.dp))
            .background(ModuleBg)
            .debouncedClickable { onClick() },
    ) {
        // The cover URL is used unless it is an empty string, in which case the image URL is used.
        // A cover that is only whitespace is not replaced.
        AppImage(
            data = item.coverUrl().ifEmpty { item.imageUrl() },
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // A decorative play badge centered over the cover, so it has no content description.
        Image(
            painter = painterResource(R.drawable.ic_music_play),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .size(32.dp),
        )
    }
}
