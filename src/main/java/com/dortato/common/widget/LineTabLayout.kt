/*
 * Replaces the sliding tab strip's own indicator with a bitmap drawn under the tabs, forces pixel
 * text sizes on selected and unselected titles, and attaches a text badge to a tab's title
 * container. The constructor reads the styled attributes. The pager callbacks record the current
 * position and scroll offset. dispatchDraw first reapplies title sizes, then draws the children,
 * then paints the bitmap centred under a tab span blended between the current and next tab. Badges
 * are tagged TextViews added beside a title and placed by posted callbacks once sizes are known.
 */
package com.dortato.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flyco.tablayout.SlidingTabLayout
import com.dortato.common.R

/**
 * 自定义Tab布局：SlidingTabLayout 的子类，新增自定义指示器图片、指示器底部间距、选中/未选中标签字号及Tab角标
 *
 */
class LineTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SlidingTabLayout(context, attrs, defStyleAttr) {

    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled into dstRect.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Reused on every draw so dispatchDraw allocates no rectangle.
     */
    private val dstRect = RectF()
    private var indicatorBitmap: Bitmap? = null
    /**
     * Zero for either dimension means the bitmap's own width or height is used.
     */
    private var indicatorImgWidth = 0
    private var indicatorImgHeight = 0
    /**
     * Pixel gap between the indicator's bottom and this view's bottom edge, 4dp unless the
     * attribute overrides it.
     */
    private var indicatorMarginBottom = dp(4f)
    /**
     * Index of the left tab of the pair being scrolled, mirrored from the pager.
     */
    private var curPosition = 0
    /**
     * Fraction from 0 to 1 of the way toward tab curPosition + 1.
     */
    private var curOffset = 0f

    /** 选中标签字号（px）；0=不改字号 */
    private var textSelectSizePx = 0f
    /** 未选中标签字号（px）；0=不改字号 */
    private var textUnselectSizePx = 0f

    init {
        setIndicatorHeight(0f) // 禁用父类指示器绘制
        attrs?.let {
            // Without attrs the defaults stay: no bitmap, a 4dp margin and both text sizes at 0.
            val ta = context.obtainStyledAttributes(it, R.styleable.LineTabLayout)
            val imgRes = ta.getResourceId(R.styleable.LineTabLayout_ltl_indicatorImage, 0)
            // Resource id 0 means the attribute is absent; with no bitmap, dispatchDraw draws no
            // indicator.
            if (imgRes != 0) {
                indicatorBitmap = BitmapFactory.decodeResource(resources, imgRes)
            }
            indicatorImgWidth = ta.getDimensionPixelSize(R.styleable.LineTabLayout_ltl_indicatorImgWidth, 0)
            indicatorImgHeight = ta.getDimensionPixelSize(R.styleable.LineTabLayout_ltl_indicatorImgHeight, 0)
            indicatorMarginBottom = ta.getDimensionPixelSize(R.styleable.LineTabLayout_ltl_indicatorMarginBottom, dp(4f))
            // Read as whole pixels; 0 leaves that state's tabs at whatever size the parent gives
            // them.
            textSelectSizePx = ta.getDimensionPixelSize(R.styleable.LineTabLayout_ltl_textSelectSize, 0).toFloat()
            textUnselectSizePx = ta.getDimensionPixelSize(R.styleable.LineTabLayout_ltl_textUnselectSize, 0).toFloat()
            ta.recycle()
        }
    }

    /** 设置自定义指示器图片资源（资源ID） */
    fun setIndicatorImage(resId: Int) {
        // Replaces any earlier bitmap; invalidate makes dispatchDraw paint the new one.
        indicatorBitmap = BitmapFactory.decodeResource(resources, resId)
        invalidate()
    }

    /**
     * 动态设置选中/未选中标签字号（sp，传0=不改）。
     */
    fun setTextSelectUnselectSize(selectSp: Float, unselectSp: Float) {
        // Scaled with scaledDensity so the user's font scale counts; 14sp at scaledDensity 3 gives
        // 42px, and non-positive input stores 0.
        textSelectSizePx = if (selectSp > 0f) sp(selectSp) else 0f
        textUnselectSizePx = if (unselectSp > 0f) sp(unselectSp) else 0f
        // Applies the sizes to existing titles at once; later selection changes are handled in
        // dispatchDraw.
        applyTextSize()
        invalidate()
    }

    /**
     * 在指定 Tab 上显示"新/N"角标。挂在 Tab 标题容器右上角。
     * @param bgRes 角标背景 drawable 资源id
     */
    fun showTabBadge(position: Int, text: CharSequence, bgRes: Int, textSizeSp: Float = 9f) {
        // Out-of-range positions are ignored without error.
        if (position !in 0 until getTabCount()) return
        val titleView = getTitleView(position) ?: return
        // The badge is added to the title's parent, so nothing is shown unless that parent is a
        // ViewGroup.
        val parent = titleView.parent as? ViewGroup ?: return
        // 移除旧角标
        parent.findViewWithTag<View>(BADGE_TAG)?.let { parent.removeView(it) }

        // The tag lets both badge methods find and replace the badge, keeping at most one per
        // container.
        val badge = TextView(context).apply {
            tag = BADGE_TAG
            this.text = text
            setTextColor(Color.WHITE)
            this.textSize = textSizeSp
            includeFontPadding = false
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(context, bgRes)
            setPadding(
                dp(6f),
                dp(2f),
                dp(4f),
                dp(2f)
            )
            (parent as? ViewGroup)?.clipChildren = false
        }
        // These params are MarginLayoutParams, which positionBadge needs in order to set margins.
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        parent.addView(badge, lp)
        // retry = true allows one extra posted pass if sizes are still zero.
        positionBadge(badge, titleView, retry = true)
    }

