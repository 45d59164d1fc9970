/*
 * Wraps a RecyclerView item view with helpers that find a child by id and set its text, image,
 * background or click handler in one call.
 */
package com.dortato.common.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortato.common.ext.loadImg
import com.dortato.common.ext.setClickListener

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * A null text clears the view instead of leaving earlier content in a recycled item.
     */
    fun setText(id: Int, text: String?) {
        itemView.findViewById<TextView>(id).text = text ?: ""
    }

    fun loadImage(id: Int, url: String) {
        itemView.findViewById<ImageView>(id).loadImg(url)
    }

    fun loadImage(id: Int, res: Int) {
        itemView.findViewById<ImageView>(id).loadImg(res)
    }

    fun setImageRes(id: Int, res: Int) {
        itemView.findViewById<ImageView>(id).setImageResource(res)
    }

    fun setBackgroundRes(id: Int, res: Int) {
        itemView.findViewById<View>(id).setBackgroundResource(res)
    }

    fun setBackgroundColor(id: Int, color: Int) {
        itemView.findViewById<View>(id).setBackgroundColor(color)
    }

    /**
     * The listener receives the child view found by id, not the whole item view.
     */
    fun setOnClick(id: Int, onClickListener: View.OnClickListener) {
        val view = itemView.findViewById<View>(id)
        view.setClickListener { onClickListener.onClick(view) }
    }

    /**
     * T is whatever the caller asks for, so asking for the wrong view type fails with a cast error
     * where the result is used.
     */
    fun <T : View> getView(id: Int): T {
        return itemView.findViewById(id)
    }
}
