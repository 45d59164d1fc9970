/*
 * Chooses the guide pager's page content by index. Page 0 and page 1 show the two guide video
 * fragments, and every other index, whether 2 or higher or negative, shows the preference
 * fragment.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

import com.dortato.generatedcomics.fragment.GuidePreferenceFragment
import com.dortato.generatedcomics.fragment.GuideVideo1Fragment
import com.dortato.generatedcomics.fragment.GuideVideo2Fragment

object ComposableSingletonsGuideActivity {

    val guidePage: @Composable (PagerScope, Int) -> Unit = { _, page ->
        when (page) {
            0 -> GuideVideo1Fragment()
            1 -> GuideVideo2Fragment()
            else -> GuidePreferenceFragment()
        }
    }
}
