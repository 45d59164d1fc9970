/*
 * Shows a list of generated scenes as full-screen pages in a vertical pager, one ScenePage per
 * item, with a bottom bar that opens a scene-picker sheet. VideoPlayActivity owns the shared pager
 * state and the showSheet flag. ScenePage reports the end of playback through onSegmentEnd, which
 * the pager turns into an animated scroll to the next page. ScenesSheet reports a picked index,
 * which scrolls the same pager. The WorkVideoDetailViewModel is passed down to every page and
 * handles saving a video to the album and deleting a work.
 */
package com.dortato.generatedcomics.activity

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.data.isFailed
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.WorkVideoDetailViewModel
import kotlinx.coroutines.launch

// 场景弹窗的深灰底色。
private val SheetBg = Color(0xFF2C2C2E)

/**
 * 场景视频播放页：上下翻页、播完自动翻到下一页、底部场景选择弹窗。
 */
@Composable
fun VideoPlayActivity(
    list: List<ResourceData.DataResult>,
    startIndex: Int = 0,
    collectionTitle: String = "",
    isMine: Boolean = false,
    viewModel: WorkVideoDetailViewModel = viewModel()
) {
    // Callbacks such as onSegmentEnd and onSelect are not suspend functions, so page scrolls are
    // launched in this composition-bound scope. Pending animations are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // The pager's page count always equals the list size, so a page index is also a list index.
    // ScenesSheet relies on this when it hands back a position.
    val pageCount = list.size
    // initialPage is only read when the state is first remembered. A later change to startIndex
    // does not move the pager.
    val pagerState =
        rememberPagerState(initialPage = startIndex) { pageCount }

    // 底部菜单栏高度。
    var menuBarHeight by remember { mutableIntStateOf(0) }
    // Set to true by tapping the bottom bar. Reset to false either by picking a scene or by
    // dismissing the sheet.
    var showSheet by remember { mutableStateOf(false) }

    BaseScreen(viewModel = viewModel) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG)
        ) {
            // The pager takes all height left after the 80dp gradient strip. The menu bar is drawn
            // later in the outer Box, so it overlays the bottom of this column instead of taking
            // space in it.
            Column(modifier = Modifier.fillMaxSize()) {
                // 垂直翻页；只有稳定停在当前页时才播放当前视频。
                VerticalPager(
                    state = pagerState,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                ) { index ->
                    val item = list.getOrNull(index) ?: return@VerticalPager
                    // For example, while swiping from page 2 to page 3, isScrollInProgress is
                    // true, so no page is active and every player is told to be inactive. Once the
                    // pager settles on page 3, only that page becomes active.
                    val isActive = index == pagerState.currentPage && !pagerState.isScrollInProgress
                    // isLast is passed into ScenePage, but ScenePage never reads it.
                    val isLast = index == pageCount - 1
                    ScenePage(
                        item = item,
                        isActive = isActive,
                        isLast = isLast,
                        bottomInset = 0.dp,
                        isMine = isMine,
                        onSegmentEnd = {
                            // 当前页播完后翻到下一页。
                            if (index == pagerState.currentPage && index < pageCount - 1) {
                                // The guard ignores end events from pages that are not current and
                                // stops at the last page. With 5 pages, page 4 finishing does
                                // nothing, while page 1 finishing animates to page 2.
                                scope.launch {
                                    pagerState.animateScrollToPage(index + 1)
                                }
                            }
                        },
                        viewModel = viewModel
                    )
                }

                // 视频下方的渐变过渡。
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .background(
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                1f to Colors.PAGE_BG
                            )
                        )
                )
            }

            // 返回按钮。
            Image(
                painter = painterResource(com.dortato.composecommon.R.drawable.ic_head_back),
                contentDescription = "返回",
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(start = 20.dp, top = 16.dp)
                    .size(width = 8.dp, height = 14.dp)
                    .debouncedClickable { ScreenController.back() }
            )

            // 底部 “共N个场景” 菜单栏，黑色背景 + 圆角区域。
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .align(Alignment.BottomCenter)
                    .background(Color.Black)
            ) {
                // Modifier order matters here. navigationBarsPadding and the 16dp horizontal
                // padding come before clip and background, so the dark rounded card sits inset
                // from the screen edges and above the navigation bar. The click area covers only
                // the card, and the final padding insets the icon and text inside the card.
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp)
                        .onGloballyPositioned { menuBarHeight = it.size.height }
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF26282B))
                        .debouncedClickable { showSheet = true }
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_home_scene),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    // With collectionTitle "Summer" and 3 items this builds "Summer·共3个场景". A
                    // blank title drops the prefix and the dot, giving "共3个场景".
                    val menuText = buildString {
                        if (collectionTitle.isNotBlank()) append(collectionTitle).append("·")
                        append("共").append(list.size).append("个场景")
                    }
                    Text(
                        text = menuText,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 14.sp
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_collapse_up),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            // 底部场景选择弹窗。
            if (showSheet) {
                // onSelect starts the scroll animation and closes the sheet in the same callback.
                // The sheet does not wait for the scroll to finish.
                ScenesSheet(
                    title = collectionTitle,
                    list = list,
                    onSelect = { index ->
                        // 滚动到所选页并关闭弹窗。
                        scope.launch { pagerState.animateScrollToPage(index) }
                        showSheet = false
                    },
                    onDismiss = { showSheet = false }
                )
            }
        }
    }
}

