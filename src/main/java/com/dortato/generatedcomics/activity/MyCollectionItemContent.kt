/*
 * Renders the item at a given index as a collection card whose click opens that collection's child
 * video list.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.ResourceData

/** 列表 items 的每项内容：显示合集卡片，点击后进入子视频列表 */
class MyCollectionItemContent(
    private val items: List<ResourceData.DataResult>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        // Keying remember on result keeps the same click lambda across recompositions until the
        // item changes, so CollectionCard is not handed a new callback each time.
        val onClick = remember(result) { { ScreenController.go(AppRoutes.videoChildList(result, true)) } }
        CollectionCard(result = result, onClick = onClick)
    }
}
