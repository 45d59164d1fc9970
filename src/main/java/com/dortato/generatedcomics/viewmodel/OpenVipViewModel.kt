/*
 * Backs the open-membership screen. load() starts three independent requests that fill the video
 * list, the plan lists and the WeChat pay app id, with no ordering between them. buyNow() runs the
 * purchase path: it checks login, skips users whose stored status is already true, creates an
 * order, then pays through Alipay or WeChat. On success, onPaySuccess updates the cached user and
 * raises paySuccess for the UI.
 */
package com.dortato.generatedcomics.viewmodel

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.dortato.common.alipay.AliPayManager
import com.dortato.common.ext.toJson
import com.dortato.common.manager.LoginManager
import com.dortato.common.wxapi.WXManager
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 开通会员页面 ViewModel
 */
class OpenVipViewModel : BaseViewModel() {

    private val _videos = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val videos = _videos.asStateFlow()

    private val _plans = MutableStateFlow<List<MemberPlan.DataResult>>(emptyList())
    val plans = _plans.asStateFlow()

    // 从查询接口返回的原始列表（不过滤）
    private val _rawPlans = MutableStateFlow<List<MemberPlan.DataResult>>(emptyList())
    /**
     * Holds every plan as returned, including hidden ones, while plans holds only the displayable
     * subset.
     */
    val rawPlans = _rawPlans.asStateFlow()

    private val _showPay = MutableStateFlow(false)
    /**
     * True only when the fetched pay app id is non-empty.
     */
    val showPay = _showPay.asStateFlow()

    private val _wxAppId = MutableStateFlow("")
    val wxAppId = _wxAppId.asStateFlow()

    private val _paySuccess = MutableStateFlow(false)
    val paySuccess = _paySuccess.asStateFlow()

    // 购买流程中登录校验是否已通过
    private val _purchaseLoggedIn = MutableStateFlow(false)
    /**
     * Set once login passes inside buyNow, even if no order follows; the UI should call
     * consumePurchaseLoggedIn after reacting so the next purchase can raise it again.
     */
    val purchaseLoggedIn = _purchaseLoggedIn.asStateFlow()

    fun consumePurchaseLoggedIn() { _purchaseLoggedIn.value = false }

    /**
     * Each loader launches its own coroutine, so results can arrive in any order and one failing
     * does not stop the others.
     */
    fun load() {
        loadResource()
        loadPlans()
        loadPayConfig()
    }

    private fun loadResource() {
        launch {
            val result = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getResource("2041698632530444290")
            }
            if (result.isSuccess) {
                _videos.value = result.data?.data ?: emptyList()
            } else {
                toast(result.message)
            }
        }
    }

    private fun loadPlans() {
        launch {
            val result = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getMemberPlansList()
            }
            if (result.isSuccess) {
                val all = result.data?.data ?: emptyList()
                _rawPlans.value = all
                // Hidden plans are dropped before sorting. For example, shown plans with sortOrder
                // 3 and 1 and a hidden plan with 2 give [1, 3].
                val filtered = all.filter { it.isShow }.sortedBy { it.sortOrder }
                _plans.value = filtered
            } else {
                toast(result.message)
            }
        }
    }

    private fun loadPayConfig() {
        launch {
            val appId = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getPayConfig()
            }
            // Updates the pay state even when the id is empty, which hides payment.
            _wxAppId.value = appId
            _showPay.value = appId.isNotEmpty()
        }
    }

    fun buyNow(activity: Activity, plan: MemberPlan.DataResult?, isAliPay: Boolean) {
        // A null plan means nothing was selected, so the call does nothing.
        plan ?: return
        viewModelScope.launch {
            if (!LoginManager.ensureLogin(activity)) return@launch
            _purchaseLoggedIn.value = true
            val userInfo = UserLoginInfo.getLocalUserInfo()
            // A stored status of true ends the flow before an order is created. This early return
            // happens before showLoading, so there is no loading to hide.
            if (userInfo?.status == true) return@launch
            showLoading("正在下单")
            try {
                val result = withContext(Dispatchers.IO) {
                    ApiModel.getInstance().createOrder(plan)
                }
                if (result.isSuccess) {
                    // A missing order id becomes an empty string and is still passed on to the
                    // payment request.
                    val order = result.data?.outOrderId ?: ""
                    if (isAliPay) payByAli(activity, order) else payByWeChat(order)
                } else {
                    toast(result.message)
                }
            } catch (e: Exception) {
                toast(e.message ?: "出错了")
            } finally {
                // Runs on success, on failure and on exceptions, so the loading indicator never
                // stays up after an order attempt.
                hideLoading()
            }
        }
    }

    private suspend fun payByAli(activity: Activity, outOrderId: String) {
        val result = withContext(Dispatchers.IO) {
            ApiModel.getInstance().requestAliPay(outOrderId)
        }
        if (result.isSuccess) {
            // The returned body string is handed to the Alipay SDK wrapper as the order string; a
            // missing body becomes an empty string.
            val orderStr = result.data?.body ?: ""
            val payResult = AliPayManager.pay(activity, orderStr)
            if (payResult.isSuccess) onPaySuccess() else toast(payResult.memo ?: "支付失败")
        } else {
            toast(result.message)
        }
    }

    private suspend fun payByWeChat(outOrderId: String) {
        val result = withContext(Dispatchers.IO) {
            ApiModel.getInstance().requestWeChatPay(outOrderId)
        }
        if (result.isSuccess) {
            // The whole response data object is serialised to JSON for WXManager; null data yields
            // an empty string.
            val req = result.data?.let { it.toJson() } ?: ""
            val payResult = WXManager.pay(req)
            if (payResult.isSuccess) onPaySuccess() else toast(payResult.errMsg ?: "支付失败")
        } else {
            toast(result.message)
        }
    }

    private fun onPaySuccess() {
        // Marking the cached user's status true makes any later buyNow return early. If no local
        // user exists, only the toast and flag are set.
        UserLoginInfo.getLocalUserInfo()?.let {
            it.status = true
            UserLoginInfo.save(it)
        }
        toast("支付成功")
        _paySuccess.value = true
    }
}
