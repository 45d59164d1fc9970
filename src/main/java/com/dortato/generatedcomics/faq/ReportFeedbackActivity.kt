/*
 * Collects a feedback report: the user picks one of six category labels in a three-column grid,
 * types a description and contact details, and submits. The adapter keeps the chosen position.
 * submit checks type, description and contact in that order and stops with a toast at the first
 * missing one. Otherwise it turns the position into a one-letter code and passes it with both
 * texts to the presenter. submitSuccess shows a toast and closes the screen.
 */
package com.dortato.generatedcomics.faq

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.dortato.common.base.BaseActivity
import com.dortato.common.ext.setClickListener
import com.dortato.common.util.DateUtils
import com.dortato.common.util.ToastUtils
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.databinding.ActivityReportFeedbackBinding
import android.widget.TextView

class ReportFeedbackActivity : BaseActivity<ActivityReportFeedbackBinding, ReportFeedbackActivity, FeedbackPresenter>() {
    /**
     * The order here must match typeArr in submit, because the same selected index picks from both
     * lists.
     */
    private val typeList by lazy {
        listOf(
            getString(R.string.rf_type_function),
            getString(R.string.rf_type_account),
            getString(R.string.rf_type_pay),
            getString(R.string.rf_type_violation),
            getString(R.string.rf_type_complaint),
            getString(R.string.rf_type_suggestion)
        )
    }
    private val typeAdapter by lazy { ReportTypeAdapter(typeList) }

    private var reportTime: String = ""

    override fun initView() {
        super.initView()
        binding?.let { vb ->
            mark(vb.tvTypeLabel)
            mark(vb.tvDescLabel)
            mark(vb.tvContactLabel)
            vb.rvType.layoutManager = GridLayoutManager(this, 3)
            vb.rvType.adapter = typeAdapter
            typeAdapter.setOnItemClickListener { position->
                typeAdapter.select(position)
            }
            vb.btnSubmit.setClickListener {
                submit()
            }
        }
    }

    // 将标签中的 '*' 标红
    private fun mark(tv: TextView) {
        // Only the first '*' is colored, and a label without one is left unchanged.
        val full = tv.text?.toString() ?: return
        val idx = full.indexOf('*')
        if (idx < 0) return
        val spannable = SpannableString(full)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), idx, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = spannable
    }

    private fun submit() {
        val vb = binding ?: return
        reportTime = DateUtils.now("yyyy.MM.dd  HH:mm:ss")
        val type = typeAdapter.getSelectedType()
        // The adapter starts at position 0, so this check only fails when the type list is empty.
        if (type.isNullOrEmpty()) {
            ToastUtils.show(R.string.rf_toast_type_empty); return
        }
        // isNullOrBlank also rejects input made only of whitespace.
        if (vb.etDesc.text.isNullOrBlank()) {
            ToastUtils.show(R.string.rf_toast_desc_empty); return
        }
        if (vb.etContact.text.isNullOrBlank()) {
            ToastUtils.show(R.string.rf_toast_contact_empty); return
        }

        // Index equals the selected position, so picking the third label (position 2) sends "c".
        val typeArr = arrayListOf("a", "b", "c", "d", "e", "f")
        mPresenter?.feedBackAdd(typeArr[typeAdapter.selectedPosition],vb.etDesc.text.toString(),vb.etContact.text.toString())
    }

    fun submitSuccess() {
        ToastUtils.show(R.string.rf_toast_submit_success)
        finish()
    }
}
