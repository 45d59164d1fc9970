/*
 * Wraps a RecyclerView inside a SmartRefreshLayout so one view gives pull-to-refresh, load-more
 * and list layout together. The constructor inflates both views, reads the srv_* XML attributes
 * into local defaults, builds the layout manager and optional spacing decoration, then applies the
 * refresh and load-more switches. After that, callers work through the public methods, which write
 * straight to recyclerView or forward to refreshLayout; the widget keeps no state of its own
 * beyond those two views. A page normally sets listeners, then reports back through finishRefresh,
 * finishLoadMore or finishLoadData when each load ends.
 */
package com.dortato.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dortato.common.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 通用 RecyclerView 封装控件：
 *  · 内置 [SmartRefreshLayout]（下拉刷新 + 上拉加载）+ RecyclerView
 *  · 布局管理器类型（线性 / 网格 / 瀑布流）通过 XML 或 API 设置
 *  · 分割线（item spacing）参数
 *  · 对外转发刷新/加载状态方法，方便直接调用
 *
 * XML 使用示例：
 *  <com.dortato.common.widget.SmartRecyclerView
 *      android:id="@+id/rvList"
 *      android:layout_width="match_parent"
 *      android:layout_height="match_parent"
 *      app:srv_enableRefresh="true" />
 *
 * 代码使用示例：
 *  rvList.setLinearLayout()
 *  rvList.setAdapter(myAdapter)
 *  rvList.setOnRefreshListener { loadData(refresh = true) }
 *  rvList.setOnLoadMoreListener { loadData(refresh = false) }
 */
class SmartRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Integer codes matched against the values read from srv_layoutManager and srv_orientation;
     * any layout code other than 1 or 2 falls back to linear.
     */
    private companion object {
        const val LM_LINEAR = 0
        const val LM_GRID = 1
        const val LM_STAGGERED = 2

        const val ORIENTATION_VERTICAL = 0
    }

    /**
     * Both views are public so callers can reach any SmartRefreshLayout or RecyclerView API that
     * is not forwarded below.
     */
    val refreshLayout: SmartRefreshLayout
    val recyclerView: RecyclerView

    init {
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, so the two lookups below find them by id.
        LayoutInflater.from(context).inflate(R.layout.view_smart_recycler, this, true)
        refreshLayout = findViewById(R.id.srvRefreshLayout)
        recyclerView = findViewById(R.id.srvRecyclerView)

        // These defaults apply when the view is built from code (attrs is null) or when an
        // attribute is absent from the XML.
        var layoutManagerType = LM_LINEAR
        var spanCount = 1
        var orientation = ORIENTATION_VERTICAL
        var reverseLayout = false
        var enableRefresh = true
        var enableLoadMore = true
        var spacing = 0
        var bgColor: Int? = null
        var clipToPadding = true

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.SmartRecyclerView).apply {
                layoutManagerType = getInt(R.styleable.SmartRecyclerView_srv_layoutManager, LM_LINEAR)
                spanCount = getInt(R.styleable.SmartRecyclerView_srv_spanCount, 1)
                orientation = getInt(R.styleable.SmartRecyclerView_srv_orientation, ORIENTATION_VERTICAL)
                reverseLayout = getBoolean(R.styleable.SmartRecyclerView_srv_reverseLayout, false)
                enableRefresh = getBoolean(R.styleable.SmartRecyclerView_srv_enableRefresh, true)
                enableLoadMore = getBoolean(R.styleable.SmartRecyclerView_srv_enableLoadMore, true)
                spacing = getDimensionPixelSize(R.styleable.SmartRecyclerView_srv_itemSpacing, 0)
                // hasValue separates an absent attribute, which leaves the RecyclerView's own
                // background alone, from an explicit color whose value happens to be 0.
                if (hasValue(R.styleable.SmartRecyclerView_srv_listBackground)) {
                    bgColor = getColor(R.styleable.SmartRecyclerView_srv_listBackground, 0)
                }
                clipToPadding = getBoolean(R.styleable.SmartRecyclerView_srv_clipToPadding, true)
                recycle()
            }
        }

        // XML 中 srv_orientation 为 0 表示竖向，其余为横向
        val rvOrientation = if (orientation == ORIENTATION_VERTICAL) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL

        // Example: srv_layoutManager=1, srv_spanCount=0, srv_orientation=1 gives a horizontal
        // GridLayoutManager with 1 span.
        recyclerView.layoutManager = createLayoutManager(layoutManagerType, spanCount, rvOrientation, reverseLayout)
        // A spacing of 0 adds no decoration at all.
        if (spacing > 0) {
            recyclerView.addItemDecoration(SpacingItemDecoration(spacing, rvOrientation))
        }

        bgColor?.let { recyclerView.setBackgroundColor(it) }
        recyclerView.clipToPadding = clipToPadding

        refreshLayout.setEnableRefresh(enableRefresh)
        refreshLayout.setEnableLoadMore(enableLoadMore)
    }

    private fun createLayoutManager(type: Int, spanCount: Int, orientation: Int, reverseLayout: Boolean): RecyclerView.LayoutManager {
        return when (type) {
            LM_GRID -> GridLayoutManager(context, spanCount.coerceAtLeast(1), orientation, reverseLayout)
            // The staggered constructor takes no reverse flag, so it is set on the instance
            // afterwards.
            LM_STAGGERED -> StaggeredGridLayoutManager(spanCount.coerceAtLeast(1), orientation).also { it.reverseLayout = reverseLayout }
            else -> LinearLayoutManager(context, orientation, reverseLayout)
        }
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter = adapter
    }

    fun getAdapter(): RecyclerView.Adapter<*>? = recyclerView.adapter

    /**
     * Replaces the manager built from XML; a spacing decoration added in init stays attached and
     * keeps the orientation it was created with.
     */
    @JvmOverloads
    fun setLinearLayout(orientation: Int = RecyclerView.VERTICAL, reverseLayout: Boolean = false) {
        recyclerView.layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    }

    @JvmOverloads
    fun setGridLayout(spanCount: Int, orientation: Int = RecyclerView.VERTICAL) {
        recyclerView.layoutManager = GridLayoutManager(context, spanCount, orientation, false)
    }

    fun setLayoutManager(lm: RecyclerView.LayoutManager?) {
        recyclerView.layoutManager = lm
    }

    fun getLayoutManager(): RecyclerView.LayoutManager? = recyclerView.layoutManager

    /**
     * Each call replaces the listener set earlier on refreshLayout, including one set through
     * setOnRefreshLoadMoreListener.
     */
    fun setOnRefreshListener(onRefresh: () -> Unit) {
        refreshLayout.setOnRefreshListener { onRefresh() }
    }

    fun setOnLoadMoreListener(onLoadMore: () -> Unit) {
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
    }

    fun setOnRefreshLoadMoreListener(onRefresh: () -> Unit, onLoadMore: () -> Unit) {
        refreshLayout.setOnRefreshListener { onRefresh() }
        refreshLayout.setOnLoadMoreListener { onLoadMore() }
    }

    fun setEnableRefresh(enable: Boolean) {
        refreshLayout.setEnableRefresh(enable)
    }

    fun setEnableLoadMore(enable: Boolean) {
        refreshLayout.setEnableLoadMore(enable)
    }

    @JvmOverloads
    fun finishRefresh(success: Boolean = true) {
        refreshLayout.finishRefresh(success)
    }

    @JvmOverloads
    fun finishLoadMore(success: Boolean = true) {
        refreshLayout.finishLoadMore(success)
    }

    fun finishLoadMoreWithNoMoreData() {
        refreshLayout.finishLoadMoreWithNoMoreData()
    }

    /**
     * Ends both indicators in one call, so it can follow either kind of load; passing false puts
     * the footer into the no-more-data state until resetNoMoreData is called.
     */
    fun finishLoadData(hasMore: Boolean) {
        refreshLayout.finishRefresh()
        if (hasMore) {
            refreshLayout.finishLoadMore()
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    fun resetNoMoreData() {
        refreshLayout.resetNoMoreData()
    }

    /**
     * Starts a refresh from code, which also runs the listener set through setOnRefreshListener.
     */
    fun autoRefresh() {
        refreshLayout.autoRefresh()
    }

    /** 简单的分割线 ItemDecoration */
    private class SpacingItemDecoration(
        private val spacing: Int,
        private val orientation: Int
    ) : RecyclerView.ItemDecoration() {
        /**
         * Only the leading edge gets space: top for a vertical list, left for a horizontal one, so
         * the gap sits between each item and the one before it.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            // Adapter position 0 gets no offset, so the list does not start with a gap.
            if (pos == 0) return
            if (orientation == RecyclerView.VERTICAL) {
                outRect.top = spacing
            } else {
                outRect.left = spacing
            }
        }
    }
}
