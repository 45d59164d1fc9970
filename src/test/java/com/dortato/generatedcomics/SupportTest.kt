package com.dortato.generatedcomics

import android.view.View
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
        Ui.click(main, "联系客服")
        TestBackend.login(main, "13800000020")
        Ui.click(main, "联系客服")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, intent.component?.className)

        val faq = Ui.launch(FaqActivity::class.java, intent, 500)
        val titles = (faq.findViewById<View>(R.id.viewPager) as androidx.viewpager.widget.ViewPager).adapter!!.count
        assertEquals(3, titles)
        // afterSalesTab is 1 in the backend's config, so 退订 shows
        assertEquals(View.VISIBLE, faq.findViewById<View>(R.id.itemUnsubscribe).visibility)
    }

    @Test
    fun J36_feedbackNeedsTextAndContactThenReachesTheServer() {
        val main = Ui.main()
        Ui.click(main, "我的")
        Ui.click(main, "我的作品")
        TestBackend.login(main, "13800000021")
        val activity = Ui.launch(ReportFeedbackActivity::class.java, waitMs = 300)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals(activity.getString(R.string.rf_toast_desc_empty), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etDesc).setText("视频生成失败")
        Ui.idle(600)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        assertEquals(activity.getString(R.string.rf_toast_contact_empty), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.etContact).setText("13800000021")
        val before = TestBackend.backend.feedback.size
        Ui.idle(600)
        activity.findViewById<TextView>(R.id.btnSubmit).performClick()
        Ui.idle(1500)
        assertEquals(before + 1, TestBackend.backend.feedback.size)
        assertEquals("a", TestBackend.backend.feedback.last().get("type").asString)
        assertTrue(activity.isFinishing)
    }
}
