/*
 * Builds the login screen: phone and SMS-code fields, an agreement checkbox with links to two
 * agreement pages, and Alipay and WeChat quick-login icons. Every login route goes through the
 * local action helper. If the agreement box is ticked, the login runs at once. If not, the login
 * is stored as a pending block and CheckAgreementDialog is shown, and its confirm handler ticks
 * the box and runs that block. The view model supplies the WeChat app id and the resend countdown
 * as lifecycle-aware state, and each successful login callback leaves the screen with
 * ScreenController.back. LoginInput draws the pill-shaped field that both text inputs share.
 */
package com.dortato.generatedcomics.activity

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.R
import com.dortato.composecommon.auth.NotifyLoginFinishedOnDispose
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppThemeButton
import com.dortato.composecommon.ui.BaseScreen
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.dialog.CheckAgreementDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.util.InputMethodUtil
import com.dortato.generatedcomics.viewmodel.LoginViewModel

private val BgPage = Color(0xFF0A0A0A)
private val HintColor = Color(0xFFBBBBBB)
private val InputBg = Color(0x26FFFFFF)
private val DividerGray = Color(0xFFD8D8D8)

@Composable
fun LoginActivity(
    model: LoginViewModel = viewModel()
) {
    NotifyLoginFinishedOnDispose()
    // A safe cast, so this is null when the context is not an Activity; the Alipay tap then does
    // nothing beyond the agreement check.
    val activity = LocalContext.current as? Activity
    BaseScreen(viewModel = model, onBack = {
        ScreenController.back()
    }) {
        val wechatAppId by model.wechatAppId.collectAsStateWithLifecycle()
        val countDown by model.countDown.collectAsStateWithLifecycle()
        // Phone, code and the agreement flag use rememberSaveable and survive recreation. The
        // dialog flag and the pending lambda use plain remember, so a recreated screen starts with
        // the dialog closed and no pending login.
        val phone = rememberSaveable { mutableStateOf("") }
        val code = rememberSaveable { mutableStateOf("") }
        val agreed = rememberSaveable { mutableStateOf(false) }
        val dialog = remember { mutableStateOf(false) }
        val pending = remember { mutableStateOf<(() -> Unit)?>(null) }

        // Keyed on Unit, so loadPayConfig runs once when the screen enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            model.loadPayConfig()
        }

        // Runs the action right away once the agreement is accepted, otherwise asks for it first
        fun action(block: () -> Unit) {
            if (agreed.value) block() else {
                // Only one pending block is kept. Tapping another login route before confirming
                // replaces the earlier one.
                pending.value = block
                dialog.value = true
            }
        }

        Column(Modifier.fillMaxSize().background(BgPage).statusBarsPadding()) {
            Box(Modifier.fillMaxWidth().height(44.dp)) {
                Icon(
                    painterResource(R.drawable.ic_head_back),
                    "返回",
                    Modifier.align(Alignment.CenterStart).padding(start = 12.dp)
                        .size(8.dp, 14.dp).debouncedClickable { ScreenController.back() },
                    tint = Color.White
                )
            }
            // weight(1f) gives this column all leftover height, which pushes the quick-login
            // divider and icons to the bottom of the screen.
            Column(Modifier.fillMaxWidth().weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Spacer(Modifier.height(50.dp))
                Image(
                    painterResource(com.dortato.generatedcomics.R.mipmap.icon_app_logo),
                    null,
                    Modifier.size(70.dp).clip(RoundedCornerShape(10.dp))
                )
                Spacer(Modifier.height(20.dp))
                Text("手机验证码登录", color = Color.White, fontSize = 20.sp)
                Spacer(Modifier.height(3.dp))
                Text("未注册手机号将自动注册并登录", color = HintColor, fontSize = 14.sp)
                Spacer(Modifier.height(29.dp))
                // The length check runs on the raw input before non-digits are stripped. For
                // example, "138 0013 8000" (13 chars) is rejected whole and leaves the old value,
                // while "1380013800a" (11 chars) is accepted as 10 digits.
                LoginInput(
                    phone.value,
                    { if (it.length <= 11) phone.value = it.filter(Char::isDigit) },
                    "请输入手机号",
                    KeyboardType.Phone
                )
                Spacer(Modifier.height(29.dp))
                // Only non-digits are stripped here; unlike the phone field, the code field has no
                // length cap.
                LoginInput(
                    code.value,
                    { code.value = it.filter(Char::isDigit) },
                    "请输入短信验证码",
                    KeyboardType.Number
                ) {
                    Box(Modifier.width(1.dp).height(23.dp).background(DividerGray))
                    Spacer(Modifier.width(20.dp))
                    // While countDown is positive the label reads, for example, "59s". The click
                    // is enabled only when countDown is exactly 0, so taps during the countdown
                    // are ignored.
                    Text(
                        if (countDown > 0) "${countDown}s" else "获取验证码",
                        Modifier.clickable(enabled = countDown == 0) {
                            // The phone text is passed as typed, without any length or format
                            // check on this screen.
                            model.sendCode(phone.value)
                        },
                        color = Colors.BrandColor,
                        fontSize = 14.sp
                    )
                }
                Spacer(Modifier.height(50.dp))
                // The keyboard is closed before action runs, so it is dismissed whether the login
                // starts or the agreement dialog opens instead.
                AppThemeButton("登录", onClick = {
                    InputMethodUtil.closeInputMethod()
                    action { model.phoneLogin(phone.value, code.value) { ScreenController.back() } }
                }, modifier = Modifier.padding(horizontal = 20.dp))
                Spacer(Modifier.height(15.dp))
                val link = "https://agreement.example/#/userAgreement?productId=YOUR_PRODUCT_ID"
                val privacy = "https://agreement.example/#/userPrivacy?productId=YOUR_PRODUCT_ID"
                // Tapping the round check icon flips agreed, and the icon swaps between its
                // selected and unselected images. This is the only way to agree besides confirming
                // the dialog.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painterResource(
                            if (agreed.value) com.dortato.generatedcomics.R.mipmap.icon_check_select_round
                            else com.dortato.generatedcomics.R.mipmap.icon_check_unselect_round
                        ),
                        null,
                        Modifier.size(16.dp).clickable { agreed.value = !agreed.value }
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("我已阅读并同意", color = Color.White, fontSize = 14.sp)
                    Text(
                        "《用户协议》",
                        Modifier.clickable {
                            // Opens the user agreement in the in-app web view through
                            // ScreenController's route stack, titled 用户协议.
                            ScreenController.go(AppRoutes.webview(link, "用户协议"))
                        },
                        color = Colors.BrandColor,
                        fontSize = 14.sp
                    )
                    Text("和", color = Color.White, fontSize = 14.sp)
                    Text(
                        "《隐私协议》",
                        Modifier.clickable {
                            // Same as the user agreement link, but opens the privacy page titled
                            // 隐私协议.
                            ScreenController.go(AppRoutes.webview(privacy, "隐私协议"))
                        },
                        color = Colors.BrandColor,
                        fontSize = 14.sp
                    )
                }
            }
            // A centred label with a 50dp line on each side marks the quick-login section.
            Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
                Box(Modifier.width(50.dp).height(1.dp).background(DividerGray))
                Spacer(Modifier.width(2.dp))
                Text("快捷登录", color = Color.White, fontSize = 14.sp)
                Spacer(Modifier.width(2.dp))
                Box(Modifier.width(50.dp).height(1.dp).background(DividerGray))
            }
            Spacer(Modifier.height(15.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
                Image(
                    painterResource(com.dortato.generatedcomics.R.mipmap.ic_zfb),
                    "支付宝登录",
                    Modifier.size(51.dp).clickable {
                        // aliLogin needs the Activity, so the login runs only inside
                        // activity?.let. It is still wrapped in action, so the agreement rule
                        // applies even when no Activity is available.
                        action { activity?.let { model.aliLogin(it) { ScreenController.back() } } }
                    }
                )
                // The WeChat icon and its spacer are left out of composition until wechatAppId
                // holds a non-empty value.
                if (wechatAppId.isNotEmpty()) {
                    Spacer(Modifier.width(50.dp))
                    Image(
                        painterResource(com.dortato.generatedcomics.R.mipmap.ic_wx),
                        "微信登录",
                        Modifier.size(51.dp).clickable {
                            action { model.weixinLogin { ScreenController.back() } }
                        }
                    )
                }
            }
            Spacer(Modifier.height(30.dp))
        }
        // On confirm, agreed is set first so later taps skip the dialog; then the stored login
        // runs once and the pending slot is cleared.
        if (dialog.value) CheckAgreementDialog({
            agreed.value = true
            pending.value?.invoke()
            pending.value = null
        }, {
            // On dismiss, the dialog closes and the stored login is discarded without running, so
            // the user must tap a login route again.
            dialog.value = false
            pending.value = null
        }, "我已阅读并同意《用户协议》和《隐私协议》")
    }
}

