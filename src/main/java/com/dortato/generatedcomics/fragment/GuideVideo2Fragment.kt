/*
 * Renders a guide screen with a title image, a subtitle and then a carousel of video cards fed by
 * the view model's items flow. The pager reports Int.MAX_VALUE pages and maps each page to an item
 * by modulo. It starts on a page aligned to item 0 near the middle, so the user can swipe both
 * ways. Only the current page hosts a VideoPlayer, and the other pages show a preview image. Each
 * card shrinks with its distance from the centre. When a video ends, onEnded animates to the next
 * page, which becomes current and starts its own video.
 */
package com.dortato.generatedcomics.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.style.Colors

import kotlin.math.absoluteValue

import kotlinx.coroutines.launch

/**
 * Fixed card size; the outer pager Box also uses CARD_HEIGHT, so an unscaled card fills the
 * carousel height exactly.
 */
private val CARD_WIDTH = 286.dp
private val CARD_HEIGHT = 383.dp

/**
 * 引导页2 - 展示视频轮播
 */
@Composable
fun GuideVideo2Fragment(model: GuideVideo2ViewModel = viewModel()) {
    // Collects the items only while the lifecycle is at least STARTED, and recomposes the screen
    // whenever the list changes.
    val items by model.items.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Fixed spacer heights set the vertical rhythm below the status bar inset; the carousel's
        // position depends on their sum.
        Spacer(modifier = Modifier.height(95.dp))
        Image(
            painter = painterResource(id = R.mipmap.icon_guide2_title),
            contentDescription = null,
            modifier = Modifier.width(238.dp),
            contentScale = ContentScale.FillWidth
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "多元题材 开启你的漫剧宇宙",
            color = Colors.GRAY_8A,
            fontSize = 20.sp
        )

        Spacer(modifier = Modifier.height(54.dp))
        // Besides hiding an empty carousel, this guard keeps pageCount from being zero in the
        // modulo operations below.
        if (items.isNotEmpty()) {
            val pageCount = items.size
            val coroutineScope = rememberCoroutineScope()
            // Start near the middle of the virtual range, aligned to the first item
            val dynamicInitialPage = remember(pageCount) {
                // Worked example: center is 1073741823; with 5 items, 1073741823 % 5 = 3, so the
                // start page is 1073741820, and 1073741820 % 5 = 0 maps to the first item.
                val center = Int.MAX_VALUE / 2
                center - center % pageCount
            }
            val pagerState = rememberPagerState(
                initialPage = dynamicInitialPage,
                initialPageOffsetFraction = 0f,
                pageCount = { Int.MAX_VALUE },
            )
            Box(
                modifier = Modifier.fillMaxWidth().height(CARD_HEIGHT),
                contentAlignment = Alignment.Center
            ) {
                // The 44dp horizontal padding narrows each page, so neighbouring cards peek in at
                // the sides. With no page spacing, the visible gap comes only from the neighbours
                // being scaled down.
                HorizontalPager(
                    state = pagerState,
                    contentPadding = PaddingValues(horizontal = 44.dp),
                    pageSpacing = 0.dp
                ) { page ->
                    val item = items[page % pageCount]
                    val isCurrentPage = page == pagerState.currentPage
                    // Signed distance of this page from the scroll position. The current page at
                    // rest gives 0; its right neighbour gives -1. Halfway through a swipe the
                    // current page sits at 0.5.
                    val pageOffset =
                        (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
                    // Scale is 1.0 at the centre and falls to 0.82 at one page or more away. An
                    // offset of 0.5 gives lerp(0.82, 1.0, 0.5) = 0.91.
                    val scale = lerp(
                        0.82f,
                        1.0f,
                        (1f - pageOffset.absoluteValue).coerceIn(0f, 1f)
                    )

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            ,
                        contentAlignment = Alignment.Center
                    ) {
                        Box(
                            modifier = Modifier
                                .size(CARD_WIDTH, CARD_HEIGHT)
                                .graphicsLayer {
                                    // graphicsLayer scaling happens at draw time, so the card
                                    // keeps its layout size and the neighbouring pages do not
                                    // reflow while swiping.
                                    scaleX = scale
                                    scaleY = scale
                                }
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0xFF1A1A1A))
                            ,
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Uses resourceUrl when it is non-empty, otherwise resourceUrlV2,
                            // otherwise an empty string, so videoUrl is never null.
                            val videoUrl = item.resourceUrl
                                ?.takeIf { it.isNotEmpty() }
                                ?: item.resourceUrlV2.orEmpty()
                            // Limiting playback to the current page means at most one player is
                            // composed at a time. A page that stops being current is swapped back
                            // to its image.
                            if (isCurrentPage && videoUrl.isNotEmpty()) {
                                VideoPlayer(
                                    url = videoUrl,
                                    modifier = Modifier.fillMaxSize(),
                                    coverUrl = item.resourcePreviewUrl,
                                    autoPlay = true,
                                    loop = false,
                                    false,
                                    true,
                                    onEnded = {
                                        coroutineScope.launch {
                                            // 跳转到下一页
                                            val nextPage = pagerState.currentPage + 1
                                            // animateScrollToPage suspends, so it runs in the
                                            // composition-bound scope. The page it lands on
                                            // becomes current, and that starts the next video,
                                            // chaining playback through the carousel.
                                            pagerState.animateScrollToPage(nextPage)
                                        }
                                    }
                                )
                            } else {
                                // Falls back to the video URL when there is no preview. A card
                                // with neither URL receives an empty string.
                                val thumbUrl = item.resourcePreviewUrl?.takeIf { it.isNotEmpty() }
                                    ?: videoUrl
                                AppImage(
                                    data = thumbUrl,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                )
                            }

                            // Composed after the media, so the title tag draws on top at the
                            // card's top-start corner, on a stretched tag background.
                            item.title?.takeIf { it.isNotEmpty() }?.let {
                                Text(
                                    text = it,
                                    modifier = Modifier
                                        .paint(painterResource(R.mipmap.icon_video_tag),
                                            contentScale = ContentScale.FillBounds)
                                        .padding(horizontal = 12.dp, vertical = 5.dp),
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        }

        // The weighted spacer takes up the remaining height, keeping all content pinned toward the
        // top.
        Spacer(modifier = Modifier.weight(1f))
    }
}
