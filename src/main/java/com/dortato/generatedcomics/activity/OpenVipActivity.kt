/*
 * A Compose screen for buying a membership. It plays a list of videos, shows member plans as cards
 * in a row, lets the user pick Alipay or WeChat, and gates the purchase behind an agreement
 * checkbox. OpenVipActivity starts one load on the view model and renders OpenVipContent, which
 * collects the view model's flows and keeps the screen's local choices in remembered state. The
 * many small top-level functions read and write those states and handle the clicks. A purchase
 * runs from the button, through the agreement check or its dialog, to buyPlan and then
 * viewModel.buyNow; the promo dialogs rewrite the price shown on the first card.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlin.math.roundToInt
import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.generatedcomics.viewmodel.OpenVipViewModel
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.video.VideoPlayer
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.coverUrl
import com.dortato.generatedcomics.data.videoUrl
import com.dortato.generatedcomics.dialog.CheckAgreementDialog
import com.dortato.generatedcomics.dialog.NewUserCouponDialog
import com.dortato.generatedcomics.dialog.SpecialPriceDialog
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import com.google.gson.Gson
import com.dortato.common.base.WebViewActivity
import com.dortato.common.ext.trimNumber
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.MemberPlan
import com.dortato.generatedcomics.data.ResourceData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.material3.Surface
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import com.dortato.composecommon.ui.AppDialog

private val PageBg = Color(0xFF0E1013)
private val Cyan = Color(0xFF00FBFB)
private val CardBg = Color(0x1AFEE1D3)
private val PlanTitleNormal = Color(0xFFC8C8C8)
private val PlanBottomBgNormal = Color(0xFF2A2C2E)
private val PlanBottomTextNormal = Color(0xFF969696)
private val BadgeBg = Color(0xFFF1511C)
private val PlanPriceRed = Color(0xFFFF3E5E)
private val PlanBorderBrush = Brush.linearGradient(listOf(Color(0xFF00FBFB), Color(0xFF2B8CFF)))
private val BottomBarBg = Color(0xFF17191C)
private val PayBorderNormal = Color(0xFF47484B)
private val AgreementText = Color(0xFF808790)
private val NoticeText = Color(0xFF777777)
/**
 * Links in the purchase notice use the same cyan as the selected pay option's border.
 */
private val LinkColor = Cyan
/**
 * Used for the open button, the selected card's border and bottom strip, and the consumer-rights
 * dialog button, so these elements share one look.
 */
private val BtnBrush = Brush.horizontalGradient(
    0f to LinkColor,
    1f to Color(0xFFFFFFFF),
)


// ═══════════════════════════════════════════════════════════
// 开通会员
// ═══════════════════════════════════════════════════════════

/** Run-time flag so the promo fires only once per app launch. */
var promoShownThisLaunch = false

/**
 * The screen's entry composable. It takes the view model, by default from viewModel(), starts a
 * load and wraps the content in BaseScreen.
 */
@Composable
fun OpenVipActivity(viewModel: OpenVipViewModel = viewModel()) {
    val ctx = LocalContext.current
    // Null when the context is not an Activity; buyPlan then does nothing, and the web-page
    // handlers receive it as it is.
    val activity = ctx as? Activity

    // Keyed on Unit, so load() runs once each time this composable enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    BaseScreen(viewModel) {
        OpenVipContent(viewModel, ctx, activity)
    }
}

