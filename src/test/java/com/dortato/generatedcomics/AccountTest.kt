package com.dortato.generatedcomics

import com.dortato.generatedcomics.data.UserLoginInfo
import org.junit.Assert.assertEquals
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
        val activity = Ui.main()
        Ui.click(activity, "我的")
        Ui.click(activity, "我的作品")
        assertTrue(Ui.shows(activity, "手机验证码登录"))

        TestBackend.login(activity, "13800000001")

        val user = UserLoginInfo.getLocalUserInfo()
        assertEquals("用户0001", user?.username)
        assertTrue(Ui.shows(activity, "用户0001"))
    }

    @Test
    fun smsLoginWithWrongCodeStaysLoggedOut() {
        val activity = Ui.main()
        Ui.click(activity, "我的")
        Ui.click(activity, "我的作品")
        Ui.type(activity, "请输入手机号", "13800000002")
        Ui.click(activity, "获取验证码", 1000)
        Ui.type(activity, "请输入短信验证码", "000000".takeIf { it != TestBackend.backend.smsCodes["13800000002"] } ?: "111111")
        Ui.click(activity, "登录")
        Ui.click(activity, "同意", 2000)
        assertNull(UserLoginInfo.getLocalUserInfo())
        assertTrue(Ui.shows(activity, "手机验证码登录"))
    }
}
