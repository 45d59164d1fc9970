/*
 * Hosts the sample navigation graph as the activity's entire Compose content.
 */
package com.dortato.composecommon.sample

import androidx.compose.runtime.Composable
import com.dortato.composecommon.base.BaseComposeActivity

/**
 * Activity 只负责"挂载" SampleNavHost。
 */
class SampleHostActivity : BaseComposeActivity() {
    @Composable
    override fun Content() {
        SampleNavHost()
    }
}
