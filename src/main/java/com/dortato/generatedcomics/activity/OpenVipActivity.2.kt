package com.dortato.generatedcomics.activity

import android.app.Activity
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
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
import com.dortato.generatedcomics.viewmodel.OpenVipViewModel

@Composable
private fun OpenVipScreen(
    model: OpenVipViewModel,
    context: Context,
    activity: Activity,
) {
    // These stop collecting while the lifecycle is below STARTED and resume with the latest value.
    val videos = model.videos.collectAsStateWithLifecycle()
    val plans = model.plans.collectAsStateWithLifecycle()
    val rawPlans = model.rawPlans.collectAsStateWithLifecycle()
    val showPay = model.showPay.collectAsStateWithLifecycle()
    val wxAppId = model.wxAppId.collectAsStateWithLifecycle()
    val paySuccess = model.paySuccess.collectAsStateWithLifecycle()

    // The key is the app id itself, so registration runs on first composition and again only when
    // the id changes, not on every recomposition.
    LaunchedEffect(wxAppIdOf(wxAppId)) {
        registerWxApp(context, wxAppId)
    }
    // Keyed on the boolean, so handlePaySuccess also runs once on first composition with the
    // initial value and again on each flip. A repeated success with the key already true does not
    // re-run it.
    LaunchedEffect(isPaySuccess(paySuccess)) {
        handlePaySuccess(paySuccess)
    }

    // These use plain remember, so selection, pay method and dialog flags reset on configuration
    // change. Only the agreement checkbox survives.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val alipaySelected = remember { mutableStateOf(true) }
    val selectedPlanId = remember { mutableStateOf<String?>(null) }
    // 协议勾选状态，用 rememberSaveable 在配置变化后保留
    val agreed = rememberSaveable { mutableStateOf(false) }
    val showAgreementDialog = remember { mutableStateOf(false) }
    val showConsumerRights = remember { mutableStateOf(false) }
    // If this index is past the end of the list, getOrNull gives null and the video area stays
    // plain black.
    val videoIndex = remember { mutableIntStateOf(0) }

    // 底栏（立即开通）高度，用来给内容区底部留白，避免内容被底栏遮挡
    val density = LocalDensity.current
    // This is zero until the bar's first layout. On the first frame the spacer is 0dp and the
    // content can sit under the bar until the measured height arrives.
    val bottomBarHeight = remember { mutableIntStateOf(0) }

    // 套餐数量变化时处理选中项
    LaunchedEffect(planList(plans).size) { clampSelectedIndex(selectedIndex) }

    // These lambdas capture the state holders, not their values, so a tap buys with the selection
    // current at that moment.
    val buy: () -> Unit = {
        buyPlan(activity, model, plans, selectedIndex, alipaySelected)
    }
    val buyWithAgreement: () -> Unit = {
        buyWithAgreementCheck(buy, agreed, showAgreementDialog)
    }
    val openRawPlans: () -> Unit = {
        openRawPlansPage(rawPlans)
    }

    // 处理器未启用（enabled = false），系统返回键按默认行为处理
    BackHandler(enabled = false) {
        onBackHandled(openRawPlans)
    }

    // Children draw in declaration order. The back button comes last so it stays on top of the
    // video and the scroll content.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(PageBg)) { // 最外层深色背景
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
                // Padding comes after horizontalScroll, so the 20dp edges scroll with the cards
                // instead of staying fixed.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Selection is matched by position, not plan id. If the list is reordered, the
                    // highlight stays on the same index. Only the first card gets the selected
                    // plan id; the others get null.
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
                    { openServiceAgreement(activity) },
                    { openPrivacyPolicy(activity) },
                    { openRefundPolicy(activity) }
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
                // The Column aligns children to Start. This row overrides that to stay centred
                // while the agreement row stays left-aligned.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both options read one boolean, so exactly one is always marked. Alipay is
                    // the default because the state starts as true.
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
                // The agreement text starts 52dp from the bar edge (30 + 16 + 6).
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
            // The icon is 11x18dp inside a 36dp box, so the tap target is larger than the visible
            // arrow.
            Image(
                painter = painterResource(com.dortato.composecommon.R.drawable.ic_head_back),
                contentDescription = "返回",
                modifier = Modifier.size(11.dp, 18.dp)
            )
        }
    }
    // 协议勾选弹窗
    if (isAgreementDialogShown(showAgreementDialog)) {
        CheckAgreementDialog(
            onConfirm = { onAgreementConfirmed(buy, agreed) },
            onDismiss = { dismissAgreement(showAgreementDialog) },
            text = "我已阅读并同意《会员服务协议》和《隐私协议》"
        )
    }
    // 消费者权益弹窗
    if (isConsumerRightsShown(showConsumerRights)) {
        ConsumerRightsDialog(onDismiss = { dismissConsumerRights(showConsumerRights) })
    }

    // 首充特价弹窗 / 新人礼包弹窗
    val primaryPlan = planList(plans).firstOrNull()
    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // 首充特价 / 新人礼包弹窗可见性
    val showSpecialPrice = remember { mutableStateOf(false) }
    val showNewUserCoupon = remember { mutableStateOf(false) }
    // 首个套餐变化时同步选择状态
    LaunchedEffect(primaryPlan?.planId) {
        syncPlanSelection(primaryPlan, selectedPlanId, showSpecialPrice)
    }
    if (isSpecialPriceShown(showSpecialPrice)) {
        SpecialPriceDialog(
            originPrice = "598",
            specificPrice = "148",
            onConfirm = { onSpecialPriceConfirm(showSpecialPrice, selectedPlanId, showNewUserCoupon) }
        )
    }
    if (isCouponShown(showNewUserCoupon)) {
        // The coupon claim receives the primaryPlan captured in this composition, which is the
        // first plan at the time the dialog was last composed.
        NewUserCouponDialog(
            onConfirm = { onNewUserCouponClaim(primaryPlan, scope, showNewUserCoupon, selectedPlanId) }
        )
    }
}

/**
 * The same colour is used for the open-button text, so the label matches the page background.
 */
private val PageBg = Color(0xFF0E1013)     // 最外层深色背景
private val BottomBarBg = Color(0xFF17191C) // 底部固定区深色
private val AgreementText = Color(0xFF808790) // 协议文字颜色
private val NoticeText = Color(0xFF777777) // 购买须知正文