@Composable
private fun OpenVipContent(
    model: OpenVipViewModel,
    context: Context,
    activity: Activity?,
) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen does not
    // update while it is in the background.
    val videos = model.videos.collectAsStateWithLifecycle()
    val plans = model.plans.collectAsStateWithLifecycle()
    val rawPlans = model.rawPlans.collectAsStateWithLifecycle()
    val showPay = model.showPay.collectAsStateWithLifecycle()
    val wxAppId = model.wxAppId.collectAsStateWithLifecycle()
    val paySuccess = model.paySuccess.collectAsStateWithLifecycle()

    InitWxEffect(context, wxAppId)
    BackOnPaySuccess(paySuccess)

    // Index into the current plan list. It is reset to 0 whenever the list size changes, and
    // buyPlan reads it with getOrNull.
    val selectedIndex = remember { mutableIntStateOf(0) }
    // true means Alipay and false WeChat. It starts as Alipay and is passed straight to buyNow.
    val alipaySelected = remember { mutableStateOf(true) }
    // Holds the price text that overrides the first card's price. While it is null, the first card
    // falls back to planPriceText; the promo handlers write "148" or animated values into it.
    val selectedPlanId = remember { mutableStateOf<String?>(null) }
    // 协议勾选状态，用 rememberSaveable 在配置变化后保留
    val agreed = rememberSaveable { mutableStateOf(false) }
    // Set when "open" is tapped before agreeing; cleared by the dialog's dismiss.
    val showAgreementDialog = remember { mutableStateOf(false) }
    val showConsumerRights = remember { mutableStateOf(false) }
    val videoIndex = remember { mutableIntStateOf(0) }

    // 底栏（立即开通）高度，用来给内容区底部留白，避免内容被底栏遮挡
    val density = LocalDensity.current
    // In pixels. It is 0 on the first frame, so the trailing Spacer is empty until the bottom bar
    // has been measured once.
    val bottomBarHeight = remember { mutableIntStateOf(0) }

    // 套餐数量变化时处理选中项
    LaunchedEffect(planList(plans).size) { clampSelectedIndex(selectedIndex) }

    // The lambda reads the states only when invoked, so it buys whatever plan and pay method are
    // selected at tap time.
    val buy: () -> Unit = {
        buyPlan(activity, model, plans, selectedIndex, alipaySelected)
    }
    // Wraps buy so that it runs only after the agreement check.
    val buyWithAgreement: () -> Unit = {
        buyWithAgreementCheck(buy, agreed, showAgreementDialog)
    }
    // Shared by the back arrow and the back handler, so both leave the screen the same way.
    val openRawPlans: () -> Unit = {
        openRawPlansPage(rawPlans)
    }

    // 处理器未启用（enabled = false），系统返回键按默认行为处理
    BackHandler(enabled = false) {
        // Reached only if the handler is enabled; the on-screen back arrow calls openRawPlans
        // directly.
        onBackHandled(openRawPlans)
    }

    // The children are stacked: the scrolling content first, then the fixed bottom bar, then the
    // back arrow, so later children draw over earlier ones.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(PageBg)) { // 最外层深色背景
        // Everything here scrolls vertically, while the bottom bar stays fixed over it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // 顶部视频区
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.984252f) // 约 625:635
                    .background(Color.Black)
            ) {
                // 按当前下标播放视频
                videoList(videos).getOrNull(videoIndexOf(videoIndex))?.let { video ->
                    VideoPlayer(
                        url = video.videoUrl(),
                        coverUrl = video.coverUrl(),
                        autoPlay = true,
                        onEnded = { onVideoEnded(videoIndex, videos) },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // 标题叠加在视频上方（在视频之后声明，才会绘制在画面上层）
                Column(modifier = Modifier.align(Alignment.BottomStart)) {
                    Text(
                        "短视频AI生成",
                        color = Color.White,
                        fontSize = 22.sp,
                        modifier = Modifier.padding(start = 25.dp)
                    )
                    Text(
                        "不用剪辑，AI 一键生成短视频",
                        color = Color.White,
                        fontSize = 20.sp,
                        modifier = Modifier.padding(start = 25.dp, bottom = 10.dp, top = 8.dp)
                    )
                }
            }
            // vip_content 完整图：fillWidth 等比铺满宽度，高度随原图比例自适应
            Image(
                painter = painterResource(R.mipmap.icon_vip_content),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            )

            // 套餐卡片（水平可滑动，选中项高亮）
            if (planList(plans).isNotEmpty()) {
                // A horizontal scroll inside the vertical one works because the axes differ; the
                // cards keep their fixed 105dp width and overflow sideways.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first card gets the badge and the promo price override; the others
                    // always show planPriceText.
                    planList(plans).forEachIndexed { i, r ->
                        PlanCard(r, i == selectedIndexOf(selectedIndex), i == 0,
                            if (i == 0) selectedPlanIdOf(selectedPlanId) else null,
                            { onPlanSelectedAt(i, selectedIndex) })
                    }
                }
            }
            // vip_quanyi 完整图：fillWidth 等比铺满
            Image(
                painter = painterResource(R.mipmap.icon_vip_quanyi),
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp)
                    .debouncedClickable { onRightsClick() }
            )
            // 购买须知
            Text(
                "购买须知",
                color = NoticeText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 20.dp, top = 8.dp)
            )
            // 购买须知内容，含消费者权益与协议链接
            Text(
                purchaseNoticeText(
                    { toggleConsumerRights(showConsumerRights) },
                    { onRefundRuleClick(activity) },
                    { onPointsRuleClick(activity) },
                    { onMemberAgreementClick(activity) }
                ),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                color = NoticeText,
                fontSize = 13.sp,
                lineHeight = 20.sp,
            )

            // 底部占位 = 底栏高度，避免内容被底栏遮挡
            Spacer(modifier = Modifier.height(with(density) { bottomBarHeight.intValue.toDp() }))
        }

        // 底部固定栏（立即开通 + 协议勾选）
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                // 记录底栏实际高度，用于内容区留白
                .onGloballyPositioned { bottomBarHeight.intValue = it.size.height }
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(BottomBarBg)
                // 吞掉底栏内的点击，防止穿透到底层
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { }
                .padding(top = 16.dp, bottom = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 支付方式选择（间距 15dp；默认支付宝）
            if (isShowPay(showPay)) {
                // The pay-method row is shown only while the view model's showPay flow is true;
                // otherwise buyNow still receives the last chosen flag.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The two options are mutually exclusive views of one Boolean, so exactly one
                    // shows the check mark.
                    PayOption(
                        R.mipmap.ic_zfb,
                        "支付宝",
                        isAlipaySelected(alipaySelected)
                    ) { onAlipaySelected(alipaySelected) }
                    PayOption(
                        R.mipmap.ic_wx,
                        "微信",
                        !isAlipaySelected(alipaySelected)
                    ) { onWechatSelected(alipaySelected) }
                }
            }
            // 立即开通 —— 宽胶囊按钮
            Text(
                "立即开通",
                color = Color(0xFF0E1013),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .background(BtnBrush)
                    .debouncedClickable { onOpenVipClick(buyWithAgreement) }
                    .padding(top = 13.dp),
            )
            // 协议勾选 —— 左对齐（padding 30 + 勾选图标 16 + 间距 6）
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(start = 30.dp, top = 15.dp)
            ) {
                // 勾选图标点击切换同意状态
                Image(
                    painter = painterResource(
                        if (isAgreed(agreed)) R.mipmap.icon_check_select_round
                        else R.mipmap.icon_check_unselect_round
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .size(16.dp)
                        .clickable { onAgreedToggle(agreed) }
                )
                // Gap between the check icon and the agreement text.
                Spacer(modifier = Modifier.width(6.dp))
                // 协议文字，点击各自打开对应页面
                Text(
                    bottomAgreementText({ openServiceAgreement(activity) }, { openPrivacyPolicy(activity) }),
                    color = AgreementText,
                    fontSize = 13.sp,
                )
            }
        }

        // 返回键（左上角）
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 12.dp, top = 6.dp)
                .size(36.dp)
                .debouncedClickable { onBackButtonClick(openRawPlans) },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(com.dortato.composecommon.R.drawable.ic_head_back),
                contentDescription = "返回",
                modifier = Modifier.size(11.dp, 18.dp)
            )
        }
    }
    // 协议勾选弹窗
    if (isAgreementDialogShown(showAgreementDialog)) {
        // Confirming marks the agreement as accepted and buys straight away, so the user does not
        // have to tap "open" again.
        CheckAgreementDialog(
            onAgree = { onAgreementConfirmed(buy, agreed) },
            onDismiss = { dismissAgreement(showAgreementDialog) },
            text = "我已阅读并同意《会员服务协议》和《隐私协议》"
        )
    }
    // 消费者权益弹窗
    if (isConsumerRightsShown(showConsumerRights)) {
        // Opened from the consumer-rights link in the purchase notice.
        ConsumerRightsDialog(onDismiss = { dismissConsumerRights(showConsumerRights) })
    }

    // 首充特价弹窗 / 新人礼包弹窗
    val primaryPlan = planList(plans).firstOrNull()
    // Scoped to this composition, so the coupon price animation is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // 首充特价 / 新人礼包弹窗可见性
    val showSpecialPrice = remember { mutableStateOf(false) }
    // Shown only after the special-price dialog is confirmed.
    val showNewUserCoupon = remember { mutableStateOf(false) }
    // 首个套餐变化时同步选择状态
    promoOnFirstPlan(primaryPlan, showSpecialPrice, selectedPlanId)
    if (isSpecialPriceShown(showSpecialPrice)) {
        // The special-price dialog is given fixed start and end prices; its end value matches the
        // "148" that onSpecialPriceConfirm writes to the first card.
        SpecialPriceDialog(
            startPrice = "598",
            endPrice = "148",
            onDismiss = { onSpecialPriceConfirm(showSpecialPrice, selectedPlanId, showNewUserCoupon) }
        )
    }
    if (isCouponShown(showNewUserCoupon)) {
        // Claiming the coupon hides this dialog and animates the first card's price toward the
        // first plan's sale price.
        NewUserCouponDialog(
            onDismiss = { onNewUserCouponClaim(primaryPlan, scope, showNewUserCoupon, selectedPlanId) }
        )
    }
}


