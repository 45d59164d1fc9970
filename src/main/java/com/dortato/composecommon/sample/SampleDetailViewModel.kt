/*
 * Keeps the detail page's id, taken from the saved navigation arguments. Its content is exposed as
 * a read-only state flow that starts in Loading and is first loaded on creation.
 */
package com.dortato.composecommon.sample

import androidx.lifecycle.SavedStateHandle
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.mvvm.UiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Screen 详情 ViewModel —— 通过 SavedStateHandle 拿到 id 实参。
 */
class SampleDetailViewModel(savedStateHandle: SavedStateHandle) : BaseViewModel() {

    val id: String = savedStateHandle["id"] ?: ""

    private val _content = MutableStateFlow<UiState<String>>(UiState.Loading)
    val content: StateFlow<UiState<String>> = _content.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Setting Loading first means a retry shows progress again before the new result or error
        // replaces it.
        _content.value = UiState.Loading
        launch(onError = { _content.value = UiState.Error(it.message ?: "加载失败") }) {
            delay(600)
            _content.value = UiState.Success("详情内容，id = $id")
        }
    }
}
