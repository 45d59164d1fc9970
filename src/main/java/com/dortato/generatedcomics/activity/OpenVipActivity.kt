package com.dortato.generatedcomics.activity

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.generatedcomics.viewmodel.OpenVipViewModel

private val PageBg = Color(0xFF0E1013)
private val Cyan = Color(0xFF00FBFB)
/**
 * Alpha 0x1A is 26/255, about 10% opacity.
 */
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
private val LinkColor = Cyan
/**
 * The gradient runs from Cyan to white.
 */
private val BtnBrush = Brush.horizontalGradient(
    0f to LinkColor,
    1f to Color(0xFFFFFFFF),
)


// ═══════════════════════════════════════════════════════════
// 开通会员
// ═══════════════════════════════════════════════════════════

/** Run-time flag so the promo fires only once per app launch. */
private var promoShownThisLaunch = false

@Composable
fun OpenVipActivity(viewModel: OpenVipViewModel = viewModel()) {
    val ctx = LocalContext.current
    // The cast gives null when the context is not an Activity, such as a wrapped or preview
    // context, so OpenVipContent must handle a null activity.
    val activity = ctx as? Activity

    // The Unit key runs load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    BaseScreen(viewModel) {
        OpenVipContent(viewModel, ctx, activity)
    }
}