// State readers and writers and the click, measurement and purchase handlers used by the
// VIP screen.
private fun selectedIndexOf(state: MutableIntState): Int = state.intValue

/**
 * Reads the pay-method flag: true is Alipay.
 */
private fun isAlipaySelected(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes any Boolean state; the pay-option handlers use it for the Alipay flag.
 */
private fun setAgreementChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the first card's price override; null means no override.
 */
private fun selectedPlanIdOf(state: MutableState<String?>): String? = state.value

private fun createFlagState(): MutableState<Boolean> = mutableStateOf(false)

private fun isAgreed(state: MutableState<Boolean>): Boolean = state.value

/**
 * Used only for the agreement flag, by the checkbox toggle and by the dialog confirm.
 */
private fun setPolicyAccepted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isAgreementDialogShown(state: MutableState<Boolean>): Boolean = state.value

/**
 * Controls the agreement dialog.
 */
private fun setDialogVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isConsumerRightsShown(state: MutableState<Boolean>): Boolean = state.value

/**
 * Controls the consumer-rights dialog.
 */
private fun setSheetVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun videoIndexOf(state: MutableIntState): Int = state.intValue

private fun readCarouselWidth(state: MutableIntState): Int = state.intValue

/**
 * Turns the current selection into a purchase call.
 */
private fun buyPlan(
    activity: Activity?,
    viewModel: OpenVipViewModel,
    plansState: State<List<MemberPlan.DataResult>>,
    selectedIndexState: MutableIntState,
    alipayState: MutableState<Boolean>
) {
    // With no Activity, nothing is bought and no error is shown.
    activity?.let {
        // getOrNull yields null for an empty list or an index past the end, and that null is
        // passed on to buyNow.
        val selectedPlan = planList(plansState).getOrNull(selectedIndexOf(selectedIndexState))
        // The pay method chosen below the plans goes along: true is Alipay, false WeChat.
        viewModel.buyNow(it, selectedPlan, isAlipaySelected(alipayState))
    }
}

/**
 * The purchase is gated on the agreement: with it accepted, the action runs at once; otherwise
 * only the dialog opens, and the action later runs from onAgreementConfirmed.
 */
private fun buyWithAgreementCheck(action: () -> Unit, policyState: MutableState<Boolean>, dialogState: MutableState<Boolean>) {
    if (isAgreed(policyState)) {
        action()
    } else {
        setDialogVisible(dialogState, true)
    }
}

/**
 * Before leaving, a non-empty plan list is serialized with Gson and handed to
 * VipPromoController.trigger; an empty list skips that and just navigates back.
 */
private fun openRawPlansPage(plansState: State<List<MemberPlan.DataResult>>) {
    if (planList(plansState).isNotEmpty()) {
        VipPromoController.trigger(
            Gson().toJson(planList(plansState))
        )
    }
    // Back navigation happens in both cases, after any trigger.
    ScreenController.back()
}

private fun onBackHandled(action: () -> Unit) {
    action()
}

/**
 * Moves to the next video when one ends. The last video does not wrap: with 3 videos the lastIndex
 * is 2, so at index 2 nothing changes. With an empty list the lastIndex is -1, so 0 < -1 fails and
 * the index stays 0.
 */
private fun onVideoEnded(currentPageState: MutableIntState, resourceListState: State<List<ResourceData.DataResult>>) {
    if (videoIndexOf(currentPageState) < videoList(resourceListState).lastIndex) {
        setCurrentPage(currentPageState, videoIndexOf(currentPageState) + 1)
    }
}

private fun onPlanSelectedAt(index: Int, selectedIndexState: MutableIntState) {
    // Stores the tapped card's index; the cards recompose with the new highlight.
    setSelectedIndex(selectedIndexState, index)
}

private fun onRightsClick() {
    // Navigates to the "vip_detail" route through ScreenController.
    ScreenController.go("vip_detail")
}

/**
 * Despite its name, it only shows the dialog; dismissConsumerRights hides it.
 */
private fun toggleConsumerRights(sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, true)
}

