/*
 * Holds one video's like flag as a StateFlow: loadLikeState seeds it from ApiModel.hasLike, and
 * toggleLike sends the opposite value to userLike, so loadLikeState should run first.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VideoDetailViewModel : BaseViewModel() {
    private val _state = MutableStateFlow(VideoDetailUiState())
    val state: StateFlow<VideoDetailUiState> = _state.asStateFlow()

    fun loadLikeState(id: String) {
        _state.value = _state.value.copy(liked = ApiModel.instance.hasLike(id))
    }

    fun toggleLike(id: String) {
        launch(loading = true) {
            val liked = _state.value.liked
            val response = ApiModel.instance.userLike(id, !liked)
            if (response.isSuccess()) {
                // The flag flips only when the response succeeds; on failure, liked keeps its
                // prior value.
                _state.value = _state.value.copy(liked = !_state.value.liked)
            }
        }
    }
}
