/*
 * Renders one lazy-list row by casting the entry at the index to ResourceData.DataResult and
 * showing it as a clickable VideoItem.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dortato.generatedcomics.data.ResourceData

class ScenesSheetItemContent(
    private val list: List<Any?>,
    private val onItemClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // A ClassCastException is thrown if the entry has another type.
        val result = list[index] as ResourceData.DataResult
        // Keyed on callback and index, so recomposition reuses the same click lambda.
        val onClickCurrentVideo = remember(onItemClick, index) {
            { onItemClick(index) }
        }

        VideoItem(
            result,
            onClick = onClickCurrentVideo
        )
    }

}
