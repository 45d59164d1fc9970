/*
 * Builds the app's single navigation host, which maps each route string to its screen content and
 * chooses either a slide or no animation for every transition. The home screen is rendered outside
 * the NavHost. Once the "home" route has been current, HomeActivity stays composed beneath the
 * NavHost and is placed only while a visible back-stack entry has the "home" route, so its state
 * survives trips to other screens. A flag saved across recreation decides whether home stays
 * composed; it is cleared when a route change finds "home" no longer in ScreenController's stack.
 * The VIP promo host and then the overlay host are drawn above everything.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.dortato.composecommon.navigation.ProvideNavController
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.navigation.rememberAppNavController
import com.dortato.composecommon.ui.AppOverlayHost

/** 导航过渡动画时长（毫秒） */
private const val NAV_ANIM_MS = 300

/** 应用导航宿主 — HomeActivity 在 NavHost 之外独立渲染，按可见性显示/隐藏 */
@Composable
fun AppNavHost() {
    // The same controller is passed to ProvideNavController and to the NavHost below, so the route
    // tracking here and the host read one back stack.
    val controller = rememberAppNavController()

    ProvideNavController(controller) {
        val backEntry by controller.currentBackStackEntryAsState()
        // This is null until the back stack has an entry, and the effect below ignores that case.
        // For routes with parameters it is the pattern string, for example
        // "video_list?title={title}&data={data}", not the filled-in values.
        val currentRoute = backEntry?.destination?.route
        // Visible entries include those still animating in or out, so homeVisible stays true
        // during a transition to or from home, not only while home is current.
        val visible by controller.visibleEntries.collectAsState()
        val homeVisible = visible.any { it.destination.route == "home" }

        // ── 标记 HomeActivity 是否已渲染（保持合成，仅隐藏） ──────────────
        var homeEverComposed by rememberSaveable { mutableStateOf(false) }
        // 路由变化时，检查 HomeActivity 是否已入栈（不在栈中时移除渲染）
        LaunchedEffect(currentRoute) {
            // The effect is keyed on currentRoute, so it runs on each route change. Arriving at
            // home turns the flag on, and merely leaving home never turns it off.
            if (currentRoute == "home") {
                homeEverComposed = true
            } else if (homeEverComposed && currentRoute != null &&
                !ScreenController.isInStack("home")) {
                // The flag is cleared only when another non-null route is current and "home" is no
                // longer in ScreenController's stack. HomeActivity then leaves composition and its
                // remembered state is lost, and the next visit to home composes it fresh.
                homeEverComposed = false
            }
        }

        // Children stack in declaration order. HomeActivity is drawn under the NavHost, and
        // AppOverlayHost, declared last, is drawn above all the others.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0E1013)),
            contentAlignment = Alignment.TopStart,
        ) {
            // ── HomeActivity：首次进入后保持合成，不入栈时隐藏 ─────────
            if (homeEverComposed) {
                // While home is not visible, placeWhen keeps HomeActivity composed and measured
                // but unplaced, so it draws nothing and keeps its state.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .placeWhen(homeVisible),
                ) {
                    // hostActive is true only when home is the current route. During a transition,
                    // home can already be placed while hostActive is still false, or still placed
                    // after it has turned false.
                    HomeActivity(hostActive = currentRoute == "home")
                }
            }

            // ── NavHost：管理所有导航目标（含 Home 占位） ──────────
            NavHost(
                navController = controller,
                startDestination = "splash",
                modifier = Modifier.fillMaxSize(),
                enterTransition = {
                    if (ScreenController.consumeNoAnimEnter(targetState.destination.route)) {
                        // When ScreenController reports a no-animation request for the target
                        // route, the new screen appears without sliding.
                        EnterTransition.None
                    } else {
                        // For forward navigation the offset lambda receives the full width. On a
                        // 1080 px wide screen the new page starts at x = 1080 and slides to 0 over
                        // 300 ms.
                        slideInHorizontally(animationSpec = tween(NAV_ANIM_MS)) { it }
                    }
                },
                exitTransition = {
                    if (ScreenController.consumeNoAnimExit(initialState.destination.route)) {
                        ExitTransition.None
                    } else {
                        // The outgoing page moves to minus its width, leaving to the left while
                        // the new page enters from the right.
                        slideOutHorizontally(animationSpec = tween(NAV_ANIM_MS)) { -it }
                    }
                },
                popEnterTransition = {
                    if (ScreenController.consumeNoAnimPopEnter(targetState.destination.route)) {
                        EnterTransition.None
                    } else {
                        // On back navigation the revealed page comes in from the left, mirroring
                        // the forward exit.
                        slideInHorizontally(animationSpec = tween(NAV_ANIM_MS)) { -it }
                    }
                },
                popExitTransition = {
                    if (ScreenController.consumeNoAnimPopExit(initialState.destination.route)) {
                        ExitTransition.None
                    } else {
                        // The popped page slides out to the right, mirroring the forward enter.
                        slideOutHorizontally(animationSpec = tween(NAV_ANIM_MS)) { it }
                    }
                },
            ) {
                // ── 单页面（无参数）────────────────────────────────────
                composable("splash") { ComposableSingletonsAppNavHost.splashContent(this, it) }
                composable("guide") { ComposableSingletonsAppNavHost.guideContent(this, it) }
                composable("video_guide") { ComposableSingletonsAppNavHost.videoGuideContent(this, it) }
                // This destination draws nothing. It exists so "home" can be navigated to and kept
                // on the back stack, while the visible screen comes from the HomeActivity block
                // above.
                composable("home") { }  // 由上方独立渲染管理
                composable("login") { ComposableSingletonsAppNavHost.loginContent(this, it) }

                // ── 无参数页面 ────────────────────────────────────
                composable("user_info") { ComposableSingletonsAppNavHost.userInfoContent(this, it) }
                composable("account_deactivate") { ComposableSingletonsAppNavHost.accountDeactivateContent(this, it) }
                composable("open_vip") { ComposableSingletonsAppNavHost.openVipContent(this, it) }
                composable("vip_detail") { ComposableSingletonsAppNavHost.vipDetailContent(this, it) }
                composable("points") { ComposableSingletonsAppNavHost.pointsContent(this, it) }
                composable("consume_record") { ComposableSingletonsAppNavHost.consumeRecordContent(this, it) }
                composable("create_collection") { ComposableSingletonsAppNavHost.createCollectionContent(this, it) }
                composable("my_collections") { ComposableSingletonsAppNavHost.myCollectionsContent(this, it) }
                composable("my_works") { ComposableSingletonsAppNavHost.myWorksContent(this, it) }

                // ── 参数页面 ──────────────────────────────────────
                // VideoListActivity: title=页面标题, data=数据
                composable(
                    "video_list?title={title}&data={data}",
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.videoListContent(this, backStackEntry) }
                // VideoDetailActivity
                composable(
                    "video_detail?title={title}&data={data}",
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.videoDetailContent(this, backStackEntry) }
                // WorkDetailActivity（参数结构同 VideoDetailActivity）
                composable(
                    "work_detail?title={title}&data={data}",
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.workDetailContent(this, backStackEntry) }
                // VideoChildListActivity: data=数据, mine=是否我的tab
                composable(
                    "video_child_list?data={data}&mine={mine}",
                    arguments = listOf(
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                        navArgument("mine") { type = NavType.BoolType; defaultValue = false },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.videoChildListContent(this, backStackEntry) }
                // 视频播放
                composable(
                    "video_play?index={index}&title={title}&data={data}&mine={mine}",
                    arguments = listOf(
                        navArgument("index") { type = NavType.IntType; defaultValue = 0 },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                        navArgument("mine") { type = NavType.BoolType; defaultValue = false },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.videoPlayContent(this, backStackEntry) }
                // Every argument on these parameter routes is an optional query value with a
                // default. A call such as "multi_param_comic?title=X" leaves data and uscId as
                // empty strings.
                composable(
                    "multi_param_comic?title={title}&data={data}&uscId={uscId}",
                    arguments = listOf(
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("data") { type = NavType.StringType; defaultValue = "" },
                        navArgument("uscId") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.multiParamComicContent(this, backStackEntry) }
                // id is typed as a string, not a number, so a missing id arrives as "" rather than
                // failing to parse.
                composable(
                    "creation_result?id={id}&title={title}&cover={cover}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("cover") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.creationResultContent(this, backStackEntry) }
                // url travels as one query value. Callers must encode any & or ? inside it, or the
                // remainder is read as other arguments.
                composable(
                    "webview?url={url}&title={title}",
                    arguments = listOf(
                        navArgument("url") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { backStackEntry -> ComposableSingletonsAppNavHost.webViewContent(this, backStackEntry) }
            }

            // 全局 VIP 推广弹窗
            GlobalVipPromoHost()

            // ── 全局浮层容器 ──────────────────────────────────────
            // 始终渲染在顶部
            AppOverlayHost()
        }
    }
}

/**
 * Measures the content with the parent's constraints and reports that size either way, so the
 * parent's layout does not change between visible and hidden. The content is placed only when
 * visible. An unplaced child is neither drawn nor hit-tested, yet it stays in composition.
 */
private fun Modifier.placeWhen(visible: Boolean): Modifier = this.then(
    Modifier.layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        layout(placeable.width, placeable.height) {
            if (visible) {
                // (0, 0) is this layout's top-left, so the hidden-or-shown content always fills
                // the same area the parent Box gives it.
                placeable.place(0, 0)
            }
        }
    },
)
