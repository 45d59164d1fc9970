package com.dortato.generatedcomics.activity

import android.app.Activity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.LayoutCoordinates

import com.google.gson.Gson
import com.dortato.common.base.WebViewActivity
import com.dortato.common.ext.trimNumber
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.viewmodel.OpenVipViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State readers and writers and the click, measurement and purchase handlers used by the
// VIP screen.
private fun readSelectedIndex(state: MutableIntState): Int = state.intValue

private fun isAgreementChecked(state: MutableState<Boolean>): Boolean = state.value

private fun setAgreementChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPriceText(state: MutableState<String?>): String? = state.value

private fun createFlagState(): MutableState<Boolean> = mutableStateOf(false)

private fun isPolicyAccepted(state: MutableState<Boolean>): Boolean = state.value

private fun setPolicyAccepted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isDialogVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setDialogVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSheetVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setSheetVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCurrentPage(state: MutableIntState): Int = state.intValue

private fun readCarouselWidth(state: MutableIntState): Int = state.intValue

private fun onBuyClick(
    activity: Activity?,
    viewModel: OpenVipViewModel,
    plansState: State<List<MemberPlan.DataResult>>,
    selectedIndexState: MutableIntState,
    agreementState: MutableState<Boolean>
) {
    // With no activity the click does nothing.
    activity?.let {
        // getOrNull keeps an out-of-range index from throwing; buyNow then receives a null plan.
        val selectedPlan = readPlans(plansState).getOrNull(readSelectedIndex(selectedIndexState))
        // Agreement state goes along with the plan, so this handler never blocks the purchase
        // itself.
        viewModel.buyNow(it, selectedPlan, isAgreementChecked(agreementState))
    }
}

private fun onPurchaseClick(action: () -> Unit, policyState: MutableState<Boolean>, dialogState: MutableState<Boolean>) {
    // The action runs only after the policy is accepted; otherwise the dialog is shown and the
    // action is skipped.
    if (isPolicyAccepted(policyState)) {
        action()
    } else {
        setDialogVisible(dialogState, true)
    }
}

private fun onBackClick(plansState: State<List<MemberPlan.DataResult>>) {
    // The promo fires only when there are plan items, and it is triggered before navigating back.
    if (readPlanItems(plansState).isNotEmpty()) {
        VipPromoController.trigger(
            Gson().toJson(readPlanItems(plansState))
        )
    }
    ScreenController.back()
}

private fun onCancel(action: () -> Unit) {
    action()
}

private fun onPageAdvance(currentPageState: MutableIntState, resourceListState: State<List<ResourceData.DataResult>>) {
    // Stops at the last page; with an empty list lastIndex is -1, so the page never advances.
    if (readCurrentPage(currentPageState) < readResourceList(resourceListState).lastIndex) {
        setCurrentPage(currentPageState, readCurrentPage(currentPageState) + 1)
    }
}

private fun onPageSelected(index: Int, selectedIndexState: MutableIntState) {
    setSelectedIndex(selectedIndexState, index)
}

private fun onOpenVipDetail() {
    ScreenController.go("vip_detail")
}

private fun onShowSheet(sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, true)
}

private fun onRefundRuleClick(activity: Activity?) {
    // The activity must be non-null here; a null throws before the page opens.
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/tuikuanguizexuzhi?productId=YOUR_PRODUCT_ID",
        "退款规则须知"
    )
}

private fun onPointsRuleClick(activity: Activity?) {
    WebViewActivity.start(
        activity!!,
        "file:///android_asset/points_rule.html",
        "点数消耗规则"
    )
}

private fun onMemberAgreementClick(activity: Activity?) {
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/Chongzhi?productId=YOUR_PRODUCT_ID",
        "会员服务协议"
    )
}

// Stores the measured height of the laid-out element.
private fun onWidthMeasured(
    carouselWidthState: MutableIntState,
    layoutCoordinates: LayoutCoordinates
) {
    setCarouselWidth(carouselWidthState, layoutCoordinates.size.height)
}

private fun noOp() = Unit

private fun onOpenPanel(sheetState: MutableState<Boolean>) {
    setAgreementChecked(sheetState, true)
}

private fun onClosePanel(sheetState: MutableState<Boolean>) {
    setAgreementChecked(sheetState, false)
}

private fun onConfirmPanel(action: () -> Unit) {
    action()
}

private fun onToggleAgreement(agreementState: MutableState<Boolean>) {
    setPolicyAccepted(agreementState, !isPolicyAccepted(agreementState))
}

private fun onUserAgreementClick(activity: Activity?) {
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/Chongzhi?productId=YOUR_PRODUCT_ID",
        "会员服务协议"
    )
}

private fun onPrivacyClick(activity: Activity?) {
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/userPrivacy?productId=YOUR_PRODUCT_ID",
        "隐私协议"
    )
}

private fun onPanelAction(action: () -> Unit) {
    action()
}

private fun onConfirmAndRun(action: () -> Unit, agreementState: MutableState<Boolean>) {
    // Accepted is set first so anything the action reads already sees it as true.
    setPolicyAccepted(agreementState, true)
    action()
}

private fun onDismissDialog(dialogState: MutableState<Boolean>) {
    setDialogVisible(dialogState, false)
}

private fun onDismissSheet(sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, false)
}

private fun isRefundVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setRefundVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isPromptVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setPromptVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun onSelectDefaultPlan(
    plansState: MutableState<Boolean>,
    priceState: MutableState<String?>,
    planSyncState: MutableState<Boolean>
) {
    setRefundVisible(plansState, false)
    setPriceText(priceState, "148")
    setPromptVisible(planSyncState, true)
}

private fun onPlanSelected(
    item: MemberPlan.DataResult?,
    coroutineScope: CoroutineScope,
    plansState: MutableState<Boolean>,
    priceState: MutableState<String?>
) {
    // The prompt is hidden before any price work, so it stays hidden even while the formatted
    // price is still pending.
    setPromptVisible(plansState, false)
    val price = item?.salePrice
    val numeric = price?.toFloatOrNull()
    if (numeric != null) {
        // A salePrice that parses as a number is formatted in a coroutine, so the price text
        // changes after this call returns.
        coroutineScope.launch {
            updateSalePriceText(numeric, price, priceState)
        }
    } else {
        // Reached when the item or its salePrice is null or unparseable; the raw string is trimmed
        // instead, and a null price leaves the text null.
        setPriceText(priceState, price?.trimNumber())
    }
}
