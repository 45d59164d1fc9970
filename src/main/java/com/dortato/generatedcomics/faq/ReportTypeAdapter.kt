/*
 * Single-choice adapter for the report type grid. selectedPosition starts at 0, so the first item
 * is preselected. select moves the choice and redraws only the old and new cells. bindData marks
 * the matching TextView as selected.
 */
package com.dortato.generatedcomics.faq

import android.view.View
import android.widget.TextView
import com.dortato.common.base.BaseAdapter
import com.dortato.common.base.ViewHolder
import com.dortato.generatedcomics.R

class ReportTypeAdapter(
    types: List<String>
) : BaseAdapter<String>(types) {

    var selectedPosition: Int = 0

    fun getSelectedType(): String? = mDatas.getOrNull(selectedPosition)

    fun select(position: Int) {
        // Reselecting the current item or passing an out-of-range index does nothing, which avoids
        // redundant redraws.
        if (position == selectedPosition || position !in mDatas.indices) return
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(selectedPosition)
    }

    override fun getLayout(): Int = R.layout.item_report_type

    override fun bindData(
        holder: ViewHolder,
        itemView: View,
        data: String,
        position: Int
    ) {
        val tv = holder.getView<TextView>(R.id.tvType)
        tv.text = data
        tv.isSelected = position == selectedPosition
    }
}
