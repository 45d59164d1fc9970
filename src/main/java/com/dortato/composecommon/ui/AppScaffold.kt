/*
 * Builds a shared Compose page shell made of a centered top bar and a scaffold that connects a
 * view model's effects to navigation. AppScaffold first settles the back and navigate callbacks,
 * using ScreenController when the caller passes none. It registers the route if one is given and
 * hands both callbacks to rememberUiEffectHandler. It then lays out a Scaffold with either the
 * caller's top bar or an AppTopBar, and stacks a loading overlay on top while the returned state's
 * show flag is set.
 */
package com.dortato.composecommon.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.LocalNavController
import com.dortato.composecommon.navigation.RegisterScreen
import com.dortato.composecommon.navigation.ScreenController

/**
 * The back button appears only when onBack is non-null. iconTint defaults to titleColor, so the
 * icon matches the title unless it is set on its own.
 */
@Composable
fun AppTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFF0E1013),
    titleColor: Color = Color.White,
    titleFontSize: TextUnit = 16.sp,
    titleFontWeight: FontWeight = AppTopBarDefaults.TitleFontWeight,
    @DrawableRes backIcon: Int = AppTopBarDefaults.BackIcon,
    iconTint: Color = titleColor,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The colors set only the container and title colors, so the back icon gets its color from the
    // tint passed below.
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = title,
                color = titleColor,
                fontSize = titleFontSize,
                fontWeight = titleFontWeight
            )
        },
        modifier = modifier,
        navigationIcon = {
            onBack?.let {
                // The onBack lambda is used directly as the click handler.
                IconButton(onClick = it) {
                    Icon(
                        painter = painterResource(id = backIcon),
                        contentDescription = "返回",
                        tint = iconTint
                    )
                }
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = backgroundColor,
            titleContentColor = titleColor
        )
    )
}

/**
 * 统一页面骨架：
 * - 注册当前路由（若传入 route）
 * - 收集并处理 UiEffect
 * - 根据 applyTheme 决定是否应用主题
 * - Scaffold + TopAppBar + 内容插槽 + Loading 蒙层
 */
@Composable
fun AppScaffold(
    viewModel: BaseViewModel,
    title: String = "",
    route: String? = null,
    showBack: Boolean = true,
    onBack: (() -> Unit)? = null,
    onNavigate: ((String) -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    modifier: Modifier = Modifier,
    applyTheme: Boolean = false,
    containerColor: Color = Color(0xFF0E1013),
    topBarColor: Color = containerColor,
    topBar: (@Composable () -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit
) {
    // 默认返回/跳转
    val navController = LocalNavController.current
    // A caller's onBack always wins. Without one, back falls to ScreenController only when a nav
    // controller is in composition. Otherwise it is null, which hides the back button and makes
    // back effects do nothing.
    val onBackSafe: (() -> Unit)? =
        onBack ?: if (navController != null) remember { { ScreenController.back() } } else null
    // Navigation always has a handler: the caller's, or ScreenController.go.
    val onNavigateSafe: (String) -> Unit = onNavigate ?: remember { { ScreenController.go(it) } }

    // 注册当前路由
    if (route != null) RegisterScreen(route)

    // 收集 UiEffect，并且针对 OnBack 做稳定封装
    val onBackHandler: () -> Unit = remember(onBackSafe) { { onBackSafe?.invoke() } }
    // The returned state's show and text fields drive the loading overlay below.
    val state = rememberUiEffectHandler(
        viewModel = viewModel,
        onNavigate = onNavigateSafe,
        onBack = onBackHandler
    )

    // A caller-supplied topBar replaces AppTopBar entirely, so title, showBack, topBarColor and
    // actions are then ignored.
    val topBarContent: @Composable () -> Unit = topBar ?: {
        // When showBack is false, only the button is hidden; back effects still reach onBackSafe
        // through onBackHandler.
        AppTopBar(
            title = title,
            onBack = if (showBack) onBackSafe else null,
            backgroundColor = topBarColor,
            actions = actions
        )
    }

    // 主题包装（使其可控）
    ThemeWrapper(applyTheme) {
        // The Box lets the overlay cover the whole Scaffold, top bar included.
        Box(modifier = modifier.fillMaxSize()) {
            // content receives innerPadding and must apply it, or it is drawn under the top bar.
            Scaffold(
                topBar = topBarContent,
                containerColor = containerColor
            ) { innerPadding ->
                content(innerPadding)
            }
            // The overlay is placed after the Scaffold so that it draws above it.
            if (state.show) LoadingOverlay(state.text)
        }
    }
}
