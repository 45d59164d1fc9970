package com.dortato.generatedcomics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    private fun home(): MainActivity {
        val activity = Ui.main()
        return activity
    }

    @Test
    fun J10_homeFeedShowsCarouselAndSections() {
        val activity = home()
        // the sections come after the category tree, one request later; a card shows the part
        // of its title before '#'
        assertTrue(Ui.waitFor { Ui.texts(activity).contains("职场逆袭") })
        // the carousel turns by itself, so either of its two items may be in front
        assertTrue(Ui.shows(activity, "《都市奇缘》") || Ui.shows(activity, "《仙侠传说》"))
        assertTrue(Ui.shows(activity, "去看看"))
        assertTrue(Ui.shows(activity, "热门模板"))
    }

    @Test
    fun J14_likeATemplateAfterLogin() {
        val activity = home()
        Ui.click(activity, "校园初恋", 1500)
        Ui.click(activity, "点赞", 1500)
        TestBackend.login(activity, "13800000010")
        Ui.click(activity, "点赞", 1500)
        val uid = TestBackend.backend.users.values.first { it.get("username").asString == "用户0010" }.get("userId").asString
        assertEquals(setOf("4101"), TestBackend.backend.likes[uid])
    }
}
