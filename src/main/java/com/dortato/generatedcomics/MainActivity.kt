/*
 * Hosts the app's whole Compose navigation graph in a single activity. Its theme is applied before
 * creation, and a dark window background sits behind the content.
 */
package com.dortato.generatedcomics

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.compose.runtime.Composable
import com.dortato.composecommon.base.BaseComposeActivity
import com.dortato.generatedcomics.activity.AppNavHost

class MainActivity : BaseComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前设置主题
        setTheme(R.style.Theme_AIGeneratedComics)
        super.onCreate(savedInstanceState)
        // 设置窗口深色背景
        window.setBackgroundDrawable(ColorDrawable(0xFF0E1013.toInt()))
    }

    @Composable
    override fun Content() {
        AppNavHost()
    }
}