private fun onRefundRuleClick(activity: Activity?) {
    // Opens the refund-rules page in WebViewActivity with its title.
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/tuikuanguizexuzhi?productId=YOUR_PRODUCT_ID",
        "退款规则须知"
    )
}

private fun onPointsRuleClick(activity: Activity?) {
    // Loads a page bundled in the app's assets rather than a remote one.
    WebViewActivity.start(
        activity!!,
        "file:///android_asset/points_rule.html",
        "点数消耗规则"
    )
}

private fun onMemberAgreementClick(activity: Activity?) {
    // The same page and title as openServiceAgreement, reached from the purchase notice instead of
    // the bottom bar.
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
    // The value comes from the layout's size in pixels.
    setCarouselWidth(carouselWidthState, layoutCoordinates.size.height)
}

private fun noOp() = Unit

private fun onAlipaySelected(sheetState: MutableState<Boolean>) {
    // Selects Alipay by setting the pay-method flag to true.
    setAgreementChecked(sheetState, true)
}

private fun onWechatSelected(sheetState: MutableState<Boolean>) {
    // Selects WeChat by setting the pay-method flag to false.
    setAgreementChecked(sheetState, false)
}

private fun onOpenVipClick(action: () -> Unit) {
    action()
}

private fun onAgreedToggle(agreementState: MutableState<Boolean>) {
    // Flips the agreement flag on each tap of the check icon.
    setPolicyAccepted(agreementState, !isAgreed(agreementState))
}

