/*
 * Lets the app supply login state checks, login launching and login-page detection.
 */
package com.dortato.common.manager

import android.app.Activity
import android.content.Context

interface LoginProvider {
    fun isLogin(): Boolean
    fun startLogin(context: Context)
    fun isLoginPage(activity: Activity): Boolean
}
