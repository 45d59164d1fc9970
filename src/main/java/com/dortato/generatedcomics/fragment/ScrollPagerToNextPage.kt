/*
 * Animates the pager to the page after the current one; it must be called from a coroutine.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
