package com.dortato.generatedcomics

import com.dortato.common.util.SPUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Test
    fun J1_firstLaunchAgreeToPrivacyOpensGuide() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.idle(1000)
        assertTrue(Ui.shows(activity, "温馨提示"))
        assertTrue(Ui.shows(activity, "《隐私政策》"))

        Ui.click(activity, "同意", 1500)

        assertFalse(SPUtils.get(activity, "isFirst", true))
        assertTrue((activity.application as App).hasAgreedPrivacyPolicy(activity))
        assertTrue(Ui.shows(activity, "下一步"))
    }

    @Test
    fun declinePrivacyClosesTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Ui.idle(1000)
        Ui.click(activity, "拒绝")
        assertTrue(activity.isFinishing)
        assertTrue(SPUtils.get(activity, "isFirst", true))
    }
}
