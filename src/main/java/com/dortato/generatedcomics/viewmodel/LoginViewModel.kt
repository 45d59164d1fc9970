/*
 * Signs the user in through three routes, which are phone number plus SMS code, Alipay
 * authorization and WeChat authorization. Each route calls ApiModel and passes a successful login
 * response to one shared finishing step. That step stores the token, fetches and saves the user,
 * and then either closes the open_vip screen or calls the caller's onSuccess. loadPayConfig
 * fetches the WeChat app id, exposes it and initializes WXManager with it when it is non-empty. A
 * countdown state blocks repeated code requests for 60 seconds after a code is sent.
 */
package com.dortato.generatedcomics.viewmodel

import android.app.Activity
import com.dortato.common.alipay.AliPayManager
import com.dortato.common.alipay.AliState
import com.dortato.common.base.BaseApplication
import com.dortato.common.manager.LoginManager
import com.dortato.common.network.AuthManager
import com.dortato.common.network.LoginResponse
import com.dortato.common.network.RetrofitManager
import com.dortato.common.wxapi.WXManager
import com.dortato.common.wxapi.WXState
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 账号登录模块
 * 处理登录、第三方授权登录、验证码等
 */
class LoginViewModel : BaseViewModel() {
    /**
     * Stays empty until loadPayConfig completes, and stays empty if the server returns no id, in
     * which case WXManager is not initialized here.
     */
    private val _wechatAppId = MutableStateFlow("")
    val wechatAppId = _wechatAppId.asStateFlow()

    /**
     * Holds the seconds left before another code can be requested; 0 means sendCode may proceed.
     */
    private val _countDown = MutableStateFlow(0)
    val countDown = _countDown.asStateFlow()

    fun loadPayConfig() {
        launch {
            val appId = ApiModel.instance.getPayConfig()
            _wechatAppId.value = appId
            if (appId.isNotEmpty()) {
                // WXManager.init is skipped when no application context is available.
                BaseApplication.getContext()?.let {
                    WXManager.init(it, appId)
                }
            }
        }
    }

    fun sendCode(phone: String) {
        if (phone.isEmpty()) {
            toast("请输入手机号")
            return
        }
        // While the countdown runs, repeated taps are ignored without a message, so nothing is
        // sent until it reaches 0.
        if (_countDown.value > 0) return

        // The countdown starts only after the server confirms sending, so a failed request leaves
        // the user free to retry at once.
        launch(loading = true) {
            val resp = ApiModel.instance.sendCode(phone)
            if (resp.isSuccess) {
                toast("验证码已发送")
                startCountDown()
            } else {
                toast(resp.message)
            }
        }
    }

    private fun startCountDown() {
        launch {
            // Publishes 60, 59 … 1 at one-second steps and then 0, so the UI blocks resending for
            // about 60 seconds.
            var time = 60
            while (time > 0) {
                _countDown.value = time
                delay(1000)
                time--
            }
            _countDown.value = 0
        }
    }

    fun phoneLogin(phone: String, code: String, onSuccess: () -> Unit) {
        if (phone.isEmpty()) {
            toast("请输入手机号")
            return
        }
        if (code.isEmpty()) {
            toast("请输入验证码")
            return
        }
        launch(loading = true) {
            val resp = ApiModel.instance.phoneLogin(phone, code)
            if (resp.isSuccess) {
                handleLoginSuccess(resp.data, onSuccess)
            } else {
                toast(resp.message)
            }
        }
    }

    fun aliLogin(activity: Activity, onSuccess: () -> Unit) {
        launch(loading = true) {
            val urlResp = ApiModel.instance.getAlipayLoginUrl("ALIPAY_AUTH_ID_PLACEHOLDER", "ALIPAY_AUTH_ID_PLACEHOLDER")
            // A failed response and a successful one with null data both become an empty url and
            // end with the same toast.
            val url = if (urlResp.isSuccess) urlResp.data ?: "" else ""
            if (url.isEmpty()) {
                toast("获取授权信息失败")
                return@launch
            }
            val authResult = AliPayManager.auth(activity, url)
            if (!authResult.isSuccess) {
                // A user cancel ends silently, while other failures show the SDK memo or a
                // fallback message.
                if (authResult.state != AliState.CANCEL) toast(authResult.memo ?: "支付宝授权失败")
                return@launch
            }
            val loginResp = ApiModel.instance.aliLogin(authResult.authCode!!)
            if (loginResp.isSuccess) {
                handleLoginSuccess(loginResp.data, onSuccess)
            } else {
                toast(loginResp.message)
            }
        }
    }

    fun weixinLogin(onSuccess: () -> Unit) {
        launch(loading = true) {
            val wxResult = WXManager.login()
            val code = wxResult.code
            // A success without a code is treated as a failure, and cancellation again shows no
            // toast.
            if (!wxResult.isSuccess || code.isNullOrEmpty()) {
                if (wxResult.state != WXState.CANCEL) toast(wxResult.errMsg ?: "微信授权失败")
                return@launch
            }
            val loginResp = ApiModel.instance.weixinLogin(code)
            if (loginResp.isSuccess) {
                handleLoginSuccess(loginResp.data, onSuccess)
            } else {
                toast(loginResp.message)
            }
        }
    }

    /**
     * Runs inside the caller's coroutine, so the user-info request finishes before onSuccess is
     * invoked.
     */
    private suspend fun handleLoginSuccess(data: LoginResponse?, onSuccess: () -> Unit) {
        if (data == null) {
            toast("登录失败")
            return
        }
        // 保存 token
        val tokenProvider = RetrofitManager.getInstance().tokenProvider
        // The token is saved only when the provider is an AuthManager; otherwise the rest of the
        // flow still continues.
        if (tokenProvider is AuthManager) {
            tokenProvider.onLoginSuccess(data)
        }

        // 获取用户信息，判断是否 VIP
        val userResp = ApiModel.instance.getUserInfo()
        val user = userResp.data
        // A failed user lookup does not abort the login; it only skips saving the user and
        // refreshing the resource list.
        if (userResp.isSuccess && user != null) {
            UserLoginInfo.save(user)
            // 登录成功后更新资源用户列表
            ApiModel.instance.loadResourceUserList()
        }

        // When status is true and open_vip is on the stack, that screen is finished instead of
        // calling onSuccess. A null user or a false status goes straight to onSuccess.
        if (user != null && user.status) {
            // VIP 用户
            LoginManager.clear()
            if (ScreenController.isInStack("open_vip")) {
                ScreenController.finish("open_vip")
            } else {
                onSuccess()
            }
        } else {
            // 普通用户，直接登录成功
            onSuccess()
        }
    }
}
