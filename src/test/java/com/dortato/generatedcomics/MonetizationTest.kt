/*
 * Drives the membership and points purchase flows through the UI against the shared in-process
 * backend, then checks the server's order records, the latest toast and the locally stored user.
 * Each test starts from the onboarded state that setUp writes and ends with every screen closed.
 * Users and orders on the server are not cleared between tests, so each test signs in with its own
 * phone number and ordersOf keeps only that user's orders. Tests that change the shared catalog or
 * delays put them back in a finally block, directly or through TestBackend.withWechatAppId.
 */
package com.dortato.generatedcomics

import com.dortato.generatedcomics.data.FreeConfig
import com.dortato.generatedcomics.data.UserLoginInfo
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MonetizationTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    /**
     * Keeps the orders whose userId equals the server's user for phone. TestBackend.user throws if
     * no such user exists, so call this only after that phone has signed in.
     */
    private fun ordersOf(phone: String) =
        TestBackend.backend.orders.values.filter { it.get("userId").asString == TestBackend.user(phone).get("userId").asString }

    @Test
    fun J27_openVipCreatesAnUnpaidOrderAndTheUserStaysNonMember() {
        // The app reads the pay config on start, so signing in has to happen inside the block to
        // see the WeChat app id.
        TestBackend.withWechatAppId {
            val activity = TestBackend.signedIn("13800000060")
            // Opens the membership page, recognised by its 新人专享 text.
            Ui.click(activity, "***", 1500)
            Ui.expect(activity, "新人专享")
            // shown plans only, in their sort order; with a WeChat app id both ways to pay show
            val texts = Ui.texts(activity)
            assertFalse(texts.any { it.contains("内部套餐") })
            // indexOfFirst gives -1 for a missing text, so this fails if 年度会员 is absent, and it
            // also fails when 永久会员 is absent because the range 0 until -1 is empty.
            assertTrue(texts.indexOfFirst { it.contains("年度会员") } in 0 until texts.indexOfFirst { it.contains("永久会员") })
            assertTrue(texts.contains("支付宝") && texts.contains("微信"))
            Ui.click(activity, "立即开通")
            // Nothing picks a way to pay first, so this order goes the Alipay way, and the toast
            // below reports that Alipay is not configured.
            Ui.click(activity, "同意", 2000)
            // single() fails both when no order was made and when one agreement made more than
            // one.
            val order = ordersOf("13800000060").single()
            assertEquals("p1", order.get("planId").asString)
            assertEquals("UNPAID", order.get("orderStatus").asString)
            assertEquals("支付宝支付未配置", ShadowToast.getTextOfLatestToast())
            // The order was never paid, so the stored user is still not a member.
            assertFalse(UserLoginInfo.getLocalUserInfo()!!.isStatus)

            // Paying again after choosing 微信 adds a second UNPAID order instead of reusing the
            // first.
            Ui.click(activity, "微信")
            Ui.click(activity, "立即开通", 2000)
            assertEquals(listOf("UNPAID", "UNPAID"), ordersOf("13800000060").map { it.get("orderStatus").asString })
            assertEquals("微信支付未配置", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aNullWechatAppIdShowsNoWechatAndNoError() {
        // A JSON null app id, unlike the default string, must hide the WeChat option without
        // raising any toast.
        TestBackend.withWechatAppId(JsonNull.INSTANCE) {
            val activity = TestBackend.signedIn("13800000066")
            // Drops the toasts raised while signing in, so assertNull only sees what the
            // membership page shows.
            ShadowToast.reset()
            Ui.click(activity, "***", 1500)
            Ui.expect(activity, "新人专享")
            assertFalse(Ui.texts(activity).contains("微信"))
            assertNull(ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun J28_leavingOpenVipOffersTheAutoRenewPlanOnce() {
        val activity = TestBackend.signedIn("13800000065")
        Ui.click(activity, "***", 1500)
        Ui.expect(activity, "新人专享")
        // Going back from the membership page shows the 特价活动 offer instead of leaving at once.
        Ui.click(activity, "返回", 1500)
        Ui.expect(activity, "特价活动")
        // Closing the offer asks once more with 放弃优惠, and paying from that prompt still orders
        // plan p1.
        Ui.click(activity, "关闭")
        Ui.expect(activity, "放弃优惠")
        Ui.click(activity, "立即开通")
        Ui.click(activity, "同意", 2000)
        val order = ordersOf("13800000065").single()
        assertEquals("p1", order.get("planId").asString)
        assertEquals("UNPAID", order.get("orderStatus").asString)
    }

    @Test
    fun J29_memberTabSendsANonMemberToOpenVipOnStart() {
        TestBackend.signedIn("13800000061")
        // memberTab is set on the shared catalog before the relaunch because the app reads it on
        // start.
        val config = TestBackend.backend.catalog.getAsJsonObject("appConfig")
        config.addProperty("memberTab", 1)
        // as over a real network, the answer comes after home has settled (navigation during a
        // screen transition is dropped)
        TestBackend.backend.delays["app/config/tab"] = 1500
        try {
            // relaunch passes through the video guide, and the membership page's 立即开通 must then
            // appear without any click.
            Ui.expect(TestBackend.relaunch(), "立即开通")
        } finally {
            // Puts back memberTab 0 and the usual timing so that later tests start home as normal.
            config.addProperty("memberTab", 0)
            TestBackend.backend.delays.clear()
        }
    }

    @Test
    fun J30_memberBannerOpensTheRightsComparison() {
        val activity = TestBackend.member("13800000062")
        // The banner is found by its expiry text, which comes from the endTime 2027-01-17 00:00:00
        // that member sets on the server.
        Ui.clickBefore(activity, "有效期至:2027.01.17", 1500)
        Ui.expect(activity, "会员权益对比")
    }

    @Test
    fun J31_J32_pointsPackageOrderStaysUnpaidAndTheRecordListsSpending() {
        val activity = TestBackend.member("13800000063")
        val uid = TestBackend.user("13800000063").get("userId").asString
        // Stores one spending record for this user on the server before the record screen is
        // opened.
        TestBackend.backend.records[uid] = listOf(JsonObject().apply {
            addProperty("numType", 2); addProperty("num", "15"); addProperty("tableName", "多参漫剧"); addProperty("createdAt", "2026-12-01 10:00:00")
        })
        Ui.click(activity, "点数中心", 1500)
        Ui.expect(activity, "我的点数")
        // 120 is the balance that member put on the server.
        assertTrue(Ui.shows(activity, "120"))
        Ui.click(activity, "¥ 10")
        Ui.click(activity, "确认支付", 2000)
        val order = ordersOf("13800000063").single()
        assertEquals("r1", order.get("planId").asString)
        // The order is unpaid, so the stored balance is still the 120 it was before.
        assertEquals("120", UserLoginInfo.getLocalUserInfo()!!.balance)

        Ui.click(activity, "消费记录", 1500)
        Ui.expect(activity, "多参漫剧")
    }

    @Test
    fun J33_freeUsesComeFromTheDeviceAndTheFreeConfig() {
        // Sign-in loads the free config: parameter videos are free and frame videos are not.
        TestBackend.signedIn("13800000064")
        assertTrue(FreeConfig.paramVideoFree)
        assertFalse(FreeConfig.frameVideoFree)
        // Sets every device's free count on the server to 1, then relaunches so the app reads it
        // again.
        TestBackend.backend.deviceFree.replaceAll { _, _ -> 1 }
        val again = TestBackend.relaunch()
        Ui.click(again, "我的")
        Ui.expect(again, "剩余体验次数:1次")
    }
}
