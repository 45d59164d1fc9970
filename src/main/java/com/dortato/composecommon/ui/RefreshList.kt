/*
 * Wraps a SmartRefreshLayout View around a ComposeView that hosts a LazyColumn, giving a Compose
 * list pull-to-refresh and load-more from the View library. The factory builds the view tree once
 * and reads callbacks, content and padding through remembered state. The update block pushes the
 * current flags into the layout on each recomposition.
 */
package com.dortato.composecommon.ui

import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

@Composable
fun RefreshList(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    onLoadMore: (() -> Unit)? = null,
    canLoadMore: Boolean = false,
    loadingMore: Boolean = false,
    listState: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: LazyListScope.() -> Unit
) {
    // Passed to the inner ComposeView so its composition becomes a child of this one and shares
    // its composition locals.
    val parentCompositionContext = rememberCompositionContext()
    // The views are created once, so these state holders let the listeners and inner content reach
    // the newest lambdas without rebuilding the views.
    val latestContent by rememberUpdatedState(content)
    val latestContentPadding by rememberUpdatedState(contentPadding)
    val latestOnRefresh by rememberUpdatedState(onRefresh)
    val latestOnLoadMore by rememberUpdatedState(onLoadMore)

    AndroidView(
        factory = { factoryContext ->
            SmartRefreshLayout(factoryContext).apply {
                setRefreshHeader(ClassicsHeader(factoryContext))
                setRefreshFooter(ClassicsFooter(factoryContext))

                setOnRefreshListener { latestOnRefresh() }
                // If onLoadMore is null, the trigger does nothing; update also disables load-more
                // in that case.
                setOnLoadMoreListener { latestOnLoadMore?.invoke() }

                val composeView = ComposeView(factoryContext).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    setParentCompositionContext(parentCompositionContext)
                    setContent {
                        // Reading the state inside setContent makes the inner list recompose when
                        // the padding changes.
                        val currentPadding = latestContentPadding
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .nestedScroll(rememberNestedScrollInteropConnection()),
                            state = listState,
                            contentPadding = currentPadding,
                            content = { latestContent(this) }
                        )
                    }
                }
                addView(composeView)
            }
        },
        modifier = modifier,
        update = { layout ->
            layout.setEnableRefresh(true)
            layout.setEnableLoadMore(latestOnLoadMore != null)
            if (latestOnLoadMore != null) {
                // With canLoadMore false, no more data is set to true.
                layout.setNoMoreData(!canLoadMore)
            }

            // 仅当不再刷新状态时，手动关闭刷新
            if (!isRefreshing) {
                // Only ends a refresh; starting one is left to the user's pull. This also runs on
                // every update while idle.
                layout.finishRefresh()
            }

            // 仅当不再加载更多时，手动关闭加载
            if (!loadingMore) {
                layout.finishLoadMore()
            }
        }
    )
}
