/*
 * Jumps the pager straight to newPage without animation, suspending until the scroll is done.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.pager.PagerState

suspend inline fun scrollPagerToPage(pagerState: PagerState, newPage: Int) {
    pagerState.scrollToPage(newPage)
}
