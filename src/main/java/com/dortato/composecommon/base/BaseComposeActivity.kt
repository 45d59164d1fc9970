/*
 * Gives activities a shared Compose setup: onCreate turns on edge-to-edge drawing, sets the status
 * bar icon shade, then hosts the subclass's Content inside AppTheme. closeInputMethod hides the
 * soft keyboard from the current window.
 */
package com.dortato.composecommon.base

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import com.dortato.composecommon.theme.AppTheme

abstract class BaseComposeActivity : FragmentActivity() {

    /**
     * Passed to setAppearanceLightStatusBars in onCreate, where true asks for dark icons on a
     * light status bar; it is read only once there.
     */
    protected open val lightStatusBarIcons: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        WindowCompat.getInsetsController(window, window.decorView).setAppearanceLightStatusBars(lightStatusBarIcons)
        setContent {
            AppTheme {
                Content()
            }
        }
    }

    @Composable
    protected abstract fun Content()

    fun closeInputMethod() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        val peekDecorView = window.peekDecorView()
        // peekDecorView returns null before the decor view exists, and then nothing is hidden.
        if (inputMethodManager != null && peekDecorView != null) {
            inputMethodManager.hideSoftInputFromWindow(peekDecorView.applicationWindowToken, 0)
        }
    }
}
