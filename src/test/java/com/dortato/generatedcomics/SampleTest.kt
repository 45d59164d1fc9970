/*
 * Launches the sample host activity, opens the first entry's detail, returns with 回到列表 and checks
 * that the list is shown again.
 */
package com.dortato.generatedcomics

import com.dortato.composecommon.sample.SampleHostActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The library's sample: its own activity, a list and a detail screen. */
@RunWith(RobolectricTestRunner::class)
class SampleTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Test
    fun sampleListOpensADetailAndGoesBack() {
        val activity = Ui.launch(SampleHostActivity::class.java)
        Ui.click(activity, "条目 1", 1500)
        Ui.expect(activity, "详情内容，id = 1")
        Ui.click(activity, "回到列表")
        // The wait lets the detail screen go before the list entry is expected again.
        assertTrue(Ui.waitFor { !Ui.shows(activity, "详情内容，id = 1") })
        Ui.expect(activity, "条目 1")
    }
}
