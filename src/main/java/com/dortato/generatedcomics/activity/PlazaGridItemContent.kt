/*
 * Renders one grid cell by casting the indexed item to ResourceData.DataResult and showing it with
 * PlazaItem, whose click opens the video-detail route.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.detailTitle

/**
 * LazyVerticalGrid item 渲染：点击跳转视频详情。
 */
internal class PlazaGridItemContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Any item of another type throws here, so items must hold only DataResult values.
        val it = items[index] as ResourceData.DataResult
        // Keying remember on the item keeps one click lambda until the item changes.
        val onClick = remember(it) { { ScreenController.go(AppRoutes.videoDetail(it.detailTitle(), it)) } }
        PlazaItem(it, onClick)
    }
}
