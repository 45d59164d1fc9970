/*
 * RecyclerView adapter base over a fixed list. Each holder is inflated from getLayout, and each
 * bind wires the row click if a listener is set, then hands the item to the subclass's bindData.
 * The list is only read here, so changes to it show up only after the usual notify calls.
 */
package com.dortato.common.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortato.common.ext.setClickListener
import com.dortato.common.util.LgUtil

/**
 * BaseAdapter
 *
 * @desc: 基础适配器
 */
abstract class BaseAdapter<T>(val mDatas: List<T>) : RecyclerView.Adapter<ViewHolder>() {

    protected var onItemClick: ((Int) -> Unit)? = null
    protected var onItemAnimatorClick: ((Int) -> Unit)? = null

    /**
     * Overwritten with the parent's context each time a holder is created; it stays null until the
     * first one.
     */
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val itemView = LayoutInflater.from(parent.context).inflate(getLayout(), parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (null != onItemClick) {
            // Checked at bind time, so a listener set after rows are bound reaches them only when
            // they bind again.
            holder.itemView.setClickListener {
                // The position is read at click time, so items moved without a rebind still report
                // their current index. Callback exceptions are logged, not rethrown.
                val clickedPosition = holder.bindingAdapterPosition
                if (clickedPosition != RecyclerView.NO_POSITION) {
                    try {
                        onItemClick?.invoke(clickedPosition)
                    } catch (e: Exception) {
                        LgUtil.e(e.message.toString())
                    }
                }
            }
        }
        // Uses the bind-time position to pick the item, unlike the click handler above.
        bindData(holder, holder.itemView, mDatas[position], position)
    }

    override fun getItemCount(): Int = mDatas.size

    /**
     * 设置布局
     */
    abstract fun getLayout(): Int

    /**
     * 绑定数据
     *
     * @param holder
     */
    abstract fun bindData(holder: ViewHolder, itemView: View, data: T, position: Int)

    /**
     * 为适配器条目添加点击事件
     *
     * @param onItemClickListener 条目点击监听事件
     */
    fun setOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        this.onItemClick = onItemClickListener
    }

    /**
     * 为适配器条目添加点击事件
     *
     * @param onItemClickListener 条目点击监听事件
     */
    fun setOnItemAnimatorClickListener(onItemClickListener: (Int) -> Unit) {
        this.onItemAnimatorClick = onItemClickListener
    }
}
