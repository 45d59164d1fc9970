/*
 * Shows a list of collection cards, or an empty-state picture once loading has finished with
 * nothing to show. MyCollectionActivity asks the view model to load on first composition and
 * redraws whenever its list and loaded flows change. Each row is built through helpers remembered
 * against the current list. CollectionCard draws one DataResult as a cover with its title and
 * description laid over the bottom.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.MyCollectionViewModel

/**
 * 我的合集：每个合集一张卡片，点开进入它的分镜列表。
 */
@Composable
fun MyCollectionActivity(viewModel: MyCollectionViewModel = viewModel()) {
    // Keyed on Unit, the load starts once when this screen enters composition, not on each
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.loadList() }
    val list by viewModel.list.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so values
    // emitted in the background show when the screen returns.
    val loaded by viewModel.loaded.collectAsStateWithLifecycle()

    AppScaffold(viewModel = viewModel, title = "我的合集", route = "my_collections") { padding ->
        if (loaded && list.isEmpty()) {
            Column(
                Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null contentDescription marks the picture as decorative, so accessibility
                // services skip it.
                Image(painterResource(R.mipmap.icon_collect_nodata), contentDescription = null, modifier = Modifier.size(120.dp))
                Text("还没有合集", color = Colors.GRAY_8A, fontSize = 14.sp, modifier = Modifier.padding(top = 12.dp))
            }
        } else {
            // remember(list) rebuilds these only when a different list value arrives, so
            // recompositions caused by anything else reuse them.
            val itemContent = remember(list) { MyCollectionItemContent(list) }
            // The id lambda casts its argument to ResourceData.DataResult, so anything else passed
            // to it throws ClassCastException.
            val keyLookup = remember(list) { MyCollectionKeyLookup({ (it as ResourceData.DataResult).id }, list) }
            LazyColumn(
                Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(
                    count = list.size,
                    key = { index -> keyLookup(index) ?: index },
                    contentType = MyCollectionContentTypeLookup(MyCollectionNullKey, list),
                ) { index -> itemContent(this, index) }
            }
        }
    }
}

/** 合集卡片：封面，底部压着标题和简介。 */
@Composable
fun CollectionCard(result: ResourceData.DataResult, onClick: () -> Unit) {
    // clip comes before background, so the dark fill is cut to the rounded corners and shows
    // wherever the cover draws nothing.
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF1A1A1A))
            .debouncedClickable(onClick = onClick),
    ) {
        // Crop scales the cover until it fills the whole 16:9 box and cuts off whatever overflows.
        AppImage(data = result.coverUrl(), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Box draws later children on top, so this strip lies over the bottom of the cover. An
        // alpha of 0x99 is 153 of 255, about 60% black.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color(0x99000000))
                .padding(12.dp),
        ) {
            // A null title shows as an empty line instead of failing, and a long title is cut to
            // one line with an ellipsis.
            Text(result.title.orEmpty(), color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null, empty or whitespace-only description adds no second line, so the strip
            // shrinks to the title alone.
            result.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Colors.GRAY_C8, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
