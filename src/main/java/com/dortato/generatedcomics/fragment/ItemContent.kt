/*
 * Renders the item at an index as a HomeSectionCard; each item must be a ResourceData.DataResult,
 * or the cast throws.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dortato.generatedcomics.data.ResourceData

class ItemContent(private val items: List<Any?>) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        HomeSectionCard(items[index] as ResourceData.DataResult)
    }
}
