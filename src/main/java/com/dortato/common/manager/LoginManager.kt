/*
 * Gates actions behind login through an injected LoginProvider. runAfterLogin stores the action
 * and starts login. When the login page is destroyed while finishing, the stored action runs if
 * the user is now logged in and is dropped otherwise. ensureLogin instead suspends until
 * notifyLoginFinished is called. Before init, every action runs immediately.
 */
package com.dortato.common.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

object LoginManager {

    private var provider: LoginProvider? = null
    /**
     * Only one pending action is kept; a second runAfterLogin before login completes replaces the
     * first.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * There is no replay, so ensureLogin only sees emissions made while it is waiting. The extra
     * buffer lets tryEmit succeed without suspending.
     */
    private val _loginFinished = MutableSharedFlow<Unit>(extraBufferCapacity = 16)

    fun init(app: Application, provider: LoginProvider) {
        this.provider = provider
        app.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallbacks() {
            override fun onActivityDestroyed(activity: Activity) {
                // The isFinishing check skips destruction caused by configuration changes, so
                // rotating the login page neither runs nor drops the action.
                if (provider.isLoginPage(activity) && activity.isFinishing) {
                    if (provider.isLogin()) {
                        firePending()
                    } else {
                        clear()
                    }
                }
            }
        })
    }

    fun runAfterLogin(context: Context, action: () -> Unit) {
        val p = provider
        if (p != null && !p.isLogin()) {
            pendingAction = action
            p.startLogin(context)
        } else {
            action()
        }
    }

    /**
     * Starts login but does not remember the action; the caller has to run it again after login.
     */
    fun runIfLogin(context: Context, action: () -> Unit) {
        val p = provider
        if (p != null && !p.isLogin()) {
            p.startLogin(context)
        } else {
            action()
        }
    }

    fun notifyLoginFinished() {
        _loginFinished.tryEmit(Unit)
    }

    suspend fun ensureLogin(context: Context): Boolean {
        val p = provider ?: return true
        if (p.isLogin()) return true
        p.startLogin(context)
        // Suspends until the next emission and then checks login state again, so a cancelled login
        // returns false.
        _loginFinished.first()
        return p.isLogin()
    }

    private fun firePending() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    fun clear() {
        pendingAction = null
    }
}
