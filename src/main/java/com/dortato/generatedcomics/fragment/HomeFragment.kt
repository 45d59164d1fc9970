package com.dortato.generatedcomics.fragment

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppImage
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.activity.AppRoutes
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.detailTitle
import com.dortato.generatedcomics.data.imageUrl
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.dialog.VideoDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.widget.BlurBackground
import kotlinx.coroutines.launch
import kotlin.math.abs

private val PageBg = Color(0xFF0E1013)
private val TitleColor = Color(0xFFE7E7E7)
private val White = Color(0xFFFFFFFF)
private val SelTitleColor = Color(0xFFF3F3F3)
private val LabelColor = Color(0xFFEDEDED)
private val DescColor = Color(0xFFDEDEDE)
private val BtnTextColor = Color(0xFF3D3D3D)

private val HERO_PANEL_GAP = 12.dp
private val PANEL_OVERLAP = 20.dp
private val CAROUSEL_SIDE_W = 93.dp
private val CAROUSEL_SIDE_H = 64.dp
private val CAROUSEL_CENTER_W = 105.dp
private val CAROUSEL_CENTER_H = 76.dp
private val CAROUSEL_ITEM_SPACING = 5.dp

/**
 * Home tab: hero carousel with the selected movie's video and info, followed by the section rows.
 */
