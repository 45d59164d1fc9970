/*
 * Loads two lists through ApiModel and exposes each as a read-only StateFlow that starts empty.
 * init starts both loads, so collectors see empty lists until each load assigns its value. Cards
 * come from one getResource call. Sections come from getResourceList: the children of one matching
 * entry are fetched concurrently and each is turned into a HomeSection.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.fragment.HomeSection
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HotViewModel : BaseViewModel() {
    private val _cards = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val cards: StateFlow<List<ResourceData.DataResult>> = _cards.asStateFlow()

    // 首页动态模块，由接口驱动
    private val _sections = MutableStateFlow<List<HomeSection>>(emptyList())
    val sections: StateFlow<List<HomeSection>> = _sections.asStateFlow()

    init {
        loadCards()
        loadSections()
    }

    private fun loadCards() {
        launch {
            val response =
                ApiModel.getInstance().getResource("2081567141557768194")
            // On failure the message is toasted and cards keeps its current value.
            if (response.isSuccess()) {
                _cards.value = response.data?.data ?: emptyList()
            } else {
                toast(response.message)
            }
        }
    }

    /**
     * 首页动态模块：
     * ① 调 getResourceList()，只找 categoryId == "2081572560313323522" 那一条的 children；
     * ② 跳过 categoryId 为空串 / 不存在的项；
     * ③ 并发对 children 逐个调 getResource(categoryId)，总样式名取排序后首项 title 中 # 之后的部分。
     */
    private fun loadSections() {
        launch {
            val listResp = ApiModel.getInstance().getResourceList()
            // Every early return leaves sections unchanged, and nothing is toasted.
            if (!listResp.isSuccess()) return@launch
            val top = listResp.data?.data
                ?.firstOrNull { it.categoryId == "2081572560313323522" }
            val children = top?.children.orEmpty()
                .filter { !it.categoryId.isNullOrEmpty() }
            if (children.isEmpty()) return@launch

            // coroutineScope waits for all requests, and awaitAll keeps the children order. If one
            // request throws, the other requests are cancelled.
            val fetched = coroutineScope {
                children.map { child ->
                    async(Dispatchers.IO) {
                        child to ApiModel.getInstance().getResource(child.categoryId)
                    }
                }.awaitAll()
            }

            // Children whose request failed or returned no items are dropped.
            _sections.value = fetched.mapNotNull { (child, resp) ->
                if (!resp.isSuccess()) return@mapNotNull null
                val list = resp.data?.data?.sortedBy { it.sortOrder } ?: emptyList()
                if (list.isEmpty()) return@mapNotNull null
                // name is the second #-separated segment of the title of the item with the
                // smallest sortOrder: "Hot#Grid" gives "Grid", "Hot" gives "", and "a#b#c" gives
                // "b".
                HomeSection(
                    id = child.categoryId ?: "",
                    title = child.title ?: "",
                    name = list[0].title.split("#").getOrElse(1) { "" },
                    items = list
                )
            }
        }
    }
}