private fun openServiceAgreement(activity: Activity?) {
    // Opens the member service agreement in WebViewActivity with its title.
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/Chongzhi?productId=YOUR_PRODUCT_ID",
        "会员服务协议"
    )
}

private fun openPrivacyPolicy(activity: Activity?) {
    // Opens the privacy policy in WebViewActivity with its title.
    WebViewActivity.start(
        activity!!,
        "https://agreement.example/#/userPrivacy?productId=YOUR_PRODUCT_ID",
        "隐私协议"
    )
}

private fun onBackButtonClick(action: () -> Unit) {
    action()
}

private fun onAgreementConfirmed(action: () -> Unit, agreementState: MutableState<Boolean>) {
    // The flag is set before the action runs, so later taps skip the dialog.
    setPolicyAccepted(agreementState, true)
    action()
}

/**
 * Hides the agreement dialog without changing the agreement flag.
 */
private fun dismissAgreement(dialogState: MutableState<Boolean>) {
    setDialogVisible(dialogState, false)
}

private fun dismissConsumerRights(sheetState: MutableState<Boolean>) {
    setSheetVisible(sheetState, false)
}

private fun isSpecialPriceShown(state: MutableState<Boolean>): Boolean = state.value

private fun setRefundVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isCouponShown(state: MutableState<Boolean>): Boolean = state.value

