/*
 * A singleton keeps weak references to the host NavController and back dispatcher, which
 * ProvideNavController sets during composition. Navigation methods read the controller through
 * these references and do nothing, or return false, once it is gone. Most forward and back calls
 * also stop unless the top back stack entry is RESUMED, which drops calls made during a
 * transition. Passing animate = false marks routes in one-shot sets, and each consume function
 * returns true and removes the mark the first time it is asked for that route. RegisterScreen
 * records composed screens into activeRoutes, and ScreenResultEffect collects values that
 * setResult writes into the previous entry's SavedStateHandle.
 */
package com.dortato.composecommon.navigation

import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/**
 * 轻量导航控制器：
 * - 封装 NavController 的常用跳转与返回操作
 * - 记录当前的活动路由列表 activeRoutes
 */
object ScreenController {

    /**
     * A weak reference lets the controller be collected after its host goes away, and nav() then
     * returns null.
     */
    private var navRef: WeakReference<NavController>? = null

    private var backDispatcherRef: WeakReference<OnBackPressedDispatcher>? = null

    /**
     * Holds routes in the order their screens entered composition, and the last one is treated as
     * current. The same route may appear more than once.
     */
    private val _activeRoutes = MutableStateFlow<List<String>>(emptyList())

    val activeRoutes: StateFlow<List<String>> = _activeRoutes.asStateFlow()

    /**
     * This is null when no screen is registered.
     */
    val currentRoute: String?
        get() = _activeRoutes.value.lastOrNull()

    val size: Int
        get() = _activeRoutes.value.size

    private fun nav(): NavController? = navRef?.get()

    /**
     * 设置 NavController。
     */
    fun attach(navController: NavController) {
        navRef = WeakReference(navController)
    }

    fun attachBackDispatcher(dispatcher: OnBackPressedDispatcher?) {
        // Passing null clears the stored dispatcher.
        backDispatcherRef = dispatcher?.let(::WeakReference)
    }

    /**
     * 更新当前的活动路由列表。
     */
    @Suppress("unused")
    internal fun onScreenEnter(route: String) {
        // Appending allows duplicates, so entering "a", "b", then "a" again gives ["a","b","a"].
        _activeRoutes.value = _activeRoutes.value + route
    }

