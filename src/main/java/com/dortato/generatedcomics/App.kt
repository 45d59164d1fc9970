/*
 * Sets up the application. It gives Coil an image loader that decodes animated images, selects the
 * system player for the video library, configures networking, sets the Alipay auth scheme and
 * defines how login is checked and started. Activation is reported only after the privacy policy
 * is agreed. That flag lives in shared preferences under one key. It is read at startup and
 * written by setAgreedPrivacyPolicy, which also starts device-id and OAID setup before reporting.
 */
package com.dortato.generatedcomics

import android.app.Activity
import android.content.Context
import android.os.Build
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import com.dortato.common.alipay.AliPayManager
import com.dortato.common.base.BaseApplication
import com.dortato.common.manager.LoginManager
import com.dortato.common.manager.LoginProvider
import com.dortato.common.network.AuthManager
import com.dortato.common.network.RetrofitManager
import com.dortato.common.util.SPUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.util.AppActivateManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager

class App : BaseApplication(), ImageLoaderFactory {

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .components {
                // ImageDecoder is available from API 28, so older devices use the GIF-only
                // decoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()

    override fun onCreate() {
        super.onCreate()
        PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
        initNetWork("HUAWEI", "YOUR_APP_KEY")
        AliPayManager.openAuthScheme = "com.mimerio.adapp"
        LoginManager.init(
            this,
            object : LoginProvider {
                override fun isLogin(): Boolean {
                    // The user counts as logged in only when the token provider is an AuthManager
                    // that reports a login. Any other provider means logged out.
                    val authManager = RetrofitManager.getInstance().tokenProvider as? AuthManager
                    return authManager?.isLoggedIn() == true
                }

                override fun startLogin(context: Context) {
                    ScreenController.go("login")
                }

                // No activity is treated as the login page.
                override fun isLoginPage(activity: Activity): Boolean = false
            }
        )
        // 已同意隐私政策时上报激活
        if (hasAgreedPrivacyPolicy(this)) {
            AppActivateManager.report(this)
        }
    }

    override fun hasAgreedPrivacyPolicy(context: Context): Boolean =
        SPUtils.get(context, "KEY_PRIVACY_POLICY_AGREED", false)

    fun setAgreedPrivacyPolicy(context: Context, agreed: Boolean) {
        SPUtils.put(context, "KEY_PRIVACY_POLICY_AGREED", agreed)
        // Passing false only stores the flag, and nothing set up earlier is undone.
        if (agreed) {
            initializeDeviceIdAfterPrivacyAgreed()
            initializeOaidAfterPrivacyAgreed()
            AppActivateManager.report(this)
        }
    }
}
