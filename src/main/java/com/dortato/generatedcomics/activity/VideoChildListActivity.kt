/*
 * Shows the scenes of one collection in a two-column grid, with extra owner controls when mine is
 * true. A LaunchedEffect hands the collection to the view model and asks it for the children.
 * After that the screen only reads children and loaded as lifecycle-aware state, so all data
 * reaches it through those two flows. Tapping a scene opens the player on the whole list at that
 * index. Deletes go through two confirm dialogs driven by local remembered state: a non-null
 * deleteChildId shows the scene dialog, and confirmDeleteCollection shows the collection dialog,
 * whose completion callback navigates back.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.data.isFailed
import com.dortato.generatedcomics.data.isGenerating
import com.dortato.generatedcomics.dialog.StyledConfirmDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.VideoChildListViewModel

/**
 * 合集的分镜列表：生成中的分镜每 30 秒刷新一次；自己的合集可以添加场景、删除单个场景或整个合集。
 */
@Composable
fun VideoChildListActivity(
    item: ResourceData.DataResult,
    mine: Boolean = false,
    viewModel: VideoChildListViewModel = viewModel(),
) {
    // Keyed on item.id, so a recomposition does not reload, while a different collection reruns
    // both calls; initFrom runs before loadChildren, and a null id is sent as an empty string.
    LaunchedEffect(item.id) {
        viewModel.initFrom(item)
        viewModel.loadChildren(item.id.orEmpty())
    }
    // children drives the grid; loaded tells a list that is still loading apart from one that came
    // back empty.
    val children by viewModel.children.collectAsStateWithLifecycle()
    val loaded by viewModel.loaded.collectAsStateWithLifecycle()
    // Id of the scene awaiting delete confirmation, or null when no scene dialog is open; remember
    // keeps it across recompositions but not across configuration changes.
    var deleteChildId by remember { mutableStateOf<String?>(null) }
    // True while the whole-collection delete dialog is shown.
    var confirmDeleteCollection by remember { mutableStateOf(false) }

    AppScaffold(
        viewModel = viewModel,
        title = item.title.orEmpty(),
        route = "video_child_list",
        actions = {
            if (mine) {
                // Only the owner sees this action, and a tap only opens the confirm dialog;
                // nothing is deleted yet.
                Text(
                    "删除合集",
                    color = Color.White,
                    fontSize = 12.sp,
                    modifier = Modifier.debouncedClickable { confirmDeleteCollection = true }.padding(end = 16.dp),
                )
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The placeholder needs both conditions: until loading ends, the else branch draws an
            // empty grid, so the "no scenes yet" text does not flash during the first load.
            if (loaded && children.isEmpty()) {
                Text(
                    "还没有场景",
                    color = Colors.GRAY_8A,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 120.dp),
                )
            } else {
                // weight(1f) gives the grid the space left over by the add button below, which
                // keeps that button pinned to the bottom.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Items are keyed by id, falling back to the index for a child without one, so
                    // per-item state follows its scene when the list changes; two children with
                    // the same id would break the grid's unique-key rule. A click passes the full
                    // list and the tapped index, e.g. the third card opens the player at index 2.
                    itemsIndexed(children, key = { index, child -> child.id ?: index }) { index, child ->
                        SceneCard(
                            child = child,
                            mine = mine,
                            onClick = { ScreenController.go(AppRoutes.videoPlay(children, index, item.title.orEmpty(), mine)) },
                            onDelete = { deleteChildId = child.id },
                        )
                    }
                }
            }
            // The add button sits outside the grid, so it stays visible however many scenes there
            // are; it opens the multi-parameter comic screen with this collection's id as uscId.
            if (mine) {
                Text(
                    "添加场景",
                    color = Color.Black,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Colors.MetalBrush)
                        .debouncedClickable { ScreenController.go(AppRoutes.multiParamComic("多参漫剧", uscId = item.id.orEmpty())) }
                        .padding(top = 13.dp),
                )
            }
        }
    }

    // The dialog stays up while an id is held. StyledConfirmDialog calls onDismiss before
    // onConfirm, so confirming first clears deleteChildId and then deletes the id captured by this
    // let, which stays valid after the state is cleared.
    deleteChildId?.let { id ->
        StyledConfirmDialog(
            message = "确定删除这个场景吗？",
            onConfirm = { viewModel.deleteChild(id) },
            onDismiss = { deleteChildId = null },
        )
    }
    if (confirmDeleteCollection) {
        // Confirming clears the flag through onDismiss and then asks the view model to delete the
        // collection, passing back navigation as the callback for when it is done.
        StyledConfirmDialog(
            message = "确定删除整个合集吗？",
            onConfirm = { viewModel.deleteCollection(item.id.orEmpty()) { ScreenController.back() } },
            onDismiss = { confirmDeleteCollection = false },
        )
    }
}

/**
 * One portrait card with a 9:16 ratio. Taps are turned off while the scene is still generating, so
 * an unfinished scene cannot be opened.
 */
@Composable
private fun SceneCard(child: ResourceData.DataResult, mine: Boolean, onClick: () -> Unit, onDelete: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(9f / 16f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .debouncedClickable(enabled = !child.isGenerating(), onClick = onClick),
    ) {
        // Uses the cover when there is one and falls back to the image URL when the cover is
        // empty.
        AppImage(data = child.coverUrl().ifEmpty { child.imageUrl() }, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // There is no else branch, so a finished scene gets no overlay; isGenerating is tested
        // first, so it wins if both checks hold.
        when {
            child.isGenerating() -> StatusLabel("生成中…", Modifier.align(Alignment.Center))
            child.isFailed() -> Image(
                painterResource(R.mipmap.icon_generating_fail_big),
                contentDescription = "生成失败",
                modifier = Modifier.align(Alignment.Center).size(48.dp),
            )
        }
        // Drawn after the image and the overlays, so the one-line title strip sits on top of them
        // along the bottom edge.
        Text(
            child.title.orEmpty(),
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1,
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0x99000000)).padding(6.dp),
        )
        // The delete icon is drawn last and has its own debounced click, so it sits above
        // everything else in the top-right corner.
        if (mine) {
            Image(
                painterResource(R.drawable.ic_close_circle),
                contentDescription = "删除",
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).size(20.dp).debouncedClickable(onClick = onDelete),
            )
        }
    }
}

@Composable
private fun StatusLabel(text: String, modifier: Modifier) {
    // Padding comes after the rounded background, so the translucent pill covers the text plus
    // 10dp by 4dp of inner space.
    Text(text, color = Color.White, fontSize = 13.sp, modifier = modifier.background(Color(0x99000000), RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 4.dp))
}
