/*
 * Adapts a per-item span selector into the grid's index-based span callback by looking up
 * items[index] first.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * LazyVerticalGrid span 提供者：按 items[index] 提供格子。
 * span：(scope, item) -> GridItemSpan。
 */
internal class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's scope is passed through unchanged, so the selector can still read values such as
     * maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
