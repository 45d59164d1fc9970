/*
 * Keeps the my-works screen state in one StateFlow, which each method replaces with an edited
 * copy. refresh loads page one and loadMore appends later pages, both fetching on the IO
 * dispatcher and setting hasMore from the server total. The manage and select methods edit a set
 * of item ids, and deleteSelected sends that set to the server and removes those items locally
 * once the delete succeeds.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 我的作品 ViewModel：分页拉取漫剧/视频作品，支持管理模式下的多选删除
 */
class MyWorksViewModel : BaseViewModel() {

    private val _state = MutableStateFlow(MyWorksUiState())
    val state: StateFlow<MyWorksUiState> = _state.asStateFlow()

    /**
     * refresh and loadMore share this counter: refresh sets it back to 1, and loadMore raises it
     * before it requests, so each append asks for the page after the last one requested.
     */
    private var pageNum = 1
    private val pageSize = 20
    private var total = 0

    fun refresh() {
        pageNum = 1
        launch {
            val response = withContext(Dispatchers.IO) {
                ApiModel.getInstance().queryWorkList(pageNum, pageSize, VIDEO_TYPE)
            }
            if (response.isSuccess()) {
                total = response.total
                val list = response.data ?: emptyList()
                _state.value = _state.value.copy(
                    list = list,
                    hasMore = list.size < total,
                    loaded = true
                )
            } else {
                // loaded is set even on failure, so the first-load state always ends.
                _state.value = _state.value.copy(loaded = true)
            }
        }
    }

    fun loadMore() {
        val current = _state.value
        // Blocks a second append while one is running, and blocks appends once every item is
        // loaded.
        if (current.loadingMore || !current.hasMore) return
        _state.value = current.copy(loadingMore = true)
        pageNum++
        launch(onError = {
            _state.value = _state.value.copy(loadingMore = false)
        }) {
            val response = withContext(Dispatchers.IO) {
                ApiModel.getInstance().queryWorkList(pageNum, pageSize, VIDEO_TYPE)
            }
            if (response.isSuccess()) {
                total = response.total
                val list = _state.value.list + (response.data ?: emptyList())
                _state.value = _state.value.copy(
                    list = list,
                    loadingMore = false,
                    hasMore = list.size < total
                )
            } else {
                _state.value = _state.value.copy(loadingMore = false)
            }
        }
    }

    fun toggleManage() {
        val current = _state.value
        // Entering or leaving manage mode always starts with an empty selection.
        _state.value = current.copy(manage = !current.manage, selected = emptySet())
    }

    fun toggleSelect(id: String) {
        val current = _state.value
        val newSet = if (current.selected.contains(id)) current.selected - id else current.selected + id
        _state.value = current.copy(selected = newSet)
    }

    fun toggleSelectAll() {
        val current = _state.value
        val newSet = if (current.allSelected) emptySet()
        else current.list.mapNotNull { it.id }.toSet()
        _state.value = current.copy(selected = newSet)
    }

    fun deleteSelected() {
        // The set is read once here, so the request and the local filter use the same ids even if
        // the selection changes while the call runs.
        val selected = _state.value.selected
        if (selected.isEmpty()) return
        request(
            call = { ApiModel.getInstance().deleteAiGeneratedImages(selected.joinToString(",")) },
            onSuccess = {
                toast("删除成功")
                val current = _state.value
                _state.value = current.copy(
                    list = current.list.filterNot { selected.contains(it.id) },
                    manage = false,
                    selected = emptySet()
                )
            }
        )
    }

    companion object {
        /**
         * Sent as the type filter by both list queries.
         */
        private val VIDEO_TYPE = listOf("60", "61")
    }
}
