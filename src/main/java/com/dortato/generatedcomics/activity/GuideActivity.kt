/*
 * Shows a three-page swipeable guide screen over a cropped background image that a dark gradient
 * covers, with one button pinned to the bottom. The pager state gives isLast, which picks both the
 * button label and what a tap does. Before the last page, a tap animates to the next page. On the
 * last page, finishGuide stores the guide flag as false and navigates to the "home" route.
 */
package com.dortato.generatedcomics.activity

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dortato.common.util.SPUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppPrimaryButton
import com.dortato.generatedcomics.R
import kotlinx.coroutines.launch

/**
 * Shared by the pager's count lambda and the isLast check, so with 3 pages the last index is 2.
 */
private const val GUIDE_PAGE_COUNT = 3

@Composable
fun GuideActivity() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val pagerState = rememberPagerState(pageCount = { GUIDE_PAGE_COUNT })
    // Read from currentPage on each recomposition, so the label and action follow swipes as well
    // as button taps.
    val isLast = pagerState.currentPage == GUIDE_PAGE_COUNT - 1

    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.mipmap.bg_guide),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Declared after the image so it draws on top of it, going from 0.77 alpha at the top to
        // fully opaque at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0xFF121212).copy(alpha = 0.77f),
                        1f to Color(0xFF121212),
                    ),
                ),
        )

        // Each page's content comes from guidePage, which gets this pager scope and the page
        // index.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            pageContent = { page -> ComposableSingletonsGuideActivity.guidePage(this, page) },
        )

        AppPrimaryButton(
            text = if (isLast) "立即体验" else "下一步",
            onClick = {
                if (isLast) {
                    finishGuide(context)
                } else {
                    // animateScrollToPage suspends, so it runs in the remembered scope. This
                    // branch only runs before the last page, so currentPage + 1 stays within 0..2.
                    scope.launch {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                }
            },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = 36.dp)
                .padding(bottom = 58.dp)
                .fillMaxWidth(),
        )
    }
}

private fun finishGuide(context: Context) {
    SPUtils.put(context, "isShowGuide", false)
    ScreenController.goAsNewRoot("home")
}
