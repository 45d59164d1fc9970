/*
 * Shows one oval dot view per page in a horizontal row and colours the selected one differently.
 * count and selectedPosition are the shared state: setCount rebuilds every dot and clamps the
 * selection, while setSelectedPosition only recolours. The size and spacing setters rebuild the
 * dots; the colour setters recolour them. setupWithViewPager2 reads the adapter's item count once,
 * syncs the current item and registers a callback that forwards page selections. The callback is
 * unregistered when the view is rebound or detached from the window.
 */
package com.dortato.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.dortato.common.R

/**
 * 自定义页码指示器，用于 ViewPager2 分页：支持自定义点大小/间距/颜色，可自动绑定ViewPager2页面切换事件
 *
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Number of dots; rebuildDots creates exactly this many children.
     */
    private var count = 0
    private var selectedPosition = 0

    // 指示器点大小、间距、颜色对外可配置属性
    var dotSize: Int = dp2px(8f)
        set(value) {
            field = value
            // A new size or spacing needs new LayoutParams, so the dots are recreated; during init
            // count is 0, so this creates nothing.
            rebuildDots()
        }
    var dotSpacing: Int = dp2px(12f)
        set(value) {
            field = value
            rebuildDots()
        }
    var dotColor: Int = Color.parseColor("#663D3D3D")
        set(value) {
            field = value
            // Only backgrounds change, so the existing dot views are kept.
            refreshDots()
        }
    var dotSelectedColor: Int = Color.parseColor("#3D3D3D")
        set(value) {
            field = value
            refreshDots()
        }

    init {
        orientation = HORIZONTAL
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.PageIndicatorView)
            // Each attribute falls back to the value already set, so an absent attribute keeps the
            // default.
            dotColor = ta.getColor(R.styleable.PageIndicatorView_piv_dotColor, dotColor)
            dotSelectedColor = ta.getColor(R.styleable.PageIndicatorView_piv_dotSelectedColor, dotSelectedColor)
            dotSize = ta.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_dotSize, dotSize)
            dotSpacing = ta.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_dotSpacing, dotSpacing)
            ta.recycle()
        }
    }

    /** 设置指示器总数（即页数），动态重建点 */
    fun setCount(count: Int) {
        // Negative counts are ignored.
        if (count < 0) return
        this.count = count
        // Keeps the selection in range; a selection of 5 with count 3 becomes 2, and count 0
        // resets it to 0.
        if (selectedPosition >= count) {
            selectedPosition = if (count == 0) 0 else count - 1
        }
        rebuildDots()
    }

    /** 设置当前选中的页码位置，刷新点状态 */
    fun setSelectedPosition(position: Int) {
        // Out-of-range or unchanged positions are ignored; with count 0 every position is
        // rejected.
        if (position !in 0 until count || position == selectedPosition) return
        selectedPosition = position
        refreshDots()
    }

    // ViewPager2页面切换回调，绑定时注册/解绑时注销
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var boundViewPager2: ViewPager2? = null

    /**
     * 绑定到ViewPager2，自动同步页数/选中页，监听页面切换
     * 重新绑定或从窗口移除时注销回调
     */
    fun setupWithViewPager2(viewPager2: ViewPager2) {
        // 解绑旧的
        boundViewPager2?.let { old ->
            pageChangeCallback?.let { old.unregisterOnPageChangeCallback(it) }
        }
        boundViewPager2 = viewPager2
        // Read once at bind time; a missing adapter gives zero dots.
        val adapterCount = viewPager2.adapter?.itemCount ?: 0
        setCount(adapterCount)
        // Must follow setCount, or the range check would reject currentItem.
        setSelectedPosition(viewPager2.currentItem)
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Only selection is forwarded; scroll offsets are not used.
                setSelectedPosition(position)
            }
        }.also { viewPager2.registerOnPageChangeCallback(it) }
    }

    private fun rebuildDots() {
        removeAllViews()
        for (i in 0 until count) {
            val dot = View(context)
            val lp = LayoutParams(dotSize, dotSize).apply {
                // Spacing goes before every dot except the first; 3 dots of 8dp with 12dp spacing
                // span 3×8 + 2×12 = 48dp.
                if (i != 0) marginStart = dotSpacing
            }
            dot.layoutParams = lp
            dot.background = createDotDrawable(i == selectedPosition)
            addView(dot)
        }
    }

    private fun refreshDots() {
        // If the children no longer match count, for example after outside removal, the dots are
        // rebuilt rather than recoloured.
        if (childCount != count) {
            rebuildDots()
            return
        }
        for (i in 0 until childCount) {
            getChildAt(i).background = createDotDrawable(i == selectedPosition)
        }
    }

    private fun createDotDrawable(selected: Boolean): GradientDrawable {
        // A fresh drawable for each dot, so no drawable state is shared between dots.
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(if (selected) dotSelectedColor else dotColor)
        }
    }

    private fun dp2px(dp: Float): Int =
        (dp * resources.displayMetrics.density + 0.5f).toInt()

    override fun onDetachedFromWindow() {
        // Drops the callback so the pager no longer holds a reference to this view.
        boundViewPager2?.let { pageChangeCallback?.let { cb -> it.unregisterOnPageChangeCallback(cb) } }
        pageChangeCallback = null
        boundViewPager2 = null
        super.onDetachedFromWindow()
    }
}
