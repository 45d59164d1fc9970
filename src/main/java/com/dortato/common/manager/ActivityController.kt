package com.dortato.common.manager

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The activities alive now and the one in front, fed by [Foreground].
 */
object ActivityController {
    private val activities = mutableListOf<Activity>()
    private var currActivity: WeakReference<Activity>? = null

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun setCurrActivity(activity: WeakReference<Activity>) {
        currActivity = activity
    }

    fun getCurrActivity(): Activity? = currActivity?.get()
}
