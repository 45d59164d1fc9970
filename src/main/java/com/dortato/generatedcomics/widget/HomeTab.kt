/*
 * Fixed set of bottom-bar tabs, each pairing its shown label with a drawable resource for its
 * icon.
 */
package com.dortato.generatedcomics.widget

import androidx.annotation.DrawableRes
import com.dortato.generatedcomics.R

enum class HomeTab(val label: String, @DrawableRes val icon: Int) {
    HOME("首页", R.drawable.ic_tab_home),
    HOT("爆款", R.drawable.ic_tab_hot),
    CREATE("创作", R.drawable.ic_tab_create),
    MINE("我的", R.drawable.ic_tab_mine),
}
