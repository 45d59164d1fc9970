/*
 * Suspends until the pager animates to the page after the caller-given index, e.g. 3 to 4.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.pager.PagerState

/**
 * 让pagerState滚动到下一页
 */
suspend inline fun animateToNextPage(pagerState: PagerState, currentPage: Int) {
    pagerState.animateScrollToPage(currentPage + 1)
}