    @Suppress("unused")
    internal fun onScreenExit(route: String) {
        val current = _activeRoutes.value.toMutableList()
        // Only the last occurrence is removed, so exiting "a" from ["a","b","a"] gives ["a","b"].
        // An unknown route changes nothing and emits nothing.
        val lastIdx = current.lastIndexOf(route)
        if (lastIdx >= 0) {
            current.removeAt(lastIdx)
            // Assigning a new list is what makes the StateFlow emit, because editing the copy
            // alone would not notify collectors.
            _activeRoutes.value = current
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Transition bypass（消费型集合）
    // ════════════════════════════════════════════════════════════════════════

    private val noAnimEnter = mutableSetOf<String>()
    private val noAnimExit = mutableSetOf<String>()
    private val noAnimPopEnter = mutableSetOf<String>()
    private val noAnimPopExit = mutableSetOf<String>()

    /**
     * Returns true only if the route was marked, and the remove clears the mark, so a second call
     * returns false until the route is marked again. A null route always gives false.
     */
    fun consumeNoAnimEnter(route: String?): Boolean = route != null && noAnimEnter.remove(route)

    fun consumeNoAnimExit(route: String?): Boolean = route != null && noAnimExit.remove(route)

    fun consumeNoAnimPopEnter(route: String?): Boolean = route != null && noAnimPopEnter.remove(route)

    fun consumeNoAnimPopExit(route: String?): Boolean = route != null && noAnimPopExit.remove(route)

    private fun isCurrentResumed(controller: NavController): Boolean {
        // With no current entry the controller counts as resumed, so navigation goes ahead.
        val lifecycle = controller.currentBackStackEntry?.lifecycle ?: return true
        // An entry that is still animating in or out is below RESUMED, so the call is ignored.
        return lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    // ════════════════════════════════════════════════════════════════════════
    //  导航 — gating 不使用本地引用，直接从 NavController 取
    // ════════════════════════════════════════════════════════════════════════

    fun go(route: String, singleTop: Boolean = true, animate: Boolean = true) {
        val controller = nav() ?: return
        if (!isCurrentResumed(controller)) return
        if (!animate) {
            noAnimEnter.add(route)
            // The incoming route is marked for a plain enter and the outgoing top route for a
            // plain exit.
            controller.currentBackStackEntry?.destination?.route?.let { noAnimExit.add(it) }
        }
        // With singleTop, navigating to the route already on top does not push a second copy.
        controller.navigate(route) { launchSingleTop = singleTop }
    }

    fun replace(route: String) {
        val controller = nav() ?: return
        if (!isCurrentResumed(controller)) return
        // The current top entry is popped inclusively before the new route is pushed, so stack A,B
        // with replace(C) becomes A,C. If the top has no route, C is simply pushed.
        val currentRoute = controller.currentBackStackEntry?.destination?.route
        controller.navigate(route) {
            launchSingleTop = true
            currentRoute?.let { popUpTo(it) { inclusive = true } }
        }
    }

    fun goAndClearTo(
        route: String,
        popUpToRoute: String,
        inclusive: Boolean = false,
        singleTop: Boolean = true
    ) {
        val controller = nav() ?: return
        // Pops back to popUpToRoute and then pushes route, so stack A,B,C with goAndClearTo(D,
        // "A") becomes A,D, or just D when inclusive is true.
        controller.navigate(route) {
            launchSingleTop = singleTop
            popUpTo(popUpToRoute) { this.inclusive = inclusive }
        }
    }

    fun goAsNewRoot(route: String, animate: Boolean = true) {
        val controller = nav() ?: return
        if (!isCurrentResumed(controller)) return
        if (!animate) {
            noAnimEnter.add(route)
            controller.currentBackStackEntry?.destination?.route?.let { noAnimExit.add(it) }
        }
        controller.navigate(route) {
            launchSingleTop = true
            // Popping the graph's own id inclusively removes every entry of this graph, which
            // leaves route as the only entry.
            popUpTo(controller.graph.id) { inclusive = true }
        }
    }

    fun <T> setResult(key: String, value: T) {
        // Writes into the entry below the top, which is the screen that ScreenResultEffect watches
        // after a back. Nothing is written when there is no previous entry.
        nav()?.previousBackStackEntry?.savedStateHandle?.set(key, value)
    }

    // ════════════════════════════════════════════════════════════════════════
    //  返回 — 完全委托 NavController.popBackStack()
    //  不使用 ScreenController.activeRoutes 做门禁判断
    // ════════════════════════════════════════════════════════════════════════

    /**
     * 只读检查 previousBackStackEntry 是否存在来判断能否返回。
     */
    fun canGoBack(): Boolean = nav()?.previousBackStackEntry != null

    /**
     * 单步返回。调用 navController.popBackStack()
     */
    fun back(animate: Boolean = true): Boolean {
        val controller = nav() ?: return false
        if (!isCurrentResumed(controller)) return false
        if (!animate) {
            // On a pop, the leaving top route gets a pop-exit mark and the route underneath gets a
            // pop-enter mark.
            controller.currentBackStackEntry?.destination?.route?.let { noAnimPopExit.add(it) }
            controller.previousBackStackEntry?.destination?.route?.let { noAnimPopEnter.add(it) }
        }
        // Returns false when nothing could be popped.
        return controller.popBackStack()
    }

    /**
     * 返回到指定路由。委托 NavController.popBackStack(route, inclusive)
     */
    fun backTo(route: String, inclusive: Boolean = false): Boolean {
        val controller = nav() ?: return false
        // Returns false if route is not on the stack. When inclusive is true, the route's own
        // entry is removed as well.
        return controller.popBackStack(route, inclusive)
    }

    /**
     * 关闭单页：弹回到该路由（包含该路由本身）。
     */
    fun finish(route: String) = backTo(route, inclusive = true)

    /**
     * 判断某个路由是否在当前返回栈中。
     */
    fun isInStack(route: String): Boolean =
        nav()?.currentBackStack?.value?.any { it.destination.route == route } == true

    /**
     * 安全的 popUpTo 导航：
     * - 如果 route 在栈中 → 弹回该路由
     * - 如果 route 不在栈中 → 直接 navigate（不弹入口）
     */
    fun backToOrNavigate(route: String, inclusive: Boolean = false) {
        val controller = nav() ?: return
        // When the route is on the stack the call pops to it, and otherwise it pushes the route as
        // a new entry.
        if (isInStack(route)) {
            controller.popBackStack(route, inclusive)
        } else {
            controller.navigate(route)
        }
    }

    /**
     * 关闭多个页面：从栈顶依次弹出属于 routes 的页面，
     * 遇到不在其中的页面即停止（最多 MAX_POP 次）。
     */
    fun finish(vararg routes: String) {
        val targets = routes.toSet()
        val controller = nav() ?: return
        // Pops from the top while the top route is in targets, so stack A,B,C,D with
        // finish("C","D") pops D and then C and stops at B. The loop also stops at a route-less
        // destination, at a failed pop, or after MAX_POP pops.
        repeat(MAX_POP) {
            val destination = controller.currentBackStackEntry?.destination ?: return
            val destRoute = destination.route ?: return
            if (destRoute !in targets) return
            if (!controller.popBackStack()) return
        }
    }

    /**
     * 从栈顶依次弹出页面，直到遇到 keepRoutes 中的页面为止（最多 MAX_POP 次）。
     */
    fun finishAllExcept(keepRoutes: Set<String>) {
        val controller = nav() ?: return
        repeat(MAX_POP) {
            val destination = controller.currentBackStackEntry?.destination ?: return
            val route = destination.route ?: return
            // For example, stack A,B,C with finishAllExcept(setOf("A")) pops C and B and leaves A.
            if (route in keepRoutes) return
            if (!controller.popBackStack()) return
        }
    }

    /**
     * 清空整个返回栈（包括起始目的地）。
     */
    fun finishAll() {
        val controller = nav() ?: return
        // Popping inclusively to the start destination removes it and everything above it.
        controller.popBackStack(controller.graph.startDestinationId, inclusive = true)
    }

    /**
     * 返回栈根而不清空它。
     */
    fun backToRoot() {
        val controller = nav() ?: return
        // Keeps the start destination and removes every entry above it.
        controller.popBackStack(controller.graph.startDestinationId, inclusive = false)
    }

    /**
     * An upper bound on the pop loops so they always finish.
     */
    private const val MAX_POP = 100
}

/*
 * 屏幕控制器
 *
 * 使用方式：
 * 1. 在导航宿主（如 NavHost）中调用 [ProvideNavController] 包裹
 * 2. 在目标屏幕中调用 [RegisterScreen] 注册返回清理
 * 3. 使用 [ScreenResultEffect] 接收返回结果
 */

/** 持有当前宿主的 NavController */
val LocalNavController = staticCompositionLocalOf<NavController?> { null }

/**
 * 提供 NavController 到组合树（应在 NavHost 外层包裹）
 */
@Composable
fun ProvideNavController(
    navController: NavHostController,
    content: @Composable () -> Unit
) {
    // This is null when no dispatcher owner is provided, and passing null clears the stored
    // dispatcher.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    
    // The effect reruns when either key changes and replaces both references. Disposal leaves them
    // set, and only a later attach or garbage collection changes them.
    DisposableEffect(navController, backDispatcher) {
        ScreenController.attach(navController)
        ScreenController.attachBackDispatcher(backDispatcher)
        onDispose { }
    }
    CompositionLocalProvider(LocalNavController provides navController) {
        content()
    }
}

/**
 * 业务层使用：在每个可接收结果的 Screen 顶部调用，自动注册清理逻辑。
 */
@Composable
fun RegisterScreen(route: String) {
    // Entry is recorded on first composition and removed on dispose. A change of route disposes
    // the old key before the new one is entered, so the list swaps them.
    DisposableEffect(route) {
        ScreenController.onScreenEnter(route)
        onDispose {
            ScreenController.onScreenExit(route)
        }
    }
}

/**
 * 业务层使用：监听返回结果（可多次 set，每次都会回调一次；也可只 set 一次）
 *
 * @param route 当前屏幕的 route（建议也用 route 常量，避免硬编码）
 * @param key savedState 的 key，建议用常量
 * @param onResult 接收结果回调
 */
@Composable
fun <T> ScreenResultEffect(
    route: String,
    key: String,
    onResult: (T) -> Unit
) {
    // Without a provided controller nothing is collected.
    val nav = LocalNavController.current ?: return

    // Collection restarts whenever the controller, route or key changes.
    LaunchedEffect(nav, route, key) {
        // getBackStackEntry throws when route is not on the stack, and runCatching turns that into
        // an early exit.
        val entry = runCatching { nav.getBackStackEntry(route) }.getOrNull() ?: return@LaunchedEffect
        val handle = entry.savedStateHandle ?: return@LaunchedEffect

        // The flow starts at null. Writing null back after each result makes the next emission
        // null, which is skipped, so every later non-null value is delivered exactly once.
        handle.getStateFlow<T?>(key, null).collect { value ->
            if (value != null) {
                onResult(value)
                // 回调后清空该 key，避免同一结果被重复处理
                handle[key] = null
            }
        }
    }
}
