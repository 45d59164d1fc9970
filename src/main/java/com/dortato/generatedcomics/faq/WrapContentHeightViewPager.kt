/*
 * A ViewPager whose height follows its content. onMeasure measures the child tagged with the
 * current item's index at unlimited height and fixes the pager to that height. If no child carries
 * that tag, it falls back to the tallest child. A page-change listener requests layout, so the
 * height is recomputed on every page switch.
 */
package com.dortato.generatedcomics.faq

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class WrapContentHeightViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        // 先测量当前页对应的view
        var resultHeight = 0
        var sawCurrent = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val tag = child.tag
            // A child is matched only if its tag is an Int equal to its page index, so pages
            // without such a tag lead to the tallest-child fallback.
            if (tag is Int && tag == currentItem) {
                child.measure(widthSpec, heightSpec)
                resultHeight = child.measuredHeight
                sawCurrent = true
                break
            }
        }

        if (!sawCurrent) {
            // 没有找到当前页的view，根据所有子view中的最大高度来设置viewpager的高度
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthSpec, heightSpec)
                if (child.measuredHeight > resultHeight) {
                    resultHeight = child.measuredHeight
                }
            }
        }

        // When nothing measured taller than 0, for example with no children, the parent's original
        // height spec is kept.
        val heightSpec2 = if (resultHeight > 0) MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec2)
    }
}
