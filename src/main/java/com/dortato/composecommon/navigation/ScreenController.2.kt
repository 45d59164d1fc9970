package com.dortato.composecommon.navigation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavController
import androidx.navigation.NavHostController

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
    // Null when no back-dispatcher owner is present, and passed on as null.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    
    DisposableEffect(navController, backDispatcher) {
        ScreenController.attach(navController)
        ScreenController.attachBackDispatcher(backDispatcher)
        // Nothing is detached on dispose; ScreenController keeps the last controller and
        // dispatcher it was given.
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
    // When route changes, onScreenExit for the old route runs before onScreenEnter for the new
    // one, so calls stay paired.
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
    // Without ProvideNavController above, this returns and no result is ever delivered.
    val nav = LocalNavController.current ?: return

    LaunchedEffect(nav, route, key) {
        // getBackStackEntry throws when the route is not on the back stack; runCatching turns that
        // into a silent return, so nothing is ever collected.
        val entry = runCatching { nav.getBackStackEntry(route) }.getOrNull() ?: return@LaunchedEffect
        val handle = entry.savedStateHandle ?: return@LaunchedEffect

        handle.getStateFlow<T?>(key, null).collect { value ->
            if (value != null) {
                onResult(value)
                // 回调后清空该 key，避免同一结果被重复处理
                handle[key] = null
            }
        }
    }
}
