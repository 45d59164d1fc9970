/*
 * Runs a seconds countdown on a TextView. start saves the view's text and colours, disables the
 * view, shows the formatted total and registers a detach listener. A CountDownTimer then rewrites
 * the text on each tick. Finishing, cancel and the view leaving the window all go through reset,
 * which restores the saved state, re-enables the view and removes the listener. The timer field
 * doubles as the running flag.
 */
package com.dortato.common.util

import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference
import kotlin.math.ceil

/**
 * 发送验证码倒计时：开始时禁用按钮并显示 "Ns"，结束时恢复按钮文字与可用状态。
 *
 * 必须在主线程调用；对 [TextView] 的弱引用，避免泄漏；View 从窗口移除时自动取消。
 *
 * @param totalSeconds 有效期（秒），默认 60
 */
class SendCodeCountDownTimer(
    textView: TextView,
    private val totalSeconds: Int = DEFAULT_TOTAL_SECONDS,
    private val countingColor: Int? = null,  // 倒计时期间的字体颜色，null 则不改颜色
    private val format: (Int) -> String = { "${it}s" },  // 倒计时文案格式
) {
    companion object {
        const val DEFAULT_TOTAL_SECONDS = 60
    }

    private var originalText: CharSequence? = null
    private var originalColor: ColorStateList? = null
    private val detachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            cancel()
        }
    }

    private val textViewRef = WeakReference(textView)
    private var timer: CountDownTimer? = null

    /**
     * 开始倒计时：禁用按钮，文字显示 format(totalSeconds)，每秒递减，结束时恢复文字与可用状态。
     */
    fun start() {
        // Stopping any earlier run first makes the snapshot below capture the real text and not a
        // leftover "Ns" label.
        cancel()
        val view = textViewRef.get() ?: return
        originalText = view.text
        originalColor = view.textColors
        view.isEnabled = false
        countingColor?.let { view.setTextColor(it) }
        view.text = format(totalSeconds)
        view.addOnAttachStateChangeListener(detachListener)
        val millisInFuture = totalSeconds * 1000L
        timer = object : CountDownTimer(millisInFuture, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                val view = textViewRef.get() ?: run {
                    // Inside the anonymous object this is CountDownTimer's own cancel, so ticks
                    // stop but reset does not run.
                    cancel()
                    return
                }
                // Rounds up, so 59,998 ms left shows 60 and 58,990 ms shows 59, clamped to
                // 0..totalSeconds.
                val sec = ceil(millisUntilFinished / 1_000.0).toInt().coerceIn(0, totalSeconds)
                // At zero the previous label stays until onFinish restores the text.
                if (sec <= 0) return
                view.text = format(sec)
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    private fun reset() {
        timer = null
        textViewRef.get()?.let { view ->
            originalText?.let { view.text = it }
            // Colour is restored only when it was changed at start.
            if (countingColor != null) {
                originalColor?.let { view.setTextColor(it) }
            }
            view.isEnabled = true
            view.removeOnAttachStateChangeListener(detachListener)
        }
    }

    /**
     * 当前是否正在倒计时。
     */
    fun isRunning(): Boolean = timer != null

    /**
     * 取消倒计时并恢复按钮状态。
     */
    fun cancel() {
        // Makes idle calls, like the one at the top of start, a no-op so they do not re-enable the
        // view.
        if (timer == null) return
        timer?.cancel()
        reset()
    }
}
