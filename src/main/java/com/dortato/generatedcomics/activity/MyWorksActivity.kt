/*
 * Shows the user's generated works in two scrolling columns, pages in more entries at the scroll
 * end, and offers a manage mode for picking several works and deleting them after a confirm
 * dialog. MyWorksActivity reads one state object from MyWorksViewModel (list, loaded, hasMore,
 * manage, selected, allSelected) and sends every user action back to the model. The model then
 * publishes new state, and the screen recomposes. WorkItem draws one entry according to its status
 * number, and CheckCircle draws the selection mark. The helpers at the end work out an aspect
 * ratio from a downloaded image or a size string, or report a staggered grid's last visible index.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.WorkListData
import com.dortato.generatedcomics.dialog.StyledConfirmDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.MyWorksViewModel
import com.dortato.generatedcomics.widget.GlideImage

private val ModuleBg = Color(0xFF26282B)
private val CheckBlue = Color(0xFF3B9EFF)

@Composable
fun MyWorksActivity(model: MyWorksViewModel = viewModel()) {
    // Reloads on every resume, not just on first display, so the list is fresh again after coming
    // back from a detail screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refresh() }
    val uiState = model.state.collectAsStateWithLifecycle()
    // Local UI flag only; the dialog's cancel or dismiss resets it through onDismiss.
    var showDeleteDialog by remember { mutableStateOf(false) }
    if (showDeleteDialog) {
        StyledConfirmDialog(
            title = "删除我的作品",
            message = "是否删除所选作品?",
            confirmText = "确定",
            cancelText = "取消",
            onConfirm = {
                model.deleteSelected()
            },
            onDismiss = { showDeleteDialog = false },
        )
    }
    // The action text flips manage mode, and its label shows which mode is active.
    AppScaffold(
        viewModel = model,
        title = "作品",
        route = "my_works",
        actions = {
            Text(
                text = if (uiState.value.manage) "取消" else "管理",
                modifier = Modifier
                    .debouncedClickable(onClick = model::toggleManage)
                    .padding(end = 16.dp),
                color = Colors.GRAY_EA,
                fontSize = 12.sp,
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .background(Colors.PAGE_BG)
                .padding(padding)
        ) {
            // The same scroll state drives the verticalScroll of the columns below and the
            // end-of-list check.
            val scrollState = rememberScrollState()

            // Ask for the next page once the list has been scrolled to its end
            LaunchedEffect(scrollState, uiState.value.list.size, uiState.value.hasMore) {
                // snapshotFlow emits only when the boolean changes, so if the view just stays at
                // the end it would never ask again. The effect is keyed on list size and hasMore
                // so that it restarts and emits anew after each page. For example, with content
                // shorter than the screen, maxValue is 0 and 0 >= 0 is true, so each restart asks
                // for another page.
                snapshotFlow { scrollState.value >= scrollState.maxValue }
                    .collect { atEnd -> if (atEnd) model.loadMore() }
            }
            // In manage mode a tap only toggles selection, and a null id is selected as the empty
            // string. Outside manage mode only status 1 (finished) opens the detail; taps on any
            // other status do nothing.
            val onItemClick = { item: WorkListData ->
                if (uiState.value.manage) {
                    model.toggleSelect(item.id ?: "")
                } else if (item.status.toInt() == 1) {
                    ScreenController.go(
                        AppRoutes.workDetail(
                            item.tableName ?: "",
                            ResourceData.DataResult().apply {
                                // Each work is passed to the detail screen as a video resource.
                                // Its imageMessage becomes the resource URL and its roleUrls the
                                // URL list.
                                resourceType = "video"
                                title = item.tableName ?: ""
                                description = item.text ?: ""
                                resourcePreviewUrl = item.resourcePreviewUrl
                                resourceUrl = item.imageMessage
                                resourceUrlList = item.roleUrls
                                id = item.id
                            },
                        ),
                    )
                }
            }
            // Requiring loaded keeps the empty picture from flashing before the first response.
            // Until then an empty list falls through to the empty grid.
            if (uiState.value.loaded && uiState.value.list.isEmpty()) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(
                            painterResource(R.mipmap.icon_no_work_data),
                            null,
                            Modifier.size(168.dp, 130.dp)
                        )
                        Spacer(Modifier.height(16.dp))
                        Text("暂无作品", color = Colors.GRAY_7B, fontSize = 14.sp)
                    }
                }
            } else {
                // The columns form a simple masonry layout. Finished items take their height from
                // their image, so the two columns scroll as one Row rather than as a lazy grid.
                Row(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Even indices go left and odd ones right. With five items, 0, 2 and 4
                        // fill the left column and 1 and 3 the right.
                        uiState.value.list
                            .filterIndexed { index, _ -> index % 2 == 0 }
                            .forEach { item ->
                                WorkItem(
                                    item,
                                    uiState.value.manage,
                                    uiState.value.selected.contains(item.id ?: "")
                                ) { onItemClick(item) }
                            }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        uiState.value.list
                            .filterIndexed { index, _ -> index % 2 == 1 }
                            .forEach { item ->
                                WorkItem(
                                    item,
                                    uiState.value.manage,
                                    uiState.value.selected.contains(item.id ?: "")
                                ) { onItemClick(item) }
                            }
                    }
                }
            }
            // The bottom bar shows only in manage mode, and navigationBarsPadding keeps it above
            // the system navigation bar.
            if (uiState.value.manage) {
                Row(
                    Modifier.fillMaxWidth().background(Color(0xFF1A1B1D)).navigationBarsPadding()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier.debouncedClickable(onClick = model::toggleSelectAll),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CheckCircle(uiState.value.allSelected)
                        Spacer(Modifier.width(6.dp))
                        Text("全选", color = Color.White, fontSize = 14.sp)
                    }

                    Spacer(Modifier.weight(1f))
                    // With nothing selected, the delete button is both disabled and drawn in a
                    // fainter red.
                    val enabled = uiState.value.selected.isNotEmpty()
                    Box(
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (enabled) Color(0xFFFF4D4F) else Color(0xCCFF4D4F))
                            .debouncedClickable(
                                enabled = enabled,
                                onClick = { showDeleteDialog = true }
                            )
                            .padding(horizontal = 24.dp, vertical = 5.dp),
                    ) {
                        Text("删除", color = Color.White, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun WorkItem(
    data: WorkListData,
    manage: Boolean,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Status 1 is treated as finished. Any status that is neither finished nor in the generating
    // set falls into the failure display below.
    val finished = data.status.toInt() == 1
    // Statuses 0, -2, 2 and 3 mean the work is still being generated
    val generating = data.status.toInt() == 0 || data.status.toInt() == -2 ||
            data.status.toInt() == 2 || data.status.toInt() == 3
    // Finished cards get no fixed height, so the FillWidth image sets their height. All other
    // cards are a fixed 180dp.
    val height = if (finished) null else Modifier.height(180.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .then(height ?: Modifier)
            .clip(RoundedCornerShape(10.dp))
            .background(ModuleBg)
            .debouncedClickable(onClick = onClick)
    ) {
        // Finished works show the preview, a centred play badge and a bottom gradient caption
        // drawn over the image.
        if (finished) {
            AppImage(
                data.resourcePreviewUrl ?: "", Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )

            Box(
                Modifier.align(Alignment.Center).size(40.dp).clip(CircleShape)
                    .background(Color(0x66000000)),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painterResource(R.drawable.ic_play_triangle),
                    null,
                    Modifier.size(12.dp, 14.dp)
                )
            }
            Box(
                Modifier.align(Alignment.BottomStart).fillMaxWidth()
                    .background(Brush.verticalGradient(0f to Color.Transparent, 1f to Color(0x99000000)))
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            ) {
                Text("制作完成", color = Color.White, fontSize = 12.sp)
            }
        } else {
            // A generating card shows the start animation. A failed card shows the failure
            // picture, with imageMessage as its text when present and a default text otherwise.
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                GlideImage(
                    data = if (generating) R.mipmap.icon_gif_start else R.mipmap.icon_generating_fail_big,
                    modifier = if(generating) Modifier.size(44.dp) else Modifier.size(100.dp, 56.dp)
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = if (generating) "生成中" else data.imageMessage ?: "生成失败" ,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                    color = Colors.GRAY_7B,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Generating works get no selection mark, even in manage mode.
        if (manage && !generating) {
            Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) { CheckCircle(selected) }
        }
    }
}

@Composable
private fun CheckCircle(checked: Boolean) {
    Image(
        painter = painterResource(
            if (checked) R.mipmap.icon_check_select_round else
                R.mipmap.icon_check_unselect_round
        ),
        contentDescription = null,
        modifier = Modifier.size(20.dp)
    )
}

/**
 * Returns fallback first, then recomposes with the real width-to-height ratio once Coil has
 * fetched the image. For a 1080×1920 image that is 0.5625.
 */
