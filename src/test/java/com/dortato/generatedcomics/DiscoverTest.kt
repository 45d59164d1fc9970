package com.dortato.generatedcomics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import com.dortato.composecommon.navigation.ScreenController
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
        // a section lists its cards by sortOrder, which the server's order doesn't follow
        val texts = Ui.texts(activity)
        assertTrue(texts.indexOf("职场逆袭") in 0 until texts.indexOf("校园初恋"))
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

    @Test
    fun J11_tutorialChipOpensAndClosesTheVideoDialog() {
        val activity = home()
        Ui.click(activity, "合集教程", 1500)
        Ui.expect(activity, "关闭")
        Ui.click(activity, "关闭")
        assertTrue(Ui.waitFor { !Ui.shows(activity, "关闭") })
    }

    @Test
    fun J12_J13_hotCardMakesTheSameAndItsSectionOpensAsAGrid() {
        val activity = home()
        Ui.click(activity, "爆款")
        Ui.click(activity, "做同款", 1500)
        Ui.expect(activity, "上传图片")
        ScreenController.back()
        Ui.idle(1000)
        Ui.click(activity, "爆款推荐", 1500)
        // the grid, titled with its section's name, comes first
        Ui.expect(activity, "返回")
        assertEquals("霸总日常", Ui.texts(activity).first())
        Ui.click(activity, "霸总日常", 1500)
        Ui.expect(activity, "点赞")
    }

    @Test
    fun J12_aSwipePastAQuarterOfTheWidthBringsTheNextHotCardOnTop() {
        val activity = home()
        Ui.click(activity, "爆款")
        // the card under the top one is composed first, so its title comes first and the top card's second
        fun cards() = Ui.texts(activity).filter { it == "古风穿越" || it == "末日求生" }
        assertTrue(Ui.waitFor { cards() == listOf("古风穿越", "末日求生") })
        // a short drag snaps back; one past 28% of the width sends the top card out
        Ui.swipe(activity, "古风穿越", -40f)
        assertEquals(listOf("古风穿越", "末日求生"), cards())
        Ui.swipe(activity, "古风穿越", -200f)
        assertEquals(listOf("末日求生", "古风穿越"), cards())
    }

    @Test
    fun J14_shareSendsANonMemberToOpenVip() {
        val activity = TestBackend.signedIn("13800000011")
        Ui.click(activity, "首页")
        Ui.click(activity, "校园初恋", 1500)
        Ui.click(activity, "分享", 1500)
        Ui.expect(activity, "立即开通")
    }
}
