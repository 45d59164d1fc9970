/*
 * Hides the soft keyboard of the activity that ActivityController reports as current, using the
 * window token of its decor view.
 */
package com.dortato.generatedcomics.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.dortato.common.manager.ActivityController

/**
 * 输入法工具类
 */
object InputMethodUtil {

    fun closeInputMethod() {
        // Returns quietly when there is no current activity.
        val currActivity = ActivityController.getCurrActivity() ?: return
        val imm = currActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val view = currActivity.window.peekDecorView()
        // Nothing is hidden when the input method service or the decor view is missing.
        // peekDecorView does not create the view if it does not exist yet.
        imm?.takeIf { view != null }?.hideSoftInputFromWindow(
            view?.applicationWindowToken, 0
        )
    }
}
