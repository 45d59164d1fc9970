/*
 * Runs a two-stage VIP promotion app-wide. A JSON plan list from VipPromoController is parsed into
 * the first auto-renewing plan, which first shows a subscription dialog and then an intercept
 * dialog. Remembered Compose state holds the chosen plan, which stage is showing, and the route
 * the promotion belongs to. Dialogs render only while the current back-stack destination matches
 * that route. Dismissing the intercept dialog clears the plan, as does a purchaseLoggedIn signal
 * from the view model.
 */
package com.dortato.generatedcomics.activity

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dortato.common.ext.trimNumber
import com.dortato.common.util.LgUtil
import com.dortato.composecommon.navigation.LocalNavController
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.dialog.UserSubscriptionDialog
import com.dortato.generatedcomics.dialog.VipInterceptDialog
import com.dortato.generatedcomics.viewmodel.OpenVipViewModel

/**
 * 全局促销弹窗入口。
 *
 * - 把 [VipPromoController.pendingPlansJson] 解析成首个自动续费的 [MemberPlan.DataResult]，
 *   先弹 [UserSubscriptionDialog]（月会员促销），点击试用后再弹 [VipInterceptDialog]（拦截页）。
 * - 仅在记录触发时所属路由仍然生效时才展示，防止跳到下一页后促销弹窗残留。
 * - 「立即开通」走 [OpenVipViewModel.buyNow]。
 */
@Composable
fun GlobalVipPromoHost() {
    val activity = LocalContext.current
    val openVipViewModel: OpenVipViewModel = viewModel()
    val pendingJson by VipPromoController.pendingPlansJson.collectAsStateWithLifecycle()
    val navController = LocalNavController.current
    // With no nav controller this is null, so the route never matches and isHost stays false.
    val host = navController?.currentBackStackEntryAsState()?.value?.destination

    var subscribeMemberPlan by remember { mutableStateOf<MemberPlan.DataResult?>(null) }
    var showInterceptDialog by remember { mutableStateOf(false) }
    /** 记录促销触发时的路由；等路由离开 open_vip、回到触发页后再展示弹窗。*/
    var hostRoute by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(pendingJson) {
        val json = pendingJson ?: return@LaunchedEffect
        // The pending JSON is cleared before parsing, so each push is handled once. When parsing
        // yields no plan, the previous promotion state is left as it was.
        VipPromoController.clear()
        val plan = firstPromoPlan(json) ?: return@LaunchedEffect
        subscribeMemberPlan = plan
        // A new plan restarts at stage one and drops the old route, so the next effect records the
        // route afresh.
        showInterceptDialog = false
        hostRoute = null
    }

    // 促销弹窗出现后，记录首个非 open_vip 的路由作为触发页。
    LaunchedEffect(subscribeMemberPlan, host?.route) {
        // Only the first non-open_vip route is recorded, and later navigation does not overwrite
        // it until a new plan resets hostRoute.
        if (subscribeMemberPlan != null && hostRoute == null) {
            val current = host?.route
            if (current != null && current != "open_vip") {
                hostRoute = current
            }
        }
    }
    // Suppose the promotion is triggered on "home" and the user then visits "open_vip" and
    // "detail". The dialogs hide there but the plan is kept, and returning to "home" shows them
    // again.
    val isHost = subscribeMemberPlan != null && hostRoute != null && host?.route == hostRoute

    val purchaseLoggedIn by openVipViewModel.purchaseLoggedIn.collectAsStateWithLifecycle()
    LaunchedEffect(purchaseLoggedIn) {
        if (purchaseLoggedIn) {
            // 登录回调后，清掉本地促销状态。
            subscribeMemberPlan = null
            showInterceptDialog = false
            openVipViewModel.consumePurchaseLoggedIn()
        }
    }

    BaseScreen(
        viewModel = openVipViewModel,
        onNavigate = ScreenController::go,
        onBack = ScreenController::back,
    ) {
        val plan = subscribeMemberPlan ?: return@BaseScreen
        // An empty firSalePrice falls back to salePrice. If both are missing, an empty string is
        // passed to trimNumber.
        val firSalePriceStr = plan.firSalePrice?.ifEmpty { null } ?: plan.salePrice ?: ""
        val firSalePrice = firSalePriceStr.trimNumber()
        if (!showInterceptDialog) {
            // 第一段：月会员促销弹窗（点击试用进入拦截页）；仅触发页展示。
            if (isHost) {
                UserSubscriptionDialog(
                    price = firSalePrice,
                    onDismiss = { showInterceptDialog = true },
                )
            }
        } else {
            // 第二段：VIP 拦截页（点「立即开通」 → 调 buyNow）
            val desc = plan.levelDesc?.ifEmpty { null }
                ?: "9.8元试用30天会员，到期自动续费29.9元/月，可随时取消"
            VipInterceptDialog(
                price = firSalePrice,
                trialNotice = desc,
                onAccept = {
                    (activity as? Activity)?.let { openVipViewModel.buyNow(it, plan, true) }
                },
                onDismiss = {
                    subscribeMemberPlan = null
                    showInterceptDialog = false
                },
                visible = isHost,
            )
        }
    }
}

/** 从 JSON 里取首个自动续费的 [MemberPlan.DataResult]；已是会员则返回 null。 */
private fun firstPromoPlan(json: String): MemberPlan.DataResult? {
    val local = UserLoginInfo.getLocalUserInfo()
    // A local user whose status is true gets no promotion.
    if (local != null && local.status) return null
    // If the JSON is malformed or Gson returns null, the list is empty and the function yields
    // null.
    val plans: List<MemberPlan.DataResult> = runCatching {
        val type = object : TypeToken<List<MemberPlan.DataResult>>() {}.type
        Gson().fromJson<List<MemberPlan.DataResult>>(json, type)
    }.getOrNull() ?: emptyList()
    LgUtil.e(plans.toString())
    // Plans are matched in list order, and only autoRenew == 1 qualifies.
    val plan = plans.firstOrNull { it.autoRenew == 1 }
    LgUtil.e("plan == null ${plan == null}")
    return plan

}
