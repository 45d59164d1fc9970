/*
 * Binds a list of FaqItem entries into expandable rows. Each row shows a numbered title and an
 * answer text that a tap on the row shows or hides, with an arrow rotated to match. For answers
 * that have links, buildContent adds ClickableSpan ranges that open either a web page or a dialog.
 * The expanded state lives in showTipsMap, keyed by adapter position, so it survives view
 * recycling.
 */
package com.dortato.generatedcomics.faq

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dortato.common.base.BaseAdapter
import com.dortato.common.base.BaseApplication
import com.dortato.common.base.ViewHolder
import com.dortato.common.base.WebViewActivity
import com.dortato.common.ext.setClickListener
import com.dortato.generatedcomics.R

class FaqAdapter(list: List<FaqItem>) : BaseAdapter<FaqItem>(list) {
    /**
     * Maps an adapter position to whether its answer is expanded; a position missing from the map
     * counts as collapsed.
     */
    private val showTipsMap: HashMap<Int, Boolean> = HashMap()

    override fun getLayout(): Int {
        return R.layout.item_faq
    }

    override fun bindData(holder: ViewHolder, itemView: View, data: FaqItem, position: Int) {
        holder.getView<TextView>(R.id.tvTitle).text = data.title

        holder.getView<TextView>(R.id.tvIndex).apply {
            // The shown numbers start at 1. Positions 0, 1 and 2 each get their own color, and
            // every later position shares one.
            text = "${position + 1}"
            setTextColor(
                when (position) {
                    0 -> {
                        BaseApplication.context!!.resources.getColor(R.color.red)
                    }

                    1 -> {
                        Color.parseColor("#E17115")
                    }

                    2 -> {
                        Color.parseColor("#E1B815")
                    }

                    else -> {
                        Color.parseColor("#8C8B86")
                    }

                }
            )
        }

        holder.getView<TextView>(R.id.tvTips).apply {
            text = buildContent(data)
            if (data.links.isNotEmpty()) {
                // Without LinkMovementMethod the ClickableSpans would not receive taps; the
                // transparent highlight stops a pressed link from being tinted.
                movementMethod = LinkMovementMethod.getInstance();
                setHighlightColor(Color.TRANSPARENT)
            }

            // This local flag sets the visibility now and is also captured by the click listener.
            // The listener flips it and writes it back to the map, so a later rebind of this
            // position restores the same state. The arrow is set again after the listener so that
            // a freshly bound row matches its stored state.
            var showTips = showTipsMap[position] ?: false
            visibility = if (showTips) {
                View.VISIBLE
            } else {
                View.GONE
            }

            holder.itemView.setClickListener {
                showTips = !showTips
                showTipsMap[position] = showTips
                visibility = if (showTips) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                holder.getView<ImageView>(R.id.ivArrow)
                    .apply {
                        rotation = if (showTips) {
                            90f
                        } else {
                            0f
                        }
                    }
            }

            holder.getView<ImageView>(R.id.ivArrow)
                .apply {
                    rotation = if (showTips) {
                        90f
                    } else {
                        0f
                    }
                }
        }

        // INVISIBLE rather than GONE hides the last row's divider while keeping its space in the
        // layout.
        holder.getView<View>(R.id.line).visibility = if (position == mDatas.size - 1) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    private fun buildContent(data: FaqItem): CharSequence {
        if (data.links.isEmpty()) return data.content
        val tagColor = ContextCompat.getColor(BaseApplication.context!!, R.color.color_media_tag)
        val spanStr = SpannableStringBuilder(data.content)
        for (link in data.links) {
            // Every case-sensitive occurrence of the link text gets its own span. The search
            // resumes at the end of each match, so for content "《A》 or 《A》" both copies become
            // links, but overlapping matches are skipped.
            var startIndex = data.content.indexOf(link.text, 0, false)
            while (startIndex >= 0) {
                val endIndex = startIndex + link.text.length
                val span = object : ClickableSpan() {
                    override fun onClick(v: View) {
                        // A link whose url equals this literal is not treated as a web address; it
                        // opens XiaoFeiQuanYiDialog and skips the web view.
                        if (link.url == "消费者权益保护法") {
                            XiaoFeiQuanYiDialog(v.context).show()
                            return
                        }
                        // The page title is the link text with 《 and 》 trimmed from both ends, so
                        // "《Terms》" becomes "Terms".
                        WebViewActivity.start(v.context, link.url, link.text.trim('《', '》'))
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = tagColor
                        ds.isUnderlineText = false
                    }
                }
                spanStr.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                startIndex = data.content.indexOf(link.text, endIndex, false)
            }
        }
        return spanStr
    }


}
