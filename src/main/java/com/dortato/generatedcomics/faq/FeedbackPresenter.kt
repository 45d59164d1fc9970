/*
 * Submits feedback through ApiModel in the presenter's lifecycle scope and reports loading,
 * success or the server message to ReportFeedbackActivity.
 */
package com.dortato.generatedcomics.faq

import com.dortato.common.base.BasePresenter
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.launch

class FeedbackPresenter : BasePresenter<ReportFeedbackActivity>() {

    fun feedBackAdd(
        type: String,
        text: String,
        phone: String
    ) {
        mView?.showLoading()
        // 在生命周期作用域内提交反馈
        lifecycleScope?.launch {
            val resp = ApiModel.instance.feedBackAdd(type, text, phone)
            // Dismissed before branching so both outcomes clear the indicator; the null-safe calls
            // skip the UI once mView is null.
            mView?.dismissLoading()
            if (resp.isSuccess) {
                mView?.submitSuccess()
            } else {
                mView?.showToast(resp.message)
            }
        }
    }
}