@Composable
private fun rememberImageAspect(url: String?, fallback: Float): Float {
    val context = LocalContext.current
    // Keyed on url, so a new URL starts again from fallback instead of keeping the old image's
    // ratio.
    val aspect = remember(url) { mutableFloatStateOf(fallback) }
    LaunchedEffect(url) {
        // A null or blank URL never starts a request, so fallback is kept.
        if (url.isNullOrBlank()) return@LaunchedEffect
        val loader = Coil.imageLoader(context)
        val request = ImageRequest.Builder(context).data(url).allowHardware(false).build()
        val result = loader.execute(request)
        // Failed requests and images without a drawable leave the fallback in place.
        val drawable = (result as? SuccessResult)?.drawable ?: return@LaunchedEffect
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Zero or negative intrinsic sizes, such as for drawables with no fixed size, are skipped
        // to avoid dividing by zero.
        if (width > 0 && height > 0) aspect.floatValue = width.toFloat() / height.toFloat()
    }
    return aspect.floatValue
}

/**
 * Parses strings such as "720x1280", "720X1280" or "720 * 1280" into width divided by height, here
 * 0.5625. Spaces are trimmed and any parts after the second are ignored.
 */
private fun parseAspect(size: String?): Float {
    val parts = size?.split("x", "X", "*")
    val width = parts?.getOrNull(0)?.trim()?.toFloatOrNull()
    val height = parts?.getOrNull(1)?.trim()?.toFloatOrNull()
    // Null input, a missing or non-numeric part, and zero or negative sizes all give the 3:4
    // default, 0.75.
    return if (width != null && height != null && width > 0f && height > 0f) width / height else 3f / 4f
}

/**
 * Suspends and keeps collecting until the calling coroutine is cancelled. It calls onChange with
 * the index of the last visible item, or 0 when nothing is visible. Because snapshotFlow skips
 * repeated values, onChange runs only when that index changes.
 */
private suspend fun snapshotFlowLastIndex(
    gridState: LazyStaggeredGridState,
    onChange: (Int) -> Unit
) = snapshotFlow { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
    .collect { onChange(it) }
