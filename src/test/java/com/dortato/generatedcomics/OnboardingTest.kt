package com.dortato.generatedcomics

import com.dortato.common.util.SPUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Test
    fun J1_firstLaunchAgreeToPrivacyOpensGuide() {
        val activity = Ui.launch(MainActivity::class.java, waitMs = 1000)
        assertTrue(Ui.shows(activity, "温馨提示"))
        assertTrue(Ui.shows(activity, "《隐私政策》"))

        Ui.click(activity, "同意", 1500)

        assertFalse(SPUtils.get(activity, "isFirst", true))
        assertTrue((activity.application as App).hasAgreedPrivacyPolicy(activity))
        assertTrue(Ui.shows(activity, "下一步"))
    }

    @Test
    fun declinePrivacyClosesTheApp() {
        val activity = Ui.launch(MainActivity::class.java, waitMs = 1000)
        Ui.click(activity, "拒绝")
        assertTrue(activity.isFinishing)
        assertTrue(SPUtils.get(activity, "isFirst", true))
    }
}
