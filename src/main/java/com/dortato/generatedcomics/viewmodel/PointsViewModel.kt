/*
 * Shows a points balance and a sorted list of point packages, and runs the purchase flow: create
 * an order on the server, request payment data for that order, pass it to the Alipay or WeChat
 * wrapper, then credit the points locally. Network calls run on the IO dispatcher inside launch,
 * and their results are published through read-only StateFlows. The package being bought is held
 * in pendingPurchase between buy and onPaySuccess, so the credit step depends on buy having run
 * first. Balances are kept as strings and added up with BigDecimal.
 */
package com.dortato.generatedcomics.viewmodel

import android.app.Activity
import com.dortato.common.alipay.AliPayManager
import com.dortato.common.ext.toJson
import com.dortato.common.ext.trimNumber
import com.dortato.common.wxapi.WXManager
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.BuyPointsResult
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class PointsViewModel : BaseViewModel() {

    private val _balance = MutableStateFlow("0")
    val balance: StateFlow<String> = _balance.asStateFlow()

    private val _packages = MutableStateFlow<List<BuyPointsResult.DataResult>>(emptyList())
    val packages: StateFlow<List<BuyPointsResult.DataResult>> = _packages.asStateFlow()

    /**
     * Set by buy and cleared by onPaySuccess; a second buy before the first payment finishes
     * replaces it.
     */
    private var pendingPurchase: BuyPointsResult.DataResult? = null

    fun load() {
        // The cached local balance is shown at once; a missing user or blank balance falls back to
        // "0" before the package fetch finishes.
        _balance.value = UserLoginInfo.getLocalUserInfo()
            ?.balance
            ?.takeIf { it.isNotBlank() }
            ?.trimNumber()
            ?: "0"
        launch {
            val response = withContext(Dispatchers.IO) {
                ApiModel.getInstance().queryWalletGoodsList()
            }
            if (response.isSuccess()) {
                // Amounts that are null or not numeric sort as 0.0, so the amounts "30", null and
                // "6" come out in the order null, "6", "30".
                _packages.value = response.getData()?.data
                    .orEmpty()
                    .sortedBy { it.amount?.toDoubleOrNull() ?: 0.0 }
            } else {
                toast(response.getMessage())
            }
        }
    }

    fun buy(activity: Activity, result: BuyPointsResult.DataResult, isAliPay: Boolean = true) {
        pendingPurchase = result
        launch(true, "正在下单") {
            val orderResponse = withContext(Dispatchers.IO) {
                ApiModel.getInstance().createBuyPointOrder(result)
            }
            if (!orderResponse.isSuccess()) {
                toast(orderResponse.getMessage())
                return@launch
            }
            // A missing order id becomes an empty string and is still sent to the payment request.
            val outOrderId = orderResponse.getData()?.outOrderId.orEmpty()
            if (isAliPay) {
                payByAli(activity, outOrderId)
            } else {
                payByWeChat(outOrderId)
            }
        }
    }

    private suspend fun payByAli(activity: Activity, outOrderId: String) {
        val payResponse = withContext(Dispatchers.IO) {
            ApiModel.getInstance().requestAliPay(outOrderId)
        }
        if (!payResponse.isSuccess()) {
            toast(payResponse.getMessage())
            return
        }
        val orderInfo = payResponse.getData()?.body.orEmpty()
        val result = AliPayManager.pay(activity, orderInfo)
        if (result.isSuccess) {
            onPaySuccess()
        } else {
            toast(result.memo ?: "支付失败")
        }
    }

    private suspend fun payByWeChat(outOrderId: String) {
        val payResponse = withContext(Dispatchers.IO) {
            ApiModel.getInstance().requestWeChatPay(outOrderId)
        }
        if (!payResponse.isSuccess()) {
            toast(payResponse.getMessage())
            return
        }
        // The WeChat payment data is serialized to JSON for WXManager.pay.
        val result = WXManager.pay(payResponse.getData()?.toJson().orEmpty())
        if (result.isSuccess) {
            onPaySuccess()
        } else {
            toast(result.errMsg ?: "支付失败")
        }
    }

    private fun onPaySuccess() {
        toast("支付成功")
        val purchase = pendingPurchase
        val user = UserLoginInfo.getLocalUserInfo()
        if (purchase != null && user != null) {
            // Credit the purchased amount plus bonus to the locally stored balance
            val addedPoints = parsePoints(purchase.amount).add(parsePoints(purchase.bonus))
            val balance = parsePoints(user.balance).add(addedPoints)
            user.balance = balance.toPlainString()
            UserLoginInfo.save(user)
            _balance.value = balance.toPlainString().trimNumber()
        }
        // Cleared even when no local user exists, so a purchase is never credited twice.
        pendingPurchase = null
    }

    /**
     * Blank or unparseable values count as zero, so bad server or stored data adds nothing instead
     * of throwing.
     */
    private fun parsePoints(value: String?): BigDecimal {
        if (value.isNullOrBlank()) return BigDecimal.ZERO
        return try {
            BigDecimal(value.trim())
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
    }
}