private fun setPromptVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Handles the special-price dialog's dismiss. The parameters are, in order, the special-price
 * visibility, the first card's price text and the coupon visibility.
 */
private fun onSpecialPriceConfirm(
    plansState: MutableState<Boolean>,
    priceState: MutableState<String?>,
    planSyncState: MutableState<Boolean>
) {
    // The special-price dialog is hidden first, and the coupon dialog is shown last, so the two
    // never show together from this path.
    setRefundVisible(plansState, false)
    // The first card now shows "148", which is also where the coupon animation starts.
    setPriceText(priceState, "148")
    setPromptVisible(planSyncState, true)
}

/**
 * Handles the coupon dialog's dismiss. item is the first plan, and the last two parameters are the
 * coupon visibility and the first card's price text.
 */
private fun onNewUserCouponClaim(
    item: MemberPlan.DataResult?,
    coroutineScope: CoroutineScope,
    plansState: MutableState<Boolean>,
    priceState: MutableState<String?>
) {
    setPromptVisible(plansState, false)
    // Null when there is no first plan or it has no sale price.
    val price = item?.salePrice
    val numeric = price?.toFloatOrNull()
    // A numeric price is counted down to, for example "29.9" gives 29.9f and an animation from 148
    // toward it. A non-numeric or missing price is written at once.
    if (numeric != null) {
        coroutineScope.launch {
            updateSalePriceText(numeric, price, priceState)
        }
    } else {
        // With no plan this writes null, so the first card falls back to planPriceText.
        setPriceText(priceState, price?.trimNumber())
    }
}


/**
 * One plan card, 105dp wide. Selection switches the price, title, border and bottom-strip colors;
 * the first card also gets a badge and may show an override price.
 */
