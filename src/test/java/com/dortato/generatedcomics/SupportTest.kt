/*
 * Exercises the help and settings paths: customer service and the FAQ tabs, feedback,
 * unsubscribing, clearing the cache, the update check, about us and the texts linked from the
 * membership page. Robolectric does not start the next activity by itself. Where the app starts
 * one, the test takes the Intent from the shadow's nextStartedActivity and launches that activity
 * itself with the same Intent. Results are read from the latest toast, from views by id and from
 * the backend's feedback list.
 */
package com.dortato.generatedcomics

import android.view.View
import com.dortato.common.base.WebViewActivity
import com.dortato.generatedcomics.faq.CustomerServiceActivity
import com.dortato.generatedcomics.faq.FaqActivity
import com.dortato.generatedcomics.faq.ReportFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class SupportTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    @Test
    fun J34_contactServiceOpensFaqWithItsTabs() {
        val main = Ui.main()
        Ui.click(main, "我的")
        // Signed out, this first tap opens the login page; after signing in, the second tap starts
        // FaqActivity.
        Ui.click(main, "联系客服")
        TestBackend.login(main, "13800000020")
        Ui.click(main, "联系客服")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, intent.component?.className)

        val faq = Ui.launch(FaqActivity::class.java, intent, 500)
        // The pager adapter's count is the number of tabs.
        val titles = (faq.findViewById<View>(R.id.viewPager) as androidx.viewpager.widget.ViewPager).adapter!!.count
        assertEquals(3, titles)
        // afterSalesTab is 1 in the backend's config, so 退订 shows
        assertEquals(View.VISIBLE, faq.findViewById<View>(R.id.itemUnsubscribe).visibility)
    }

    @Test
    fun J36_feedbackNeedsTextAndContactThenReachesTheServer() {
        // The feedback screen is opened only after signing in through the login page.
        val main = TestBackend.loginPage()
        TestBackend.login(main, "13800000021")
        val activity = Ui.launch(ReportFeedbackActivity::class.java, waitMs = 300)
        // An empty form is stopped first by the description check.
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals(activity.getString(R.string.rf_toast_desc_empty), ShadowToast.getTextOfLatestToast())

        // With a description but no contact, the contact check stops the next submit.
        activity.findViewById<EditText>(R.id.etDesc).setText("视频生成失败")
        Ui.idle(600)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals(activity.getString(R.string.rf_toast_contact_empty), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etContact).setText("13800000021")
        // The count taken first lets the check hold whatever earlier tests sent.
        val before = TestBackend.backend.feedback.size
        Ui.idle(600)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        Ui.idle(1500)
        assertEquals(before + 1, TestBackend.backend.feedback.size)
        assertEquals("a", TestBackend.backend.feedback.last().get("type").asString)
        // A successful submit also closes the screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun J35_customerServiceSavesTheQrImage() {
        val activity = Ui.launch(CustomerServiceActivity::class.java, waitMs = 500)
        activity.findViewById<View>(R.id.btnSave).performClick()
        // The wait's result is ignored; the assertEquals that follows reports a failure.
        Ui.waitFor(3000) { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun J37_unsubscribeWithoutAnAgreementIsRefused() {
        TestBackend.signedIn("13800000022")
        val faq = Ui.launch(FaqActivity::class.java, waitMs = 1500)
        // This user has no auto-renew agreement, so the server refuses and the app shows 您未开通续费功能.
        faq.findViewById<View>(R.id.itemUnsubscribe).performClick()
        Ui.waitFor(3000) { ShadowToast.getTextOfLatestToast() == "您未开通续费功能" }
        assertEquals("您未开通续费功能", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun J38_J39_clearCacheAndCheckForUpdatesFromTheMeTab() {
        val main = Ui.main()
        Ui.click(main, "我的")
        Ui.click(main, "清除缓存")
        // Clearing the cache shows its toast at once.
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast())
        // the page's loading overlay stands while the check runs, and goes with its answer
        Ui.click(main, "检查更新", 100)
        Ui.expect(main, "加载中")
        assertTrue(Ui.waitFor { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
        assertTrue(Ui.waitFor { !Ui.shows(main, "加载中") })
    }

    @Test
    fun J40_aboutUsOpensTheUserAgreementPage() {
        val main = Ui.main()
        Ui.click(main, "我的")
        Ui.click(main, "关于我们")
        val intent = shadowOf(main).nextStartedActivity
        // About us starts WebViewActivity with a URL that names userAgreement.
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getStringExtra("extra_url")!!.contains("userAgreement"))
        val page = Ui.launch(WebViewActivity::class.java, intent, 500)
        // The page loads exactly the URL it was given into its WebView.
        assertEquals(intent.getStringExtra("extra_url"), shadowOf(page.findViewById<android.webkit.WebView>(com.dortato.common.R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun J41_consumerRightsTextOpensFromTheVipPage() {
        val main = TestBackend.signedIn("13800000023")
        Ui.click(main, "***", 1500)
        // clickLink taps the linked part of a longer text, which opens a dialog closed by 知道了.
        Ui.clickLink(main, "《消费者权益保护法》")
        Ui.expect(main, "知道了")
        Ui.click(main, "知道了")
        assertTrue(Ui.waitFor { !Ui.shows(main, "知道了") })
        // the points rule is a page that ships with the app
        Ui.clickLink(main, "「点数消耗规则」")
        val url = shadowOf(main).nextStartedActivity.getStringExtra("extra_url")!!
        // Strips the asset prefix to open the same file through AssetManager and checks that it
        // holds the rule's title.
        assertTrue(main.assets.open(url.removePrefix("file:///android_asset/")).reader().readText().contains("点数消耗规则"))
    }
}
