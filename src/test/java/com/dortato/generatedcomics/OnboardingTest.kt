/*
 * Walks through the first-run flows: the privacy dialog, the guide pages, the daily guide video
 * and the device activation report. There is no setUp; tests that need a user past onboarding call
 * TestBackend.onboarded themselves. The privacy tests use preferences at their defaults, where
 * isFirst reads as true.
 */
package com.dortato.generatedcomics

import com.dortato.common.util.SPUtils
import com.dortato.composecommon.navigation.ScreenController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import android.provider.Settings
import com.dortato.generatedcomics.util.AppActivateManager
import kotlinx.coroutines.runBlocking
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

        // Agreeing stores isFirst false and the privacy agreement, then shows the guide, whose
        // button is 下一步.
        Ui.click(activity, "同意", 1500)

        assertFalse(SPUtils.get(activity, "isFirst", true))
        assertTrue((activity.application as App).hasAgreedPrivacyPolicy(activity))
        assertTrue(Ui.shows(activity, "下一步"))
    }

    @Test
    fun J42_activationReportsTheDeviceIdThenIsNotRepeated() = runBlocking {
        // Reading backend starts the server, so the activation request has something to answer it.
        TestBackend.backend
        val app = RuntimeEnvironment.getApplication()
        // no vendor OAID service here, so the ANDROID_ID stands in
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val start = System.currentTimeMillis()
        AppActivateManager.activate(app)
        // the vendor queries are given up after OaidUtil's 3 s timeout
        assertTrue(System.currentTimeMillis() - start < 5_000)
        assertTrue(TestBackend.backend.activations.contains("user/hw/app/track/activate oaid=a1b2c3d4"))
        // The activation is recorded in preferences under KEY_APP_ACTIVATED.
        assertTrue(SPUtils.get(app, "KEY_APP_ACTIVATED", false))
    }

    @Test
    fun J2_guideLeadsHomeAndIsNotShownAgain() {
        TestBackend.onboarded()
        // onboarded turned the guide off, so it is switched back on here.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isShowGuide", true)
        val activity = Ui.main()
        Ui.click(activity, "下一步")
        Ui.click(activity, "下一步")
        Ui.expect(activity, "丰富风格 任你挑选")
        // After two 下一步 the last page's 立即体验 leads home and clears isShowGuide.
        Ui.click(activity, "立即体验", 1500)
        assertEquals("home", ScreenController.currentRoute)
        assertFalse(SPUtils.get(activity, "isShowGuide", true))
    }

    @Test
    fun J43_J3_homeKeepsTheGuideVideoWhichOpensTheNextLaunchOnceADay() {
        TestBackend.onboarded()
        val activity = Ui.main()
        // Home caches the guide video under cacheUrl; the wait keeps the relaunch from starting
        // before it is stored.
        assertTrue(Ui.waitFor { SPUtils.getBean(activity, "cacheUrl") != null })
        // relaunch clicks through the video guide and must land on home.
        TestBackend.relaunch()
        assertEquals("home", ScreenController.currentRoute)
        Ui.closeAll()
        // seen today, so the next launch goes straight home
        Ui.main()
        assertEquals("home", ScreenController.currentRoute)
    }

    @Test
    fun declinePrivacyClosesTheApp() {
        val activity = Ui.launch(MainActivity::class.java, waitMs = 1000)
        // Declining finishes the activity and leaves isFirst at its default true.
        Ui.click(activity, "拒绝")
        assertTrue(activity.isFinishing)
        assertTrue(SPUtils.get(activity, "isFirst", true))
    }
}