@Composable
private fun PlanCard(
    plan: MemberPlan.DataResult,
    selected: Boolean,
    isFirst: Boolean,
    priceOverride: String? = null,
    onClick: () -> Unit
) {
    // Null names and descriptions become empty text rather than failing.
    val title = plan.planName ?: ""
    val bottomText = plan.levelDesc ?: ""
    // The price is red only on the selected card; unselected cards use the grey title color for
    // both title and price.
    val priceColor = if (selected) PlanPriceRed else PlanTitleNormal
    val titleColor = if (selected) Color.White else PlanTitleNormal

    // The outer box is as wide as the card, and the card is pushed down 6dp so the badge, drawn
    // later at the top start, overlaps its corner.
    Box(
        modifier = Modifier.width(105.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Clip comes before background, border and clickable, so the fill, the gradient border and
        // the touch feedback all keep the rounded corners.
        Column(
            modifier = Modifier
                .padding(top = 6.dp)
                .width(105.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(CardBg)
                .then(
                    if (selected) Modifier.border(
                        width = 1.5.dp,
                        brush = BtnBrush,
                        shape = RoundedCornerShape(10.dp)
                    ) else Modifier
                )
                .debouncedClickable(onClick = { onClick() }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A fixed 100dp header keeps cards of different text lengths the same height in the
            // row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(title, color = titleColor, fontSize = 15.sp)
                Spacer(modifier = Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("¥", color = priceColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // The override, when given, replaces the computed price; only the first card
                    // is ever given one.
                    Text(
                        priceOverride ?: planPriceText(plan),
                        color = priceColor,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // A fixed-height strip at the card bottom, filled with the gradient when selected and
            // dark grey otherwise.
            Text(
                text = bottomText,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .then(
                        if (selected) Modifier.background(BtnBrush)
                        else Modifier.background(PlanBottomBgNormal)
                    ),
                color = if (selected) Color(0xFF0E1013) else PlanBottomTextNormal,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
        if (isFirst) {
            // Declared after the card column, so it draws above the card's top edge.
            Text(
                text = "新人专享",
                modifier = Modifier
                    .clip(RoundedCornerShape(3.dp))
                    .background(BadgeBg)
                    .padding(horizontal = 8.dp, vertical = 0.dp),
                color = Color.White,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * Builds the agreement line with two clickable titles. The listeners are remembered per callback
 * instance, so a new lambda from the caller makes a new listener.
 */
@Composable
private fun bottomAgreementText(onMember: () -> Unit, onPrivacy: () -> Unit): AnnotatedString {
    val memberLink = remember(onMember) {
        LinkInteractionListener { onMember() }
    }
    val privacyLink = remember(onPrivacy) {
        LinkInteractionListener { onPrivacy() }
    }

    // Plain text around two links; only the linked titles are white, and the rest takes the Text's
    // color.
    return buildAnnotatedString {
        append("开通前请阅读")
        withLink(
            LinkAnnotation.Clickable(
                tag = "member",
                styles = TextLinkStyles(SpanStyle(color = Color.White)),
                linkInteractionListener = memberLink,
            ),
        ) {
            append("《会员服务协议》")
        }
        append("和")
        withLink(
            LinkAnnotation.Clickable(
                tag = "privacy",
                styles = TextLinkStyles(SpanStyle(color = Color.White)),
                linkInteractionListener = privacyLink,
            ),
        ) {
            append("《隐私协议》")
        }
    }
}

@Composable
private fun ConsumerRightsDialog(onDismiss: () -> Unit) {
    AppDialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 37.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color.White,
        ) {
            Column(
                modifier = Modifier.padding(vertical = 20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "消费者权益保护法",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    fontSize = 18.sp,
                    color = Color(0xFF21211F),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = stringResource(R.string.consumer_rights_content),
                    modifier = Modifier.padding(horizontal = 21.dp),
                    fontSize = 13.sp,
                    color = Color(0xFF2D2D2D),
                    lineHeight = 20.sp,
                )
                Spacer(modifier = Modifier.height(15.dp))
                Text(
                    text = "知道了",
                    modifier = Modifier
                        .padding(horizontal = 25.dp)
                        .fillMaxWidth()
                        .height(46.dp)
                        .clip(RoundedCornerShape(23.dp))
                        .background(BtnBrush)
                        .debouncedClickable(onClick = onDismiss)
                        .padding(top = 13.dp),
                    fontSize = 16.sp,
                    color = Color(0xFF0E1013),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}


/**
 * Picks the price text for a card. For the plan whose name equals the new-user literal, a
 * first-sale price parsing to exactly 29.9 (for example "29.9" or "29.90") is shown as the per-day
 * label; any other value shows trimNumber of that first-sale price. All other plans show
 * trimNumber of salePrice.
 */
private fun planPriceText(plan: MemberPlan.DataResult): String {
    return if (plan.planName == "新人优惠") {
        if (plan.firSalePrice?.toDoubleOrNull() == 29.9) "1/天" else plan.firSalePrice.trimNumber()
    } else {
        plan.salePrice.trimNumber()
    }
}

/**
 * One payment choice. Selection changes only the border color and adds a check mark in the
 * bottom-end corner.
 */
@Composable
private fun PayOption(
    iconRes: Int,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Fixed 160dp by 50dp, so the two options with 15dp between them take a constant width.
    Box(
        modifier = Modifier
            .width(160.dp)
            .height(50.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF26282B))
            .border(1.dp, if (selected) Cyan else PayBorderNormal, RoundedCornerShape(8.dp))
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(horizontalArrangement = Arrangement.Start,verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(iconRes), null, Modifier.size(24.dp))
            Spacer(Modifier.width(10.dp))
            Text(label, color = Color.White, fontSize = 15.sp)
        }
        if (selected) {
            // Aligned inside the Box rather than the Row, so the check sits at the option's
            // corner, not next to the label.
            Image(
                painterResource(R.mipmap.icon_check_select_round),
                null,
                Modifier.align(Alignment.BottomEnd).size(17.dp)
            )
        }
    }
}

/**
 * Turns the purchase-notice string resource into annotated text in which each known title becomes
 * a clickable link with its own handler.
 */
@Composable
private fun purchaseNoticeText(
    onConsumer: () -> Unit,
    onRefund: () -> Unit,
    onPoints: () -> Unit,
    onMember: () -> Unit,
): AnnotatedString {
    return buildAnnotatedString {
        val notice = stringResource(R.string.vip_agreement)
        // Order matters: at each position the first label that matches wins.
        val links = listOf(
            "《消费者权益保护法》" to onConsumer,
            "《退款规则须知》" to onRefund,
            "「点数消耗规则」" to onPoints,
            "《会员服务协议》" to onMember,
        )

        // Walk the notice text and turn each known title into a clickable link.
        var index = 0
        // Scans one position at a time. At a match, the whole title is appended as a link and
        // skipped over; otherwise a single character is copied. For "a《退款规则须知》b", 'a' is copied,
        // the 8-character title becomes one link, then 'b' is copied.
        while (index < notice.length) {
            // startsWith with startIndex checks the label at the current position without building
            // substrings.
            val matchedLink = links.firstOrNull { (label, _) ->
                notice.startsWith(label, startIndex = index)
            }
            if (matchedLink != null) {
                val (label, onClick) = matchedLink
                // The tag is the label itself; the click goes directly to the listener, not
                // through the tag.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = label,
                        styles = TextLinkStyles(SpanStyle(color = LinkColor)),
                        linkInteractionListener = { onClick() },
                    )
                ) {
                    append(label)
                }
                // Jumping past the whole label prevents a shorter label from matching inside it.
                index += label.length
            } else {
                append(notice[index])
                index++
            }
        }
    }
}

/**
 * Reads the current plan list from the collected flow.
 */
private fun planList(state: State<List<MemberPlan.DataResult>>): List<MemberPlan.DataResult> = state.value

/**
 * Reads the current video list from the collected flow.
 */
private fun videoList(state: State<List<ResourceData.DataResult>>): List<ResourceData.DataResult> = state.value

/**
 * Reads whether the pay-method row is shown.
 */
private fun isShowPay(state: State<Boolean>): Boolean = state.value

private fun setSelectedIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

/** A changed plan list starts again from its first plan, so the index never points past it. */
private fun clampSelectedIndex(state: MutableIntState) = setSelectedIndex(state, 0)

private fun setCurrentPage(state: MutableIntState, value: Int) {
    // Used only by onVideoEnded to move to the next video.
    state.intValue = value
}

private fun setCarouselWidth(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setPriceText(state: MutableState<String?>, value: String?) {
    // Any writer of the first card's override goes through here; null clears it.
    state.value = value
}

/** Counts the shown price from 148 to [target] over 900 ms, then shows [sale] as it is. */
private suspend fun updateSalePriceText(target: Float, sale: String, priceState: MutableState<String?>) {
    // Each animation frame writes the rounded current value, so the card counts from 148 toward
    // the target, for example 148, 120, ..., 30 for 29.9 over 900 ms with linear steps.
    Animatable(148f).animateTo(target, tween(durationMillis = 900, easing = LinearEasing)) {
        setPriceText(priceState, value.roundToInt().toString())
    }
    // Runs only if the animation finishes; a cancelled scope leaves the last rounded value
    // showing.
    setPriceText(priceState, sale.trimNumber())
}