@Composable
fun HomeFragment(
    active: Boolean = true,
    viewModel: HomeViewModel = viewModel(),
) {
    BaseScreen(viewModel) {
        val carousel by viewModel.carousel.collectAsStateWithLifecycle()
        val sections by viewModel.sections.collectAsStateWithLifecycle()
        val tutorialVideo by viewModel.tutorialVideo.collectAsStateWithLifecycle()
        // While a tutorial video is set, the dialog shows and the hero video receives videoPaused.
        // Dismissing the dialog calls consumeTutorial.
        tutorialVideo?.let { VideoDialog(it.videoUrl(), it.coverUrl()) { viewModel.consumeTutorial() } }

        // Shared referee for when the hero video is fully on-screen (drives safe autoplay).
        val viewportRect = remember { mutableStateOf(Rect.Zero) }

        // Infinite-loop carousel: pick an initial page in the middle of a very large range so the
        // user can swipe in either direction indefinitely. The displayed movie = page % size.
        val size = carousel.size
        // baseInitial is 2^30 - 1, about half of Int.MAX_VALUE, so roughly a billion pages lie on
        // each side of the starting page.
        val baseInitial = Int.MAX_VALUE / 2
        // With an empty carousel there is no pager state, and selected is null.
        val pagerState = if (size > 0) {
            // Rounding down to a multiple of size makes the first page show carousel[0]. For
            // example, size 5 gives 1073741823 - 3 = 1073741820. The value is keyed on size, so a
            // list of a different length yields a new start.
            val initialPage = remember(size) { baseInitial - baseInitial % size }
            rememberPagerState(initialPage, 0f) { Int.MAX_VALUE }
        } else null
        // Pages are never negative, so page % size is always a valid index.
        val selected = if (size > 0 && pagerState != null) carousel[pagerState.currentPage % size] else null

        // Used to advance the carousel when the hero video ends.
        val scope = rememberCoroutineScope()

        // The header/hero heights are measured so the scrollable body can start exactly below the
        // header and the blurred hero backdrop covers the hero content.
        val density = LocalDensity.current
        // headerHeight includes the status-bar inset and the header padding, because it is
        // measured before both. In the body, onGloballyPositioned sits after the top padding and
        // before verticalScroll. So viewportRect is the visible area below the header, not the
        // full scroll content. Until the first measurement, headerHeight is 0 and the body starts
        // at the top.
        var headerHeight by remember { mutableIntStateOf(0) }
        var heroHeight by remember { mutableIntStateOf(0) }

        // PageBg base with the backdrop image on top.
        Box(Modifier.fillMaxSize().background(PageBg)) {
            // Backdrop image across the whole page (decoration only).
            Image(
                painter = painterResource(R.mipmap.bg_home),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // Scrollable body, starting exactly below the overlaid header. The whole body is the
            // viewport referee source (selected video visibility is evaluated here).
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = with(density) { headerHeight.toDp() })
                    .onGloballyPositioned { viewportRect.value = it.boundsInWindow() }
                    .verticalScroll(rememberScrollState()),
            ) {
                // These are null only for an empty carousel. In that case the body renders
                // nothing, the section rows included.
                if (selected != null && pagerState != null) {
                    Text(
                        text = "\ud83c\udfad \u521b\u610f\u5373\u5267\u672c\uff0cAI\u6253\u9020\u6c89\u6d78\u5f0f\u5267\u573a",
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
                        color = White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(14.dp))
                    // Decorative down-chevron under the title.
                    Image(
                        painter = painterResource(R.mipmap.icon_home_jiantou),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.CenterHorizontally).size(16.dp, 10.dp),
                    )
                    Spacer(Modifier.height(6.dp))
                    // Single hero panel (carousel -> video -> info) with one blurred backdrop.
                    Box(Modifier.fillMaxWidth()) {
                        // Backdrop height = measured hero + 12dp gap + 20dp overlap. For example,
                        // a 400dp hero gives a 432dp backdrop, whose last 20dp sits behind the
                        // section panel's rounded top corners. Before the first measurement
                        // heroHeight is 0, so the backdrop is only 32dp.
                        val heroPanelHeight =
                            with(density) { heroHeight.toDp() } + HERO_PANEL_GAP + PANEL_OVERLAP
                        BlurBackground(
                            selected.imageUrl(),
                            Modifier
                                .align(Alignment.TopCenter)
                                .fillMaxWidth()
                                .height(heroPanelHeight),
                        )
                        // An 0x80 alpha gives about 50% black over the blur.
                        Box(
                            Modifier.align(Alignment.TopCenter).fillMaxWidth()
                                .height(heroPanelHeight)
                                .background(Color(0x80000000)),
                        )
                        // The hero content is measured so the blurred backdrop covers it plus the gap
                        // and the overlap under the rounded section panel.
                        Column(Modifier.fillMaxWidth()) {
                                // onEnded calls animateScrollToPage, which suspends, so it runs in
                                // the remembered scope. Page + 1 maps through page % size, so
                                // after the last movie the carousel returns to the first.
                                HeroBody(
                                    items = carousel,
                                    pagerState = pagerState,
                                    selected = selected,
                                    tabActive = active,
                                    viewportRect = viewportRect.value,
                                    onEnded = {
                                        scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                                    },
                                    modifier = Modifier.onGloballyPositioned { heroHeight = it.size.height },
                                    videoPaused = tutorialVideo != null,
                                )
                                Spacer(Modifier.height(HERO_PANEL_GAP))
                                // Below the hero panel: flat page background with the section rows.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp))
                                        .background(PageBg),
                                ) {
                                    // Vertical gap under the hero.
                                    Spacer(Modifier.height(20.dp))
                                    sections.forEach { section ->
                                        HomeSectionBlock(section, onClick = {
                                            ScreenController.go(AppRoutes.videoList(section.name, section.items))
                                        })
                                        Spacer(Modifier.height(12.dp))
                                    }
                                    Spacer(Modifier.height(16.dp))
                                }
                        }
                    }

                }
            }

            // Header overlaid at the top of the page.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .onGloballyPositioned { headerHeight = it.size.height }
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 15.dp),
            ) {
                // Left: app title.
                Text(
                    "\u6f2b\u5267AI\u751f\u6210",
                    color = TitleColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
                // Right: 26-high chip that loads the tutorial video.
                Row(
                    modifier = Modifier
                        .height(26.dp)
                        .align(Alignment.CenterEnd)
                        .clip(RoundedCornerShape(60.dp))
                        .background(Color(0x4D2C3F42))
                        .padding(horizontal = 12.dp)
                        .debouncedClickable { viewModel.loadTutorial() },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.mipmap.icon_jiaochen),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                    Spacer(Modifier.width(3.dp))
                    Text("\u5408\u96c6\u6559\u7a0b", color = Color(0xFFE1E1E1), fontSize = 12.sp)
                }
            }
        }
    }
}