/**
 * Draws a single-line text field with a placeholder, plus an optional trailing slot; the
 * verification-code field uses that slot for its send button. Input filtering is left to the
 * caller's onValueChange.
 */
@Composable
private fun LoginInput(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    keyboardType: KeyboardType,
    trailing: (@Composable () -> Unit)? = null
) {
    // Modifier order matters here. The first padding acts as an outer 20dp margin because it comes
    // before clip and background. The padding after background insets the content inside the pill.
    // A 27dp corner radius is half the 54dp height, so the ends are fully round.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .height(54.dp)
            .clip(RoundedCornerShape(27.dp))
            .background(InputBg)
            .padding(start = 30.dp, end = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The field takes all width not used by the trailing content, so the trailing content
        // stays at the right edge.
        Box(Modifier.weight(1f)) {
            BasicTextField(
                value,
                onValueChange,
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(Color.White, 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
                cursorBrush = SolidColor(Colors.BrandColor),
                decorationBox = {
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint is drawn only while the value is empty, and it shares the box
                        // with the inner field. it() must still be called, or the editable text
                        // and cursor would not render.
                        if (value.isEmpty()) Text(hint, color = HintColor, fontSize = 14.sp)
                        it()
                    }
                }
            )
        }
        trailing?.invoke()
    }
}
