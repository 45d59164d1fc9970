/*
 * A dialog whose content spans the full available width and whose only action is closing itself
 * when the acknowledge text is tapped.
 */
package com.dortato.generatedcomics.faq

import android.content.Context
import android.view.ViewGroup
import com.dortato.common.base.BaseDialog
import com.dortato.common.ext.setClickListener
import com.dortato.generatedcomics.databinding.DialogXiaofeiQuanyiBinding

class XiaoFeiQuanYiDialog(context: Context) : BaseDialog<DialogXiaofeiQuanyiBinding>(context) {

    override fun initView() {
        binding?.tvKonw?.setClickListener {
            dismiss()
        }
    }

    override fun getContentWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