/**
 * 单个场景页：
 * 封面做高斯模糊底图，VideoPlayer 居中按媒体比例自适应，底部信息（标题、描述、下载）。
 * 本人作品右上角显示删除。
 */
@Composable
private fun ScenePage(
    item: ResourceData.DataResult,
    isActive: Boolean,
    isLast: Boolean,
    bottomInset: Dp,
    isMine: Boolean,
    onSegmentEnd: () -> Unit,
    viewModel: WorkVideoDetailViewModel = viewModel()
) {
    // 封面 URL，为空时用图片 URL。
    val cover = item.coverUrl().ifEmpty { item.imageUrl() }

    // 媒体宽高比，默认 1.6。
    val aspect = remember(cover) { mutableFloatStateOf(1.6f) }
    // The same context is used as the Coil image-loader context and, further down, is cast to
    // FragmentActivity for saving.
    val context = LocalContext.current
    // 拿到封面后取其比例来自适应视频尺寸。
    LaunchedEffect(cover) {
        // The effect is keyed on cover, and aspect is remembered with the same key. When the cover
        // changes, the ratio resets to 1.6 and the image is loaded again. A blank cover leaves the
        // ratio at 1.6.
        if (cover.isBlank()) return@LaunchedEffect
        val loader = Coil.imageLoader(context)
        // The request is built without hardware bitmaps. It only serves to read the cover's pixel
        // size, while the visible cover is drawn separately by AppImage.
        val req = ImageRequest.Builder(context).data(cover).allowHardware(false).build()
        // Any non-success result, such as a network error, becomes null here, so the ratio keeps
        // its current value.
        val r = loader.execute(req) as? SuccessResult
        val dr = r?.drawable
        if (dr != null && dr.intrinsicWidth > 0 && dr.intrinsicHeight > 0) {
            // For example, a 1080×1920 cover gives 0.5625. The player then fills the page width
            // and sets its height to width divided by 0.5625, roughly 1.78 times the width.
            aspect.floatValue = dr.intrinsicWidth.toFloat() / dr.intrinsicHeight.toFloat()
        }
    }

    // Children draw in order: blurred cover, then the player or failure notice in the center, then
    // the bottom info column, then the top-right delete text on top.
    Box(modifier = Modifier.fillMaxSize()) {
        // 封面高斯模糊底图。
        if (cover.isNotBlank()) {
            // Modifier.blur only has a visible effect on Android 12 and later. On older devices
            // this layer shows the cropped cover without blur.
            AppImage(
                data = cover,
                modifier = Modifier.fillMaxSize().blur(40.dp),
                contentScale = ContentScale.Crop
            )
        }

        // Failed items show no VideoPlayer, and onSegmentEnd is only passed to VideoPlayer. So
        // auto-advance stops on a failed page until the user swipes. On the playable branch,
        // imageMessage is used as the video URL before item.videoUrl().
        if (item.isFailed()) {
            // 生成失败：显示失败图标 + 失败提示。
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // This column replaces the player, so a failed page has no playback and no end
                // event.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.mipmap.icon_generating_fail_big),
                        contentDescription = "加载失败",
                        modifier = Modifier.size(width = 139.dp, height = 77.dp)
                    )
                    Spacer(Modifier.height(5.dp))
                    // On the failure branch, imageMessage is shown as the error text. When it is
                    // null, the fixed failure label is shown instead.
                    Text(
                        text = item.imageMessage ?: "加载失败",
                        color = Color.White,
                        fontSize = 13.sp
                    )
                }
            }
        } else {
            // 视频区：按比例自适应。
            VideoPlayer(
                url = item.imageMessage ?: item.videoUrl(),
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .aspectRatio(if (aspect.floatValue > 0f) aspect.floatValue else 1.6f),
                coverUrl = cover,
                active = isActive,
                onEnded = onSegmentEnd
            )
        }

        // 底部信息区。
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = bottomInset),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题，单行省略。
            Text(
                text = item.title ?: "",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // This is the gap between the single-line title and the description row.
            Spacer(Modifier.height(6.dp))
            // 描述 + 下载：描述最多 8 行高可滚动，右侧下载。
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Eight lines of the 18sp line height are converted to dp with the current density
                // and font scale. At font scale 1.0 this is 144dp, and at 1.3 it is about 187dp,
                // so the cap tracks eight rendered lines.
                val maxHeight = with(LocalDensity.current) {
                    (18.sp * 8).toDp()
                }
                // description is used when it is non-null and non-empty, otherwise text, and ""
                // when both are null. For example, description "" and text "hello #tag" produce
                // "hello tag" after the '#' removal below.
                val desc = if (!TextUtils.isEmpty(item.description))
                    item.description ?: "" else item.text ?: ""
                // 去掉 '#' 话题标记。
                val displayed = desc.replace("#", "")
                // 描述区：占满剩余宽度，文字过长时在 8 行高度内滚动。
                Text(
                    text = displayed,
                    modifier = Modifier
                        .heightIn(max = maxHeight)
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    color = Colors.GRAY_C8,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )

                // 下载：本人作品且为 http 媒体时显示，保存到相册。
                val actualImageUrl = item.imageMessage ?: item.videoUrl()
                // The URL is computed the same way as for the player, so the saved file is the one
                // being played. startsWith("http") also admits "https" URLs, while any other form,
                // such as a local path, hides the download button.
                if (isMine && !TextUtils.isEmpty(actualImageUrl) &&
                    actualImageUrl.startsWith("http")
                ) {
                    // If the context is not a FragmentActivity, ctx is null, and tapping download
                    // only shows the save-failed toast.
                    val ctx = context as? FragmentActivity
                    Column(
                        modifier = Modifier.align(Alignment.Bottom).debouncedClickable {
                            if (ctx != null && actualImageUrl.isNotBlank()) {
                                // The actual save call is wrapped in a lambda and handed to
                                // viewModel.saveToAlbum.
                                viewModel.saveToAlbum { saveVideoToAlbum(ctx, actualImageUrl) }
                            } else {
                                ToastUtils.show("保存失败")
                            }
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon and label are stacked in a column that is bottom-aligned
                        // against the scrolling description.
                        Image(
                            painter = painterResource(R.mipmap.icon_download),
                            contentDescription = "下载",
                            modifier = Modifier.size(16.dp)
                        )
                        Text(text = "下载", color = Color.White, fontSize = 12.sp)
                    }
                }
            }
        }

        // 删除按钮（右上角），本人作品显示；删除成功后返回。
        if (isMine) {
            // The button is placed with a fixed 50dp top padding inside the page Box and does not
            // use status-bar insets.
            Text(
                text = "删除",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(top = 50.dp, end = 16.dp)
                    .align(Alignment.TopEnd)
                    .debouncedClickable {
                        // A null id is sent as an empty string. The completion lambda calls
                        // ScreenController.back(), which leaves the whole player screen, not just
                        // the current page.
                        viewModel.delete(item.id ?: "") { ScreenController.back() }
                    }
            )
        }
    }
}

