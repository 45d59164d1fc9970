/*
 * Robolectric tests of the create flows. Each test opens a screen through the Ui helpers, fills in
 * the prompt, answers a picture picker when one is needed, and then checks the task or collection
 * that TestBackend recorded. tasksOf finds a user's tasks by matching the userId of the user
 * behind the phone number. Users come as a guest from Ui.main, a signed-in non-member from
 * signedIn, or a member from member.
 */
package com.dortato.generatedcomics

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dortato.composecommon.navigation.ScreenController
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class CreateTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    /** Answers the content picker that the last tap opened with one picture. */
    private fun pickPicture(activity: MainActivity, name: String) {
        // A content URI that the shadow resolver answers with three bytes, so the app can read the
        // file it is handed.
        val uri = Uri.parse("content://com.mimerio.adapp.test/$name")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // The picker is the last activity started for a result. The reply returns RESULT_OK with
        // the URI as data, and 500 ms of idling lets the app handle it.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        Ui.idle(500)
    }

    /** The create tab's multi-parameter comic, its prompt filled in. */
    private fun openComicWithPrompt(activity: MainActivity, prompt: String) {
        Ui.click(activity, "创作")
        // nth picks among several "开始创作" buttons; index 1 opens the multi-parameter comic, and
        // index 0 is used below for a new collection.
        Ui.click(activity, "开始创作", nth = 1)
        Ui.type(activity, "描述你想要的画面", prompt)
    }

    private fun tasksOf(phone: String) =
        TestBackend.backend.tasks.values.filter { it.get("userId").asString == TestBackend.user(phone).get("userId").asString }

    @Test
    fun J15_createCardsOpenTheirScreens() {
        val activity = Ui.main()
        Ui.click(activity, "创作")
        Ui.click(activity, "开始创作", nth = 1)
        Ui.expect(activity, "参考素材")
        // Returns to the create tab so that the next card can be opened from there.
        ScreenController.back()
        Ui.idle(1000)
        Ui.click(activity, "开始创作", nth = 2)
        Ui.expect(activity, "上传图片")
        assertTrue(Ui.shows(activity, "多帧生视频"))
    }

    @Test
    fun J16_J20_comicFromPromptAndPictureAndItsResult() {
        val activity = TestBackend.signedIn("13800000030")
        Ui.click(activity, "创作")
        Ui.click(activity, "开始创作", nth = 1)
        Ui.click(activity, "立即生成")
        // With an empty prompt, the tap stops at this toast and creates no task.
        assertEquals("请输入创意描述", ShadowToast.getTextOfLatestToast())
        Ui.type(activity, "描述你想要的画面", "主角在会议室逆袭")
        Ui.click(activity, "添加图片")
        Ui.click(activity, "上传素材")
        pickPicture(activity, "hero.png")
        Ui.click(activity, "立即生成", 2000)

        // single also proves that exactly one task was made.
        val task = tasksOf("13800000030").single()
        assertEquals("主角在会议室逆袭", task.get("text").asString)
        assertEquals("多参漫剧", task.get("tableName").asString)
        // The picked picture was uploaded first, so the task holds a URL under TestBackend's
        // /files/ path.
        assertTrue(task.getAsJsonArray("imageFiles")[0].asString.startsWith("http://localhost:18080/files/"))
        // a non-member spends one of the free uses
        assertEquals(2, TestBackend.user("13800000030").get("freeNumber").asInt)
        // the result screen polls the task until the stand-in marks it done
        Ui.expect(activity, "创作生成")
        // Waits until the "生成中" label is gone; by then the task must be at status 1.
        assertTrue(Ui.waitFor { !Ui.shows(activity, "生成中") })
        assertEquals(1, task.get("status").asInt)
    }

    @Test
    fun J17_makeTheSameOpensMultiFrameWithTheTemplatePictures() {
        val activity = TestBackend.member("13800000031")
        Ui.click(activity, "首页")
        Ui.click(activity, "职场逆袭", 1500)
        Ui.click(activity, "做同款", 1500)
        // "2/9" shows that both template pictures were carried over; the task below has type 61
        // and the same two image files.
        Ui.expect(activity, "图片 2/9")
        Ui.type(activity, "职场逆袭的故事简介", "一只猫在跳舞")
        Ui.click(activity, "立即生成", 2000)

        val task = tasksOf("13800000031").single()
        assertEquals(61, task.get("type").asInt)
        assertEquals("职场逆袭", task.get("tableName").asString)
        assertEquals(2, task.getAsJsonArray("imageFiles").size())
        Ui.expect(activity, "创作生成")
    }

    @Test
    fun choosingNoMusicStaysNoMusicWhenATrackHasNoId() {
        // Appends a track without an id to one music category of the catalog; the finally block
        // removes it so other tests see the catalog unchanged.
        val music = TestBackend.backend.catalog.getAsJsonObject("resources").getAsJsonArray("2059955887754772481")
        music.add(JsonObject().apply { addProperty("title", "无名曲"); addProperty("categoryId", "2059955887754772481") })
        try {
            val activity = Ui.main()
            Ui.click(activity, "职场逆袭", 1500)
            Ui.click(activity, "做同款", 1500)
            Ui.click(activity, "视频音乐:")
            Ui.click(activity, "无音乐")
            Ui.click(activity, "确定")
            // After no music is chosen, the id-less track's title must not show.
            assertFalse(Ui.shows(activity, "无名曲"))
        } finally {
            music.remove(music.size() - 1)
        }
    }

    @Test
    fun J18_polishStreamsTextBackIntoThePrompt() {
        val activity = TestBackend.signedIn("13800000032")
        openComicWithPrompt(activity, "少年在雨夜追逐列车")
        Ui.click(activity, "AI润色")
        // Taps the second "AI润色" match and allows 2000 ms for the text to come back.
        Ui.click(activity, "AI润色", 2000, nth = 1)
        Ui.click(activity, "确认使用")
        // the stand-in's answer is the text closed with a full stop
        Ui.expect(activity, "少年在雨夜追逐列车。")
    }

    @Test
    fun generateSendsAGuestToLoginAndANonMemberWithoutFreeFrameVideosToOpenVip() {
        val guest = Ui.main()
        openComicWithPrompt(guest, "雨夜")
        Ui.click(guest, "立即生成", 1500)
        // A guest's generate tap lands on the login page, recognised here by its code button.
        Ui.expect(guest, "获取验证码")

        // the free config leaves frame videos to members
        val activity = TestBackend.loginPage(TestBackend.relaunch())
        TestBackend.login(activity, "13800000035")
        Ui.click(activity, "首页")
        Ui.click(activity, "职场逆袭", 1500)
        Ui.click(activity, "做同款", 1500)
        Ui.type(activity, "职场逆袭的故事简介", "一只猫在跳舞")
        Ui.click(activity, "立即生成", 1500)
        // With no free frame video, a non-member is sent to the VIP offer and no task is created.
        Ui.expect(activity, "新人专享")
        assertTrue(tasksOf("13800000035").isEmpty())
    }

    @Test
    fun aTaskThatFailsOnTheServerEndsItsResultScreenInFailure() {
        val activity = TestBackend.signedIn("13800000036")
        openComicWithPrompt(activity, "没有素材的一幕")
        Ui.click(activity, "立即生成", 2000)
        // A prompt with no material makes the server fail the task, and the result screen ends at
        // "生成失败".
        Ui.expect(activity, "生成失败")
        assertEquals(-1, tasksOf("13800000036").single().get("status").asInt)
    }

    @Test
    fun J19_newCollectionIsCreatedForAMember() {
        val activity = TestBackend.member("13800000033")
        Ui.click(activity, "创作")
        // Index 0 is the new-collection card, opened here by a member.
        Ui.click(activity, "开始创作", nth = 0)
        Ui.type(activity, "请输入合集名称", "校园日记")
        Ui.type(activity, "请输入故事大纲", "高中三年的点滴")
        Ui.click(activity, "选择图片")
        pickPicture(activity, "cover.png")
        Ui.click(activity, "立即创建", 2000)
        // The collection is found by its title; single also fails if two collections share that
        // title.
        val collection = TestBackend.backend.collections.values.single { it.get("title").asString == "校园日记" }
        assertEquals("高中三年的点滴", collection.get("description").asString)
        // The form is gone once the collection is created.
        assertFalse(Ui.shows(activity, "请输入合集名称"))
    }
}
