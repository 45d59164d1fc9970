/*
 * Shows toasts with the application context. Every public overload ends in show(msg, duration),
 * which drops null or empty text and then calls showInternal on the main thread, either directly
 * or through a main-looper Handler. One toast reference is kept, so each new toast cancels the
 * previous one.
 */
package com.dortato.common.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dortato.common.base.BaseApplication
import kotlin.jvm.JvmStatic

/**
 * 全局 Toast 工具
 *
 * 所有调用都会在主线程展示，唯一入口，不必到处传 Context。
 * 默认短时显示；传 duration 时用系统常量（Toast.LENGTH_SHORT / Toast.LENGTH_LONG）。
 */
object ToastUtils {

    private var toast: Toast? = null

    /**
     * Bound to the main looper, so posted work runs there whatever thread calls show.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(msg: String?) {
        show(msg, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(msg: String?) {
        show(msg, Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun show(resId: Int) {
        // With no application context the call silently shows nothing.
        val context = BaseApplication.getContext() ?: return
        show(context.getString(resId), Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLong(resId: Int) {
        val context = BaseApplication.getContext() ?: return
        show(context.getString(resId), Toast.LENGTH_LONG)
    }

    @JvmStatic
    fun show(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) {
            return
        }
        val context = BaseApplication.getContext() ?: return
        // Compares loopers to decide whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showInternal(context, msg, duration)
        } else {
            mainHandler.post { showInternal(context, msg, duration) }
        }
    }

    private fun showInternal(context: Context, msg: String, duration: Int) {
        // Cancelling the old toast makes quick repeated calls replace each other instead of
        // queueing.
        toast?.cancel()
        toast = Toast.makeText(context, msg, duration).also { it.show() }
    }
}
