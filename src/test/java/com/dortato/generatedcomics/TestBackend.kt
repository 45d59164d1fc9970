package com.dortato.generatedcomics

import android.content.Context
import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.dortato.common.util.SPUtils
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.nio.file.Path

/**
 * The backend replacement from stubs/, started once for the whole test run on the port that the
 * manifest's BASE_URL names, and the saved state of a user who has been through onboarding.
 */
object TestBackend {
    val backend: Backend by lazy {
        Backend.GENERATION_MS = 0
        Backend.start(18080, Path.of("stubs/backend/catalog.json"))
    }

    /** Fills in the login page that is showing and signs in with the code the backend printed. */
    fun login(activity: MainActivity, phone: String) {
        Ui.type(activity, "请输入手机号", phone)
        Ui.click(activity, "获取验证码", 1000)
        Ui.type(activity, "请输入短信验证码", backend.smsCodes.getValue(phone))
        Ui.click(activity, "登录")
        Ui.click(activity, "同意", 2000)
    }

    /** Home, then the login page that the Me tab's gate opens. */
    fun loginPage(activity: MainActivity = Ui.main()): MainActivity {
        Ui.click(activity, "我的")
        Ui.click(activity, "我的作品")
        return activity
    }

    /** Signed in as [phone] through the login page; the Me tab shows. */
    fun signedIn(phone: String): MainActivity = loginPage().also { login(it, phone) }

    /** Signed in, then made a member on the server (as a payment would), which the Me tab reads on showing. */
    fun member(phone: String): MainActivity {
        val activity = signedIn(phone)
        user(phone).apply {
            addProperty("status", true)
            addProperty("endTime", "2027-01-17 00:00:00")
            addProperty("balance", "120")
        }
        Ui.click(activity, "首页")
        Ui.click(activity, "我的", 1500)
        return activity
    }

    /** The app started again: once a day the video guide comes first, and leads home. */
    fun relaunch(): MainActivity {
        Ui.closeAll()
        val activity = Ui.main()
        Ui.click(activity, "开启AI之旅", 1500)
        return activity
    }

    /** The server's record of the user signed in as [phone]. */
    fun user(phone: String) = backend.users.values.first { it.get("username").asString == "用户" + phone.takeLast(4) }

    /** Runs [block] with [appId] as the WeChat app id in the server's pay config, which the app reads on start. */
    fun withWechatAppId(appId: JsonElement = JsonPrimitive("wx0123456789"), block: () -> Unit) {
        val pay = backend.catalog.getAsJsonObject("payConfig")
        pay.add("wxAppId", appId)
        try {
            block()
        } finally {
            pay.addProperty("wxAppId", "")
        }
    }

    /** Privacy agreed and the guide seen, so the app opens on home. */
    fun onboarded() {
        backend
        val context: Context = RuntimeEnvironment.getApplication()
        SPUtils.put(context, "isFirst", false)
        SPUtils.put(context, "isShowGuide", false)
        SPUtils.put(context, "KEY_PRIVACY_POLICY_AGREED", true)
    }
}
