/*
 * Wraps a view's click handling so the callback is passed to LoginManager with the clicked view's
 * context, through runAfterLogin or runIfLogin.
 */
package com.dortato.common.ext

import android.view.View
import com.dortato.common.manager.LoginManager

/**
 * 可选登录的点击事件
 */
fun View.setLoginClickListener(  onClick: (View) -> Unit
) {
    setClickListener {
        LoginManager.runAfterLogin(it.context){
            onClick(it)
        }
    }
}

/**
 * 必须登录的点击事件
 */
fun View.setLoginCheckClickListener(  onClick: (View) -> Unit
) {
    setClickListener {
        LoginManager.runIfLogin(it.context){
            onClick(it)
        }
    }
}