/**
 * 底部场景选择弹窗：
 * 顶部标题行（场景 icon + 标题 + 关闭按钮）、副标题、间距 12 的场景列表。
 */
@Composable
private fun ScenesSheet(
    title: String,
    list: List<ResourceData.DataResult>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // The BOTTOM animation type is used for the sheet. The same onDismiss is used for the dialog's
    // own dismiss request and for the close icon.
    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.BOTTOM
    ) {
        // The sheet has a fixed 400dp height. The header rows take their natural size, and the
        // LazyColumn's weight(1f) gives it the rest, so long scene lists scroll inside the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(400.dp)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(SheetBg)
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题行：场景 icon + 标题 + 关闭。
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_home_scene),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(6.dp))
                // A blank collection title falls back to the generic label "场景".
                Text(
                    text = title.ifBlank { "场景" },
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 16.sp
                )
                Image(
                    painter = painterResource(R.drawable.ic_close_circle),
                    contentDescription = "关闭",
                    modifier = Modifier.size(20.dp).debouncedClickable { onDismiss() }
                )
            }
            // This spacer separates the title row from the "共N个场景" subtitle.
            Spacer(Modifier.height(6.dp))
            // 副标题：共N个场景。
            Text(
                text = "共${list.size}个场景",
                color = Colors.GRAY_8A,
                fontSize = 12.sp
            )
            // This gap sits above the list, matching the list's own 12dp item spacing.
            Spacer(Modifier.height(12.dp))

            // 场景列表，间距 12，底部留白 16。
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // index is the position in the same list the pager pages over, so onSelect(index)
                // scrolls straight to that scene. An item with a null title renders an empty but
                // still clickable row.
                itemsIndexed(list) { index, item ->
                    Text(
                        text = item.title ?: "",
                        modifier = Modifier.fillMaxWidth().debouncedClickable { onSelect(index) },
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
