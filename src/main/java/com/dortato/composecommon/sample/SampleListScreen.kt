/*
 * Shows a refreshable, paginated list driven by a view model. The screen collects the model's
 * state and passes its refreshing, has-more and loading-more flags to RefreshList, whose refresh
 * and load-more callbacks call back into the model. Tapping an entry navigates to a detail route
 * built from that item's string form.
 */
package com.dortato.composecommon.sample

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.RefreshList
import com.dortato.composecommon.ui.debouncedClickable

@Composable
fun SampleListScreen(model: SampleListViewModel = viewModel()) {
    // State is collected with lifecycle awareness, so collection pauses while the lifecycle is
    // below STARTED.
    AppScaffold(model, "列表", "sample_list", false) { innerPadding ->
        val state by model.state.collectAsStateWithLifecycle()
        RefreshList(
            isRefreshing = state.refreshing,
            onRefresh = model::refresh,
            onLoadMore = model::loadMore,
            canLoadMore = state.hasMore,
            loadingMore = state.loadingMore,
            modifier = Modifier.padding(innerPadding),
        ) {
            // No key is passed, so list entries are identified by their position.
            items(state.list) { item ->
                // Tapping an entry opens its detail screen.
                Text(
                    text = "条目 $item",
                    modifier = Modifier.fillMaxWidth().debouncedClickable { ScreenController.go(SampleRoutes.detail(item.toString())) }.padding(16.dp),
                )
                // A divider is drawn after every entry, including the last.
                HorizontalDivider()
            }
        }
    }
}
