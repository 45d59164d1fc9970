/*
 * Reports app activation or wake-up to the server once per process. report starts the work on a
 * background scope and reads a saved flag. If the flag is set, it sends an awaken request.
 * Otherwise activate waits for the OAID, stores it on the application object, and then calls the
 * activate and track-activate endpoints in that order. The flag is saved only when the track call
 * succeeds, so a failed activation is retried on a later launch.
 */
package com.dortato.generatedcomics.util

import android.content.Context
import com.dortato.common.base.BaseApplication
import com.dortato.common.util.LgUtil
import com.dortato.common.util.OaidUtil
import com.dortato.common.util.SPUtils
import com.dortato.generatedcomics.model.ApiModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * App 激活上报。
 *
 * 幂等: 单次进程只上报一遍; SP 标记"已激活"后改为上报唤醒.
 *
 * 上传内容:
 *  - App 端 OAID (`app/activate` + `app/track/activate`)
 */
object AppActivateManager {

    /**
     * Preference key for the saved flag. It becomes true only after track/activate succeeds, and
     * from then on every launch sends awaken instead.
     */
    private const val SP_KEY_ACTIVATED = "KEY_APP_ACTIVATED"
    private const val TAG = "AppActivate"

    /**
     * SupervisorJob stops one failed launch from cancelling the scope. The IO dispatcher keeps the
     * preference read and the network calls off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Process-wide guard that is never reset, so a failed attempt is not retried in the same
     * process.
     */
    private val reported = AtomicBoolean(false)

    /** 幂等触发上报; 重复调用无副作用 */
    fun report(context: Context) {
        // compareAndSet lets only the first caller through, even across threads. Every later call
        // returns at once.
        if (!reported.compareAndSet(false, true)) return
        // Only the application context goes into the coroutine, not the caller's context.
        val app = context.applicationContext
        scope.launch {
            val done: Boolean = SPUtils.get(app, SP_KEY_ACTIVATED, false)
            if (done) {
                awaken()
            } else {
                activate(app)
            }
        }
    }

    internal suspend fun activate(app: Context) {
        // 先等 OAID 拿到
        val oaid = getOaid()
        LgUtil.d(TAG, "oaid=$oaid")

        // 把 oaid 写进 BaseApplication
        val ctx = BaseApplication.context!!
        // The OAID is stored before either request is sent.
        ctx.setOaid(oaid)

        val activateResult = ApiModel.instance.appActivate()
        LgUtil.d(TAG, "activate success=${activateResult.isSuccess} msg=${activateResult.message}")

        // Sent whatever the activate result was. Only this result decides whether the flag is
        // saved.
        val trackResult = ApiModel.instance.appTrackActivate()
        LgUtil.d(TAG, "track/activate success=${trackResult.isSuccess} msg=${trackResult.message}")

        if (trackResult.isSuccess) {
            SPUtils.put(app, SP_KEY_ACTIVATED, true)
        } else {
            // 失败时不标记, 下次启动再试; 单次进程不再重试.
            LgUtil.d(TAG, "激活失败，下次启动重试")
        }
    }

    /**
     * Turns OaidUtil's callback into a suspend call. The coroutine stays suspended until the
     * callback passes a value to resume.
     */
    private suspend fun getOaid(): String = suspendCancellableCoroutine { cont ->
        val ctx = BaseApplication.context!!
        OaidUtil.prefetch(ctx) { oaid -> cont.resume(oaid) }
    }

    internal suspend fun awaken() {
        val result = ApiModel.instance.appAwaken()
        LgUtil.d(TAG, "awaken success=${result.isSuccess} msg=${result.message}")
    }
}
