/*
 * Builds one vertical RecyclerView of FAQ entries per tab for a ViewPager, taking the page count,
 * titles and entries from FaqHelper. The created view is itself the page key, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.dortato.generatedcomics.faq

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

/**
 * 常见问题三个标签页（售后/付费/账户）
 */

class FaqPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun getCount() = FaqHelper.tabs.size

    override fun getPageTitle(position: Int): CharSequence = FaqHelper.tabs[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rv = RecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutManager = LinearLayoutManager(context)
            // Nested scrolling is off and height wraps content, so the list relies on a scrolling
            // parent instead of scrolling itself.
            isNestedScrollingEnabled = false
            adapter = FaqAdapter(FaqHelper.getFaqs(position))
            tag = position
        }
        container.addView(rv)
        return rv
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
