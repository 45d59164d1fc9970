/*
 * Robolectric tests of signing in, signing out and deleting an account, driven through the Ui
 * helpers against TestBackend. Each test starts from the onboarded state and closes every screen
 * afterwards. The checks look at the text on screen, the latest toast, and whether a user is saved
 * locally or still held by TestBackend.
 */
package com.dortato.generatedcomics

import com.dortato.generatedcomics.data.UserLoginInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    @Test
    fun J4_smsLoginShowsMeTab() {
        val activity = TestBackend.loginPage()
        assertTrue(Ui.shows(activity, "手机验证码登录"))

        TestBackend.login(activity, "13800000001")

        val user = UserLoginInfo.getLocalUserInfo()
        assertEquals("用户0001", user?.username)
        assertTrue(Ui.shows(activity, "用户0001"))
    }

    @Test
    fun smsLoginWithWrongCodeStaysLoggedOut() {
        val activity = TestBackend.loginPage()
        Ui.type(activity, "请输入手机号", "13800000002")
        Ui.click(activity, "获取验证码", 1000)
        // Picks a code that cannot be right: "000000", unless that is exactly the code TestBackend
        // issued for this number, in which case it uses "111111".
        Ui.type(activity, "请输入短信验证码", "000000".takeIf { it != TestBackend.backend.smsCodes["13800000002"] } ?: "111111")
        Ui.click(activity, "登录")
        // Accepts the prompt that follows the login tap and waits 2000 ms before checking that
        // nothing was saved.
        Ui.click(activity, "同意", 2000)
        assertNull(UserLoginInfo.getLocalUserInfo())
        assertTrue(Ui.shows(activity, "手机验证码登录"))
    }

    @Test
    fun J5_alipayLoginIsRefusedWithoutMerchantKeys() {
        val activity = TestBackend.loginPage()
        Ui.click(activity, "支付宝登录")
        Ui.click(activity, "同意", 2000)
        // The third-party login fails before any user is stored, leaving only this toast.
        assertEquals("获取授权信息失败", ShadowToast.getTextOfLatestToast())
        assertNull(UserLoginInfo.getLocalUserInfo())
    }

    @Test
    fun J7_meTabShowsIdAndFreeUsesOfANonMember() {
        val activity = TestBackend.signedIn("13800000003")
        // The expected id comes from TestBackend's record for that phone, so the test does not
        // depend on how ids are made.
        assertTrue(Ui.appears(activity, TestBackend.user("13800000003").get("userId").asString))
        assertTrue(Ui.shows(activity, "剩余体验次数:3次"))
    }

    @Test
    fun J8_logoutClearsTheLocalUser() {
        val activity = TestBackend.signedIn("13800000004")
        Ui.click(activity, "设置")
        Ui.click(activity, "退出登录")
        assertTrue(Ui.shows(activity, "确定退出登录吗？"))
        Ui.click(activity, "确定", 1500)
        assertNull(UserLoginInfo.getLocalUserInfo())
        assertTrue(Ui.appears(activity, "点击登录"))
    }

    @Test
    fun J9_deleteAccountNeedsTheAgreementThenRemovesItOnTheServer() {
        val activity = TestBackend.signedIn("13800000005")
        // The id is read before deletion, because afterwards TestBackend no longer holds this
        // user.
        val uid = TestBackend.user("13800000005").get("userId").asString
        Ui.click(activity, "设置")
        Ui.click(activity, "删除账号")
        Ui.click(activity, "注销账号")
        // Until the agreement is ticked, the delete button only shows this toast.
        assertEquals("请先已阅读并同意《注销删除协议》", ShadowToast.getTextOfLatestToast())
        Ui.clickBefore(activity, "已阅读并同意")
        Ui.click(activity, "注销账号")
        Ui.click(activity, "确定注销", 2000)
        assertFalse(TestBackend.backend.users.containsKey(uid))
        assertNull(UserLoginInfo.getLocalUserInfo())
    }

    @Test
    fun J6_wechatLoginShowsOnlyWithAnAppIdAndIsRefusedWithoutWechat() {
        val activity = TestBackend.loginPage()
        Ui.expect(activity, "支付宝登录")
        assertFalse(Ui.shows(activity, "微信登录"))

        TestBackend.withWechatAppId {
            // The login page is rebuilt from a relaunch inside the block, so it is created while
            // the app id is set; the first page, built without one, has no such button.
            val again = TestBackend.loginPage(TestBackend.relaunch())
            Ui.click(again, "微信登录")
            Ui.click(again, "同意", 1500)
            // no WeChat app here, so the sign-in is refused with the code's message
            assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
            assertNull(UserLoginInfo.getLocalUserInfo())
        }
    }

    @Test
    fun J44_wechatCallbackPagesCloseWhenNoWechatAnswers() {
        // Each callback screen, opened with no incoming answer, finishes itself within the 100 ms
        // wait.
        assertTrue(Ui.launch(com.mimerio.adapp.wxapi.WXEntryActivity::class.java, waitMs = 100).isFinishing)
        assertTrue(Ui.launch(com.mimerio.adapp.wxapi.WXPayEntryActivity::class.java, waitMs = 100).isFinishing)
    }
}
