/*
 * Checks that SpannableUtil.changePartTextClick puts the given ClickableSpan on each target found
 * in the text and adds nothing for a target that is absent.
 */
package com.dortato.generatedcomics

import android.text.SpannedString
import android.text.style.ClickableSpan
import android.view.View
import com.dortato.common.util.SpannableUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** SpannableUtil's clickable parts of a text. */
@RunWith(RobolectricTestRunner::class)
class SpannableUtilTest {

    @Test
    fun styledTextGetsEveryFoundTargetClickableAndSkipsAMissingOne() {
        val context = RuntimeEnvironment.getApplication()
        var clicks = 0
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clicks++
            }
        }
        val text = SpannableUtil.changePartTextClick(context, android.R.color.black, span,
            SpannedString("同意《用户协议》和《隐私政策》"), "《用户协议》", "《没有》", "《隐私政策》")
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // 《用户协议》 starts after 同意 at index 2, and 《隐私政策》 at index 9 (2 + 6 characters + 和). 《没有》
        // gets no span.
        assertEquals(listOf(2, 9), spans.map { text.getSpanStart(it) }.sorted())
        spans.forEach { it.onClick(View(context)) }
        // Clicking each found span reaches the given onClick, so two targets give two clicks.
        assertEquals(2, clicks)
    }
}
