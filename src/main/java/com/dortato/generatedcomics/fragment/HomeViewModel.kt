/*
 * Loads the home screen's data into three read-only state flows: carousel entries, template
 * sections and an on-demand tutorial video. The carousel and section loaders each fetch the whole
 * resource list and find their parent category. They then fetch every child category in parallel
 * on the IO dispatcher and wait for all of them before publishing. The carousel also fetches its
 * own top-level entries and attaches each child's items to them by matching titles. A free-count
 * request writes the result into the locally saved user info.
 */
package com.dortato.generatedcomics.fragment

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class HomeViewModel : BaseViewModel() {

    // 轮播图数据 (categoryId = 2081562926869450754)
    private val _carousel = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val carousel = _carousel.asStateFlow()

    // 模板分组 (categoryId = 2081572039963774977，分组说明取自首项标题 # 之后的部分)
    private val _sections = MutableStateFlow<List<HomeSection>>(emptyList())
    val sections = _sections.asStateFlow()

    // 新手教程视频 (categoryId = 2088175446572994562)
    private val _tutorialVideo = MutableStateFlow<ResourceData.DataResult?>(null)
    val tutorialVideo = _tutorialVideo.asStateFlow()

    /**
     * Starts every load when the view model is created, so collectors see empty lists until each
     * load publishes.
     */
    init {
        loadCarousel()
        loadSections()
        getDeviceFreeTimes()
    }

    private fun loadCarousel() {
        launch {
            val listResp = ApiModel.getInstance().getResourceList()
            if (!listResp.isSuccess) return@launch
            // Takes the first entry with a matching id; if there is none, children is empty and
            // the carousel flow keeps its empty value.
            val parent = listResp.data?.data?.find { it.categoryId == HOME_CAROUSEL_ID }
            val children = (parent?.children ?: emptyList())
                .filter { !it.categoryId.isNullOrEmpty() }
            if (children.isEmpty()) return@launch
            // coroutineScope waits for every async child, so each child's items are filled in
            // before the title matching below reads them.
            coroutineScope {
                children.map { child ->
                    async(Dispatchers.IO) {
                        val id = child.categoryId
                        if (id.isNullOrEmpty()) {
                            child.children = emptyList()
                        } else {
                            // A failed child request leaves that child with an empty list instead
                            // of ending the whole load.
                            child.children = ApiModel.getInstance().getResource(id)
                                .takeIf { it.isSuccess }?.data?.data ?: emptyList()
                        }
                        child
                    }
                }.awaitAll()
            }
            // 直接拉取顶层列表
            val home = ApiModel.getInstance().getResource(HOME_CAROUSEL_ID)
            if (!home.isSuccess) {
                toast(home.message)
                return@launch
            }
            val list = home.data?.data ?: emptyList<ResourceData.DataResult>()
            // 遍历一级列表，查找二级列表项目数据，并保存
            for (l in list) {
                // Matching is by title, so the first child with an equal title wins, and an entry
                // with no match gets an empty list.
                val c = children.find { it.title == l.title}
                l.children = c?.children?.sortedBy { it.sortOrder } ?: emptyList<ResourceData.DataResult>()
            }
            // Entries with sortOrder 3, 1, 2 are published in the order 1, 2, 3.
            _carousel.value = list.sortedBy { it.sortOrder }
        }
    }

    private fun loadSections() {
        launch {
            val carouselResp = ApiModel.getInstance().getResourceList()
            if (!carouselResp.isSuccess) return@launch
            val parent = carouselResp.data?.data?.find { it.categoryId == HOME_SECTIONS_ID }
            val children = (parent?.children ?: emptyList())
                .filter { !it.categoryId.isNullOrEmpty() }
            if (children.isEmpty()) return@launch
            coroutineScope {
                children.map { child ->
                    async(Dispatchers.IO) {
                        val result = ApiModel.getInstance().getResource(child.categoryId)
                        val items = result.takeIf { it.isSuccess }?.data?.data?.sortedBy { it.sortOrder } ?: emptyList()
                        // A child with no items returns null, and filterNotNull drops it, so there
                        // can be fewer sections than children.
                        if (items.isEmpty()) return@async null
                        HomeSection(
                            child.categoryId ?: "",
                            child.title ?: "",
                            items[0].title.split("#").getOrNull(1) ?: "",
                            items
                        )
                    }
                }.awaitAll().filterNotNull()
            }.let { _sections.value = it }
        }
    }

    fun getDeviceFreeTimes() {
        launch {
            val response = withContext(Dispatchers.IO) { ApiModel.getInstance().getDeviceFreeTimes() }
            // Missing or non-numeric data ends the call silently, while " 5 " trims and parses to
            // 5.
            val newFreeNumber = response.data?.trim()?.toIntOrNull() ?: return@launch
            // 同步更新本地用户信息中的赠送次数
            if (response.isSuccess) {
                // Does nothing when no local user info is stored; otherwise it saves the updated
                // copy back.
                UserLoginInfo.getLocalUserInfo()?.run {
                   freeNumber = newFreeNumber
                   UserLoginInfo.save(this)
                }
            }
        }
    }

    /**
    * 拉取"新手教程"视频（categoryId = 2088175446572994562）
    * 只取第一个教程
    */
    fun loadTutorial() {
        // Unlike the init loads, this one passes loading = true to the inherited launch.
        launch(loading = true) {
            val response = ApiModel.getInstance().getResource(HOME_TUTORIAL_ID)
            if (!response.isSuccess) {
                toast(response.message)
                return@launch
            }
            val list = response.data?.data ?: emptyList<ResourceData.DataResult>()
            if (list.isEmpty()) {
                toast("获取教程失败")
                return@launch
            }
            else _tutorialVideo.value = list[0]
        }
    }

    /** 清空已取得的教程视频 */
    fun consumeTutorial() {
        // Clearing the value lets a collector react once per fetch instead of on every new
        // subscription.
        _tutorialVideo.value = null
    }

    private companion object {
        // 轮播图分类 ID
        const val HOME_CAROUSEL_ID = "2081562926869450754"
        // 模板任务分组 ID
        const val HOME_SECTIONS_ID = "2081572039963774977"
        // 新手教程分类 ID
        const val HOME_TUTORIAL_ID = "2088175446572994562"
    }
}
