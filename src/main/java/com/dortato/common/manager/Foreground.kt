/*
 * Tracks whether the app is in the foreground and keeps ActivityController's activity list and
 * current activity in step with activity lifecycle events. A pause marks the app as backgrounded
 * only after a short delay. A resume within that window cancels the pending check, so moving
 * between activities does not flip the state. The singleton is registered through init with the
 * Application.
 */
package com.dortato.common.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import com.dortato.common.util.LgUtil
import java.lang.ref.WeakReference

class Foreground private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * How long, in milliseconds, a resume has after a pause before the app counts as backgrounded.
     */
    private val CHECK_DELAY = 500L
    var isForeground = false
        private set
    /**
     * True between a pause and the next resume; the delayed check reads it.
     */
    private var paused = true

    /**
     * Bound to the looper of the thread on which the singleton is created; the delayed check runs
     * there.
     */
    private val handler = Handler()
    /**
     * Holds the latest pending background check so that a later pause or resume can cancel it.
     */
    private var check: Runnable? = null

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityController.addActivity(activity)
        LgUtil.e(TAG, activity.javaClass.simpleName)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        LgUtil.e(TAG, activity.javaClass.simpleName)
        ActivityController.removeActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        isForeground = true
        if (check != null)
            handler.removeCallbacks(check!!)
        // Passed as a weak reference, so this reference does not keep the activity from being
        // garbage-collected.
        ActivityController.setCurrActivity(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
        if (check != null)
            // Cancels any earlier check so that only the most recent pause is judged.
            handler.removeCallbacks(check!!)
        // 延迟检查，期间若有 Activity resume 则仍视为前台
        check = Runnable {
            // Example: a pause happens at time t and the next activity resumes at t+200 ms, which
            // removes this check. If nothing resumes by t+500 ms, paused is still true and the app
            // is marked as backgrounded.
            if (isForeground && paused) {
                isForeground = false
                LgUtil.d(TAG, "went background")
            } else {
                LgUtil.d(TAG, "still foreground")
            }
        }
        handler.postDelayed(check!!, CHECK_DELAY)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    companion object {
        private val TAG = "Foreground"
        /**
         * Built eagerly; the constructor is private, so this is the only instance.
         */
        private val instance = Foreground()

        fun init(app: Application) {
            app.registerActivityLifecycleCallbacks(instance)
        }

        fun get(): Foreground = instance
    }
}
