/*
 * Calls ApiModel directly, without any screen, against the TestBackend server on localhost:18080.
 * Before each test a new random phone number asks for a code and logs in with the code TestBackend
 * recorded. The session then goes to AuthManager, so later calls carry its token. Each test checks
 * what the server stores or returns for one group of calls.
 */
package com.dortato.generatedcomics

import com.dortato.common.network.AuthManager
import com.dortato.common.network.RetrofitManager
import com.dortato.generatedcomics.data.AssetManage
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ApiModel calls that no screen makes yet (asset library, images, stories), one group each. */
@RunWith(RobolectricTestRunner::class)
class ApiModelTest {
    private val api get() = ApiModel.getInstance()

    @Before
    fun signIn() = runBlocking {
        // Touched first so TestBackend is set up before the first request; the value itself is
        // discarded.
        TestBackend.backend
        // Seven fixed digits plus four random ones make an 11-digit number, e.g. 13900004821.
        val phone = "1390000" + (1000..9999).random()
        api.sendCode(phone)
        // getValue throws when no code was recorded, so a failed sendCode already fails the setup.
        val session = api.phoneLogin(phone, TestBackend.backend.smsCodes.getValue(phone)).data!!
        (RetrofitManager.getInstance().tokenProvider as AuthManager).onLoginSuccess(session)
    }

    private fun asset(name: String, url: String) = AssetManage().apply { this.name = name; imageUrl = url; materialCate = "role" }

    @Test
    fun assetLibraryAddsListsAndDeletes() = runBlocking {
        val url = "http://localhost:18080/media/4101.png"
        assertTrue(api.addScriptMaterial("4101", "role", url).isSuccess)
        assertTrue(api.hasAdd(url))
        // An unknown id is refused, and the list below shows that it added nothing: total is 1,
        // not 2.
        assertFalse(api.addScriptMaterial("no-such", "role", "http://x/y.png").isSuccess)

        val list = api.getScriptMaterialList("role", 1, 20)
        assertEquals(1, list.total)
        val added = list.data!!.single()
        assertEquals("校园初恋", added.name)
        assertEquals("校园初恋", api.getScriptMaterial(added.id).data!!.name)
        // Lists are split by category, so the role entry does not appear under scene.
        assertTrue(api.getScriptMaterialList("scene", 1, 20).data!!.isEmpty())

        api.deleteScriptMaterial(added.id)
        assertTrue(api.getScriptMaterialList("role", 1, 20).data!!.isEmpty())
    }

    @Test
    fun imageTaskFromAPromptTurnsDone() = runBlocking {
        val id = api.createImage("雪山下的小屋", "水彩", "1024", "9:16", "AI绘图", null).data!!
        val task = api.getImageTaskResult(id).data!!
        // The task is read right after creation and already reports status 1 with a URL.
        assertEquals(1, task.status)
        assertTrue(task.imageMessage.startsWith("http"))
        assertEquals("雪山下的小屋", task.text)
    }

    @Test
    fun storyPipelineMakesSectionsUpdatesThemAndMixes() = runBlocking {
        val roles = listOf(asset("小明", "http://localhost:18080/media/role.png"))
        val storyId = api.createStory("故事", "全文", "标题", "9:16", "BV001_streaming", "1.0", 0.5f, "动漫", "",
            listOf("第一幕", "第二幕"), roles, emptyList(), emptyList(), "").data!!
        val sections = api.getTaskList(storyId).data!!.data
        assertEquals(listOf("第一幕", "第二幕"), sections.map { it.text })
        // Each section's picture is the single role's picture. Status is compared as 1.0 here,
        // while the image task above compares it as the integer 1.
        assertTrue(sections.all { it.status == 1.0 && it.imageMessage == "http://localhost:18080/media/role.png" })

        // Updating replaces both sections with the one new section rather than adding to them.
        api.updateStorySection("故事", "全文", "标题", "9:16", "BV001_streaming", "1.0", 0.5f, "动漫", "",
            listOf("只有一幕"), roles, emptyList(), emptyList(), storyId)
        val again = api.getTaskList(storyId).data!!.data
        assertEquals(listOf("只有一幕"), again.map { it.text })

        api.deleteStory(again.single().id)
        assertTrue(api.getTaskList(storyId).data!!.data.isEmpty())
        // Even with every section deleted, making a new section and mixing still yields a result
        // with a URL.
        api.createStorySection(storyId)
        val mixId = api.mixStory(storyId).data!!
        assertTrue(api.getTaskResult(mixId).data!!.imageMessage.startsWith("http"))
    }

    @Test
    fun childrensBookTakesTheRolePictures() = runBlocking {
        val role = ResourceData.DataResult().apply { title = "小兔"; resourceUrl = "http://localhost:18080/media/rabbit.png" }
        val id = api.createChildrenBook("绘本", "小兔找妈妈", "小兔", "9:16", "BV001_streaming", "1.0", 0.3f, "童话", "",
            listOf("出发"), arrayListOf(role)).data!!
        assertEquals("http://localhost:18080/media/rabbit.png", api.getTaskResult(id).data!!.imageMessage)
    }

    @Test
    fun emotionVideoWithoutPicturesFails() = runBlocking {
        val id = api.createEmotionVideo("情感", "离别", "车站", "16:9", "BV001_streaming", "1.0", 0.3f, "写实", "").data!!
        val task = api.getTaskResult(id).data!!
        assertEquals(-1, task.status)
        // The 16:9 ratio is stored as the resolution "横屏", and with no pictures the task ends at
        // status -1.
        assertEquals("横屏", TestBackend.backend.tasks.getValue(id).get("resolution").asString)
    }
}