    /** 隐藏指定 Tab 上的角标 */
    fun hideTabBadge(position: Int) {
        if (position !in 0 until getTabCount()) return
        (getTitleView(position)?.parent as? ViewGroup)?.let { parent ->
            parent.findViewWithTag<View>(BADGE_TAG)?.let { parent.removeView(it) }
        }
    }

    /**
     * Runs after the current layout pass; with retry it waits at most one more pass, then places
     * the badge with whatever sizes exist.
     */
    private fun positionBadge(badge: View, title: View, retry: Boolean) {
        badge.post {
            // 尚未完成测量时再等一帧
            if ((title.width == 0 || badge.height == 0) && retry) {
                positionBadge(badge, title, false)
                return@post
            }
            val lp = badge.layoutParams as? ViewGroup.MarginLayoutParams ?: return@post
            // 角标朝右上角外溢偏移，params 相对于 title 在父容器中的坐标直接设置 margin
            lp.leftMargin = (title.right - dp(8f)).coerceAtLeast(0)
            // The badge's bottom meets the title's top; title.top 10 with badge height 30 gives
            // -20, which clamps to 0.
            lp.topMargin = (title.top - badge.height).coerceAtLeast(0)
            // Reassigning the params triggers a new layout with the margins.
            badge.layoutParams = lp
        }
    }

    private fun applyTextSize() {
        // When both sizes are 0 the parent's text sizing is left alone; a single 0 skips only that
        // state's tabs.
        if (textSelectSizePx <= 0f && textUnselectSizePx <= 0f) return
        val cur = currentTab
        val count = tabCount
        for (i in 0 until count) {
            val tv = getTitleView(i) ?: continue
            val target = if (i == cur) textSelectSizePx else textUnselectSizePx
            // The equality check avoids calling setTextSize, and requesting a layout, on every
            // draw when nothing changed.
            if (target > 0f && tv.textSize != target) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, target)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // The pager reports the left page of the visible pair plus the fraction scrolled toward
        // the next one.
        this.curPosition = position
        this.curOffset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        this.curPosition = position
        // Resetting the offset snaps the indicator onto the selected tab even if no further scroll
        // callbacks arrive.
        this.curOffset = 0f
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // 先更新字号，再绘制子View
        applyTextSize()
        super.dispatchDraw(canvas)
        // 再绘制自定义指示器
        val bmp = indicatorBitmap ?: return
        // Child 0 is treated as the tab container; if it is not a ViewGroup, no indicator is
        // drawn.
        val titlesContainer = getChildAt(0) as? ViewGroup ?: return
        // Guards against a position beyond the current tabs, for example after the tabs are
        // rebuilt with fewer entries.
        if (curPosition >= titlesContainer.childCount) return

        val currTab = titlesContainer.getChildAt(curPosition)
        var x = currTab.left.toFloat()
        var width = currTab.width.toFloat()

        // 滚动时与相邻Tab间插值，实现横向滑动效果
        if (curOffset > 0 && curPosition + 1 < titlesContainer.childCount) {
            val nextTab = titlesContainer.getChildAt(curPosition + 1)
            // Linear blend; a current left of 0, a next left of 300 and an offset of 0.5 give x =
            // 150.
            x += curOffset * (nextTab.left - currTab.left)
            width += curOffset * (nextTab.width - currTab.width)
        }

        // 优先用XML里声明的固定宽高，未声明则用图片原尺寸
        val w = if (indicatorImgWidth > 0) indicatorImgWidth.toFloat() else bmp.width.toFloat()
        val h = if (indicatorImgHeight > 0) indicatorImgHeight.toFloat() else bmp.height.toFloat()

        // 水平居中+固定底部间距，核心定位逻辑
        val centerX = titlesContainer.left + x + width / 2f
        // Top of the indicator, so that its bottom sits indicatorMarginBottom above this view's
        // bottom.
        val cy = height.toFloat() - h - indicatorMarginBottom
        dstRect.set(centerX - w / 2f, cy, centerX + w / 2f, cy + h)
        // A null source rect scales the whole bitmap into dstRect, stretching it if w:h differs
        // from the image.
        canvas.drawBitmap(bmp, null, dstRect, paint)
    }

    /**
     * Rounds half up; 3dp at density 1.5 is 4.5 + 0.5, which gives 5px.
     */
    private fun dp(v: Float): Int = (v * resources.displayMetrics.density + 0.5f).toInt()
    private fun sp(v: Float): Float = v * resources.displayMetrics.scaledDensity

    companion object {
        /**
         * One tag shared by all tabs; uniqueness holds per title container.
         */
        private const val BADGE_TAG = "line_tab_badge"
    }
}
