/*
 * Simulates a paged list of integers for a sample screen. refresh and loadMore each start a
 * coroutine that waits 800 ms and then publishes a new UiState through the read-only StateFlow.
 * The private page counter is shared by both: refresh sets it back to zero, and loadMore stops
 * offering pages once it reaches 3.
 */
package com.dortato.composecommon.sample

import com.dortato.composecommon.mvvm.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SampleListViewModel : BaseViewModel() {

    data class UiState(
        val list: List<Int> = emptyList(),
        val refreshing: Boolean = false,
        val loadingMore: Boolean = false,
        val hasMore: Boolean = true,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var page = 0

    init {
        refresh()
    }

    fun refresh() {
        launch {
            _state.update { it.copy(refreshing = true) }
            delay(800)
            page = 0
            _state.update { it.copy(list = (1..20).toList(), refreshing = false, hasMore = true) }
        }
    }

    fun loadMore() {
        // Checked before launching, so a call made while a load is pending, or after the last
        // page, does nothing.
        if (_state.value.loadingMore || !_state.value.hasMore) return
        launch {
            _state.update { it.copy(loadingMore = true) }
            delay(800)
            page++
            val items = (_state.value.list.size + 1..(_state.value.list.size + 20)).toList()
            _state.update {
                it.copy(
                    list = it.list + items,
                    loadingMore = false,
                    hasMore = page < 3,
                )
            }
        }
    }
}
