/*
 * Inflates its layout straight into this FrameLayout, then applies the optional XML attributes to
 * the title and back button. It also wires the back button to finish the hosting activity;
 * setTitle is the only way to change the title later.
 */
package com.dortato.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dortato.common.R
import com.dortato.common.databinding.ViewHeadLayoutBinding
import com.dortato.common.ext.setClickListener

/**
 * Title bar: a back button that finishes the activity, a centred title and a slot on the right.
 */
class HeadLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * The two-argument inflate attaches the layout's children directly to this view, which is why
     * the back button's params are FrameLayout params below.
     */
    private val binding = ViewHeadLayoutBinding.inflate(LayoutInflater.from(context), this)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HeadLayout)
        setTitle(ta.getString(R.styleable.HeadLayout_hl_title).orEmpty())
        if (ta.hasValue(R.styleable.HeadLayout_hl_titleColor)) {
            binding.hlTvTitle.setTextColor(ta.getColor(R.styleable.HeadLayout_hl_titleColor, 0))
        }
        if (ta.hasValue(R.styleable.HeadLayout_hl_titleSize)) {
            // getDimension already returns pixels, so the size is set in px to avoid scaling it a
            // second time.
            binding.hlTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.HeadLayout_hl_titleSize, 0f))
        }
        val backIcon = ta.getResourceId(R.styleable.HeadLayout_hl_backIcon, 0)
        if (backIcon != 0) binding.hlIvBack.setImageResource(backIcon)
        binding.hlIvBack.visibility = if (ta.getBoolean(R.styleable.HeadLayout_hl_showBack, true)) View.VISIBLE else View.GONE
        if (ta.getInt(R.styleable.HeadLayout_hl_backGravity, 0) == 1) {
            (binding.hlIvBack.layoutParams as LayoutParams).gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        ta.recycle()
        // Nothing happens when the view's context is not itself an Activity.
        binding.hlIvBack.setClickListener { (context as? Activity)?.finish() }
    }

    fun setTitle(title: String) {
        binding.hlTvTitle.text = title
    }
}
