/*
 * Compose helpers that run a click action only after a login check through LoginManager.
 * rememberLoginAction waits on the suspending ensureLogin before calling the action, and
 * loginClickable feeds its debounced clicks through that wrapper. loginCheckClickable instead
 * passes each debounced click straight to runIfLogin.
 */
package com.dortato.composecommon.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.dortato.common.manager.LoginManager
import com.dortato.composecommon.ui.debouncedClickable

import kotlinx.coroutines.launch

/**
 * Compose 层的登录拦截工具：
 * 通过 [LoginManager.ensureLogin] 确认已登录后再执行 action。
 */
@Composable
fun rememberLoginAction(): (action: () -> Unit) -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keying on context and scope keeps the same wrapper lambda across recompositions.
    return remember(context, scope) {
        { action ->
            scope.launch {
                if (LoginManager.ensureLogin(context)) {
                    action()
                }
            }
        }
    }
}

/**
 * 添加带登录校验且去抖的 clickable Modifier。
 */
@Composable
fun Modifier.loginClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    val requireLogin = rememberLoginAction()
    // A new onClick instance produces a new wrapper; otherwise the remembered one is reused.
    return this.debouncedClickable(enabled = enabled, onClick = remember(requireLogin, onClick) {
        { requireLogin(onClick) }
    })
}

/**
 * 去抖的 clickable Modifier，点击时交给 [LoginManager.runIfLogin] 处理。
 */
@Composable
fun Modifier.loginCheckClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier {
    val context = LocalContext.current
    return this.debouncedClickable(enabled = enabled, onClick = remember(context, onClick) {
        {
            LoginManager.runIfLogin(context) { onClick() }
        }
    })
}

/** 离开组合时通知 [LoginManager] 登录流程结束。 */
@Composable
fun NotifyLoginFinishedOnDispose() {
    // The Unit key means the notification fires only when this composable leaves composition, not
    // on recomposition.
    DisposableEffect(Unit) {
        onDispose {
            LoginManager.notifyLoginFinished()
        }
    }
}
