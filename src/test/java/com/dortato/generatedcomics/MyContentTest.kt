/*
 * Covers the signed-in user's works and collections. generate and collection create server tasks
 * straight through ApiModel, as the create screen would, and block on the suspend calls with
 * runBlocking. The tests then check how 我的作品 and 我的合集 list, open, page through and delete those
 * tasks, and they read the backend's task map to confirm deletions and new scenes. Both helpers
 * return the id the server gives and throw on data!! when the answer holds none.
 */
package com.dortato.generatedcomics

import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyContentTest {

    @After
    fun tearDown() = Ui.closeAll()

    @Before
    fun setUp() = TestBackend.onboarded()

    /** A multi-parameter comic task of the signed-in user, made as the create screen makes it. */
    private fun generate(prompt: String, images: List<String>, collectionId: String? = null, scene: String? = null): String =
        runBlocking {
            // Fixed duration, resolution, ratio and tableName, with empty video and audio lists;
            // only the prompt and images change between calls.
            val map = hashMapOf<String, Any?>("duration" to "10", "resolution" to "480P", "ratio" to "9:16", "prompt" to prompt,
                "tableName" to "多参漫剧", "imageFiles" to images, "videoFiles" to listOf<String>(), "audioFiles" to listOf<String>())
            // Only with a collection id does the task join that collection as a scene: uscId names
            // the collection and title holds the scene's name, as scenes() reads them back.
            if (collectionId != null) map += mapOf("uscId" to collectionId, "title" to scene)
            ApiModel.getInstance().multiParamVideo(map).data!!
        }

    private fun collection(title: String): String = runBlocking {
        // The text and description are both 大纲; the result is the id of the new collection.
        ApiModel.getInstance().createResourceCollection(hashMapOf("title" to title, "text" to "大纲", "description" to "大纲")).data!!
    }

    /**
     * The picture is served by the same backend on port 18080. A task with it finishes, and a task
     * with no images fails.
     */
    private val picture = "http://localhost:18080/media/4101.png"

    @Test
    fun J22_myWorksListsFinishedAndFailedWorksAndDeletesTheSelected() {
        val activity = TestBackend.signedIn("13800000040")
        val done = generate("海边日落", listOf(picture))
        // With no images the server fails the task and gives 没有可用的素材 as the reason.
        val failed = generate("没有图片", listOf())
        Ui.click(activity, "我的作品")
        Ui.expect(activity, "制作完成")
        // a failed work shows the reason that the server gave
        assertTrue(Ui.shows(activity, "没有可用的素材"))

        // In management mode a tap selects a work; only the finished work is selected, so only it
        // is deleted on the server.
        Ui.click(activity, "管理")
        Ui.click(activity, "制作完成")
        Ui.click(activity, "删除")
        Ui.click(activity, "确定", 1500)
        assertFalse(TestBackend.backend.tasks.containsKey(done))
        assertTrue(TestBackend.backend.tasks.containsKey(failed))
    }

    @Test
    fun myWorksAsksForTheNextPageAtTheEndOfTheListUntilItHoldsTheServerTotal() {
        val activity = TestBackend.member("13800000044")
        // Twenty-one works is one more than a page holds.
        repeat(21) { generate("作品$it", listOf(picture)) }
        Ui.click(activity, "我的作品", 1500)
        fun works() = Ui.texts(activity).count { it == "制作完成" || it == "生成中" }
        // a page holds 20 works; the 21st comes only once the list is scrolled to its end
        Ui.waitFor { works() == 20 }
        Ui.idle(1000)
        assertEquals(20, works())
        // A very large scroll distance is enough to reach the end of the list.
        Ui.scroll(activity, 100000f)
        assertTrue(Ui.waitFor { works() == 21 })
    }

    @Test
    fun J23_aFinishedWorkOpensItsDetailAndMakesTheSame() {
        val activity = TestBackend.signedIn("13800000041")
        generate("海边日落", listOf(picture))
        Ui.click(activity, "我的作品")
        Ui.click(activity, "制作完成", 1500)
        // 创意描述词 marks the detail page, which also shows the work's prompt.
        Ui.expect(activity, "创意描述词")
        assertTrue(Ui.shows(activity, "海边日落"))
        // 制作同款 leads to the create screen, recognised by 参考素材.
        Ui.click(activity, "制作同款", 1500)
        Ui.expect(activity, "参考素材")
    }

    @Test
    fun aMembersShareOfAFinishedWorkEndsWithTheNoWechatAnswerAndThePageStays() {
        TestBackend.withWechatAppId {
            val activity = TestBackend.member("13800000045")
            generate("海边日落", listOf(picture))
            Ui.click(activity, "我的作品")
            Ui.click(activity, "制作完成", 1500)
            Ui.click(activity, "分享好友", 1500)
            // With an app id set the share goes the WeChat way. Robolectric has no WeChat
            // installed, so the share ends with this toast and the detail page stays.
            assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
            assertTrue(Ui.shows(activity, "创意描述词"))
        }
    }

    @Test
    fun J24_J25_J21_collectionsListTheirScenesWhichCanBeAddedAndDeleted() {
        val activity = TestBackend.signedIn("13800000042")
        val id = collection("夏日合集")
        generate("第一场", listOf(picture), id, "海滩")
        Ui.click(activity, "我的合集")
        Ui.click(activity, "夏日合集", 1500)
        Ui.expect(activity, "海滩")

        // a new scene is made in the collection
        Ui.click(activity, "添加场景", 1500)
        Ui.type(activity, "请输入场景名称", "山顶")
        Ui.type(activity, "描述你想要的画面", "登山")
        Ui.click(activity, "立即生成", 2000)
        // Tasks outside a collection have no uscId or a JSON null one; takeIf turns the null into
        // a null compare instead of calling asString on it.
        fun scenes() = TestBackend.backend.tasks.values.filter { it.get("uscId")?.takeIf { !it.isJsonNull }?.asString == id }
        // Compares as a set, because the order of tasks in the map is not relied on.
        assertEquals(setOf("海滩", "山顶"), scenes().map { it.get("title").asString }.toSet())

        Ui.click(activity, "返回", 1500)
        Ui.expect(activity, "山顶")
        Ui.click(activity, "删除", 1000)
        Ui.click(activity, "确定", 1500)
        // One of the two scenes is deleted, so one remains.
        assertEquals(1, scenes().size)
    }

    @Test
    fun J26_playingAScenePagesThroughTheCollectionAndDeletesOwnScenes() {
        val activity = TestBackend.signedIn("13800000043")
        val id = collection("冬日合集")
        // Keeps the first scene's id to check its deletion at the end.
        val scene = generate("雪景", listOf(picture), id, "雪山")
        generate("雪景二", listOf(picture), id, "冰湖")
        Ui.click(activity, "我的合集")
        Ui.click(activity, "冬日合集", 1500)
        Ui.click(activity, "雪山", 1500)
        // The player counts both scenes of the collection.
        Ui.expect(activity, "共2个场景")
        // The delete button on the playing scene removes its task from the server.
        Ui.click(activity, "删除", 1500)
        assertFalse(TestBackend.backend.tasks.containsKey(scene))
    }
}
