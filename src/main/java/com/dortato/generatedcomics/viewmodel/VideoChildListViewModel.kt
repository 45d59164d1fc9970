/*
 * Holds a collection's child list for the UI and keeps it current while any child is still
 * generating. initFrom seeds the list from an already-loaded parent, and loadChildren fetches it
 * from the API. After a fetch, maybeStartPolling refetches every 30 seconds until no child reports
 * generating. collectionId is shared by both paths, and the polling flag lets only one loop run at
 * a time. Deletions go through request and change state only in its success callback.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.common.network.BaseResponse
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.isGenerating
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * 分镜图集子列表 ViewModel
 *
 * 职责：
 *  - 用传入的父 resourceCollection（子图列表）初始化
 *  - 请求子列表后若有 GENERATING 条目，触发轮询
 *  - 单条删除 / 整组删除
 */
class VideoChildListViewModel : BaseViewModel() {

    private val _children = MutableStateFlow<List<ResourceData.DataResult>>(emptyList())
    val children: StateFlow<List<ResourceData.DataResult>> = _children.asStateFlow()

    /** 首次加载标志 */
    private val _loaded = MutableStateFlow(false)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    private var polling = false
    private var collectionId: String = ""

    /**
     * 用传入的 resourceCollection 直接初始化。
     */
    fun initFrom(data: ResourceData.DataResult) {
        collectionId = data.id ?: ""
        // Seeds only when empty, so calling this again does not overwrite a list already fetched
        // or trimmed by deletes.
        if (_children.value.isEmpty()) {
            _children.value = data.children ?: emptyList()
        }
        // A null or empty child list leaves loaded false, so the first-load state lasts until
        // loadChildren finishes.
        if (!data.children.isNullOrEmpty()) {
            _loaded.value = true
        }
    }

    /**
     * 主动请求子列表。
     */
    fun loadChildren(id: String) {
        if (id.isBlank()) return
        collectionId = id
        launch {
            val resp: BaseResponse<List<ResourceData.DataResult>> = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getResourceCollectionChildList(id = id)
            }
            if (resp.isSuccess) {
                _children.value = resp.data.orEmpty()
            }
            // Set even when the request fails, so the UI leaves its first-load state while the
            // list keeps its previous value.
            _loaded.value = true
            maybeStartPolling()
        }
    }

    private fun maybeStartPolling() {
        // Returns while a loop is already running, so repeated loads never start a second poller.
        if (polling || collectionId.isBlank()) return
        if (_children.value.isEmpty()) return
        if (_children.value.any { it.isGenerating() }) {
            polling = true
            launch {
                try {
                    // Rechecked after each refetch; a failed response leaves the list unchanged,
                    // so the loop tries again 30 seconds later.
                    while (_children.value.isNotEmpty() &&
                        _children.value.any { it.isGenerating() }) {
                        delay(30_000)
                        val resp: BaseResponse<List<ResourceData.DataResult>> =
                            withContext(Dispatchers.IO) {
                                ApiModel.getInstance()
                                    .getResourceCollectionChildList(id = collectionId)
                            }
                        if (resp.isSuccess) {
                            _children.value = resp.data.orEmpty()
                        }
                    }
                } finally {
                    // Clearing the flag in finally lets a later load start polling again after the
                    // loop ends or its coroutine is cancelled.
                    polling = false
                }
            }
        }
    }

    /**
     * 删除单张分镜图。
     */
    fun deleteChild(id: String) {
        if (id.isBlank()) return
        request(call = { ApiModel.getInstance().deleteAiGeneratedImages(ids = id) }) {
            toast("已删除")
            // Filters locally instead of refetching; only entries with that id are dropped.
            _children.value = _children.value.filter { it.id != id }
        }
    }

    /**
     * 删除整个父集合（分镜图列表）。
     * 删除成功后回调。
     */
    fun deleteCollection(ids: String, onSuccess: () -> Unit) {
        if (ids.isBlank()) return
        request(call = { ApiModel.getInstance().deleteResourceCollection(ids = ids) }) {
            toast("已删除")
            onSuccess()
        }
    }
}