// Hero content: the carousel, the selected movie's video, then its info block.
@Composable
private fun HeroBody(
    items: List<ResourceData.DataResult>,
    pagerState: PagerState,
    selected: ResourceData.DataResult,
    tabActive: Boolean,
    viewportRect: Rect,
    onEnded: () -> Unit,
    modifier: Modifier = Modifier,
    videoPaused: Boolean = false,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        MovieCarousel(items, pagerState)
        Spacer(Modifier.height(10.dp))
        // Hero title: centred above the video card.
        Text(
            text = selected.title.orEmpty(),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = SelTitleColor,
            fontSize = 14.sp,
        )
        Spacer(Modifier.height(10.dp))
        // The video pauses while the pager is being dragged and plays again once it settles.
        SelectedVideoCard(
            selected,
            tabActive,
            pagerState.isScrollInProgress,
            viewportRect,
            videoPaused,
            onEnded,
        )
        Spacer(Modifier.height(20.dp))
        Text("\u300a${selected.title.orEmpty()}\u300b", modifier = Modifier.padding(horizontal = 16.dp), color = White, fontSize = 16.sp)
        Spacer(Modifier.height(11.dp))
        HeroMetaRow(selected)
        Spacer(Modifier.height(11.dp))
        selected.description?.takeIf { it.isNotEmpty() }?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = DescColor,
                fontSize = 11.sp,
                lineHeight = 16.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

@Composable
private fun MovieCarousel(items: List<ResourceData.DataResult>, pagerState: PagerState) {
    val size = items.size
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().height(CAROUSEL_CENTER_H), // = centre-card height
        contentAlignment = Alignment.Center,
    ) {
        // Padding each side by half the leftover width centres one fixed 105dp page. For example,
        // a 360dp width gives 127.5dp per side. Anything narrower than 105dp clamps the padding to
        // zero.
        val sidePad = ((maxWidth - CAROUSEL_CENTER_W) / 2).coerceAtLeast(0.dp)
        HorizontalPager(
            state = pagerState,
            contentPadding = PaddingValues(horizontal = sidePad),
            pageSize = PageSize.Fixed(CAROUSEL_CENTER_W),
            pageSpacing = CAROUSEL_ITEM_SPACING,
        ) { page ->
            val movie = items[page % size]
            // This is the distance of this page from the live scroll position. It is 1 for the
            // centred page, 0 for a neighbour at rest, and 0.5 for both pages halfway through a
            // swipe. The 0.2 floor keeps side cards at least 95.4 x 66.4dp and their ring at 20%
            // opacity.
            val fraction = (1f - abs(pagerState.currentPage - page + pagerState.currentPageOffsetFraction)).coerceIn(0.2f, 1f)
            // Card size interpolates between the side and centre sizes by how centred the page is.
            val cardWidth = lerp(CAROUSEL_SIDE_W, CAROUSEL_CENTER_W, fraction)
            val cardHeight = lerp(CAROUSEL_SIDE_H, CAROUSEL_CENTER_H, fraction)
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(
                    modifier = Modifier
                        .size(width = cardWidth, height = cardHeight)
                        .clip(RoundedCornerShape(10.dp))
                        // 1dp white ring whose opacity follows how centred the card is.
                        .border(1.dp, White.copy(alpha = fraction), RoundedCornerShape(10.dp)),
                ) {
                    // Poster inset 2dp inside the ring (10dp corner).
                    AppImage(
                        data = movie.imageUrl(),
                        modifier = Modifier.fillMaxSize().padding(2.dp).clip(RoundedCornerShape(10.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}

@Composable
private fun SelectedVideoCard(
    item: ResourceData.DataResult,
    tabActive: Boolean,
    carouselScrolling: Boolean,
    viewportRect: Rect,
    videoPaused: Boolean = false,
    onEnded: () -> Unit,
) {
    // This is a plain array, not state, so the card's position can update on every layout without
    // causing recomposition. Only fullyVisible is observed.
    val cardBounds = remember { FloatArray(2) }
    val fullyVisible = remember { mutableStateOf(false) }
    // This re-runs when the viewport changes. The card's own moves are re-evaluated in
    // onGloballyPositioned, so movement on either side updates visibility.
    LaunchedEffect(viewportRect) { evaluateVisible(viewportRect, cardBounds, fullyVisible) }
    // Autoplay only while fully visible, the user isn't mid carousel-scroll, the
    // tab is on top, AND no tutorial dialog is open (videoPaused).
    val playNow = tabActive && fullyVisible.value && !carouselScrolling && !videoPaused

    // With a video URL the player fills the card; otherwise the poster image is shown.
    // Tapping opens the movie's child list.
    val hasVideo = item.videoUrl().isNotEmpty()
    // A change of video/poster (the user flips the carousel) dims the card with a 70% black
    // overlay, then fades it out over 450ms. Keyed by the URLs so a flip re-runs the fade.
    val overlayAlpha = remember { Animatable(0f) }
    // New URLs cancel a fade in progress and snap the overlay back to 0.7. The fade also runs once
    // on first composition.
    LaunchedEffect(item.videoUrl(), item.imageUrl()) {
        overlayAlpha.snapTo(0.7f)
        overlayAlpha.animateTo(0f, tween(450))
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(192.dp)
            .clip(RoundedCornerShape(10.dp))
            // Metal border over a dark fill.
            .border(2.dp, Colors.MetalBrush, RoundedCornerShape(10.dp))
            .background(Color(0xFF1A1A1A))
            .onGloballyPositioned { coords ->
                val top = coords.positionInWindow().y
                // These are window coordinates in pixels, the same space as the viewport's
                // boundsInWindow, so the two compare directly.
                cardBounds[0] = top
                cardBounds[1] = top + coords.size.height
                evaluateVisible(viewportRect, cardBounds, fullyVisible)
            }
            .debouncedClickable { ScreenController.go(AppRoutes.videoChildList(item)) },
        contentAlignment = Alignment.Center,
    ) {
        if (hasVideo) {
            // Keyed by the video URL so a new video gets a fresh player.
            key(item.videoUrl()) {
                VideoPlayer(
                    item.videoUrl(),
                    Modifier.fillMaxSize().padding(2.dp).clip(RoundedCornerShape(8.dp)),
                    item.coverUrl().ifEmpty { item.imageUrl() },
                    true,
                    false,
                    false,
                    false,
                    playNow,
                    true,
                    onEnded = onEnded,
                )
            }
        } else {
            AppImage(
                data = item.imageUrl(),
                modifier = Modifier.fillMaxSize().padding(2.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        // Black overlay that fades 70% -> 0 when the selected movie changes.
        if (overlayAlpha.value > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Black.copy(alpha = overlayAlpha.value)),
            )
        }
    }
}

/**
 * Hero video is "fully visible" when its window-rect sits entirely inside the scrollable
 * viewport.
 */
private fun evaluateVisible(viewport: Rect, videoBounds: FloatArray, out: MutableState<Boolean>) {
    val top = videoBounds[0]
    val bottom = videoBounds[1]
    // Rect.Zero means the body has not been measured yet. bottom > top rejects a card whose bounds
    // are still both zero. Both cases count as not visible. Example: with a viewport of
    // 200..1800px, a card at 900..1476px is visible; once scrolled so its top is at 150px, it is
    // not.
    val visible = viewport != Rect.Zero &&
        bottom > top &&
        top >= viewport.top &&
        bottom <= viewport.bottom
    // The state is written only when the result changes.
    if (visible != out.value) out.value = visible
}

@Composable
private fun HeroMetaRow(selected: ResourceData.DataResult) {
    // Two stat columns separated by a divider; "去看看" sits AFTER a weighted spacer ->
    // flushed to the far right edge. The heat rating is the API hotRating.
    Row(modifier = Modifier.fillMaxWidth().padding(start = 35.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text("\u63a8\u8350", modifier = Modifier.padding(start = 6.dp), color = LabelColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("\ud83d\udd25", fontSize = 12.sp)
                Spacer(Modifier.width(4.dp))
                // For a fractional rating, toInt drops the fraction; for example, 8.9 shows as 8.
                Text(selected.hotRating.toInt().toString(), color = White, fontSize = 14.sp)
            }
        }
        // This is a 1dp divider with 36dp of space on each side.
        Box(Modifier.padding(horizontal = 36.dp).width(1.dp).height(24.dp).background(Color(0x4DFFFFFF)))
        Column {
            Text("\u573a\u666f\u6570\u91cf", color = LabelColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(R.mipmap.icon_changjing_num), contentDescription = null, modifier = Modifier.size(12.dp))
                Spacer(Modifier.width(4.dp))
                // A null children list counts as zero.
                Text("\u5171" + (selected.children?.size ?: 0) + "\u4e2a", color = White, fontSize = 14.sp)
            }
        }
        // Weighted spacer pushes the "去看看" button to the far right edge.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .size(width = 94.dp, height = 34.dp)
                .clip(RoundedCornerShape(50))
                .background(Colors.MetalBrush)
                .debouncedClickable { ScreenController.go(AppRoutes.videoChildList(selected)) },
            contentAlignment = Alignment.Center,
        ) { Text("\u53bb\u770b\u770b", color = BtnTextColor, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
    }
}

// One section: an optional tappable header row and a horizontal row of cards.
@Composable
fun HomeSectionBlock(section: HomeSection, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // An empty title drops the header row and its spacer, leaving only the cards.
        if (section.title.isNotEmpty()) {
            // Only the header row is tappable; the cards below handle their own taps.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(section.title, modifier = Modifier.weight(1f), color = TitleColor, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.width(8.dp))
                Image(painter = painterResource(R.mipmap.icon_arrow_right), contentDescription = null, modifier = Modifier.size(width = 7.dp, height = 12.dp))
            }
            Spacer(Modifier.height(12.dp))
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items have no key, so they are identified by position.
            items(section.items) { HomeSectionCard(it) }
        }
    }
}

// Section card: 96x120 (portrait), 8dp corners, cover fill, clear-to-0.8-black gradient strip at
// the bottom with white text (title segment before "#").
@Composable
fun HomeSectionCard(item: ResourceData.DataResult) {
    Box(
        modifier = Modifier.width(96.dp).height(120.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1A1A)).debouncedClickable {
            ScreenController.go(AppRoutes.videoDetail(item.detailTitle(), item))
        },
    ) {
        AppImage(data = item.imageUrl(), modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // split always returns at least one element, so get(0) cannot fail. "Name#tag" shows
        // "Name". A null title, or one starting with "#", gives an empty string, which is mapped
        // to null so no strip is drawn.
        item.title?.split("#")?.get(0).orEmpty().ifEmpty { null }?.let { t ->
            Text(
                text = t,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .background(Brush.verticalGradient(listOf(Color(0), Color(0xCC000000))))
                    .padding(horizontal = 6.dp, vertical = 6.dp),
                color = White,
                fontSize = 12.sp,
                textAlign = TextAlign.Start,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
