/*
 * Runs the send-code request for a TestActivity view: a loading indicator wraps an IO-thread model
 * call, then either the success callback or a toast with the server message.
 */
package com.dortato.common.base

import com.google.gson.Gson
import com.dortato.common.network.BaseResponse
import com.dortato.common.util.LgUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestPresenter : BasePresenter<TestActivity>() {

    fun sendCode() {
        // Nothing runs when lifecycleScope is null, and a null message shows an empty toast.
        lifecycleScope?.launch {
            mView?.showLoading()
            val response: BaseResponse<Any> = withContext(Dispatchers.IO) { TestModel.instance.sendCode() }
            mView?.dismissLoading()
            if (response.isSuccess()) {
                LgUtil.e(Gson().toJson(response.data))
                mView?.sendSuccess()
            } else {
                mView?.showToast(response.message ?: "")
            }
        }
    }
}
