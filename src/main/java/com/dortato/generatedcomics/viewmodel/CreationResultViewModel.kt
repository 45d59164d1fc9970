/*
 * Backs a result screen for one generated task and exposes its progress as a read-only UiState
 * flow. The first init call sets the title and cover, then starts two independent coroutines: one
 * polls the task until it fails or yields a link, and one loads the plaza list. Both write to the
 * same state by copying the current value.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class CreationResultViewModel : BaseViewModel() {

    data class UiState(
        val stage: Stage = Stage.GENERATING,
        val videoUrl: String = "",
        val previewUrl: String = "",   // 预览图
        val cover: String = "",
        val title: String = "",
        val plaza: List<ResourceData.DataResult> = emptyList(),
    )

    enum class Stage { GENERATING, SUCCESS, FAIL }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Guards init, so any later call does not start a second poll or load.
     */
    private var initialized = false

    fun init(id: String, title: String, cover: String) {
        if (initialized) return
        initialized = true
        _state.value = _state.value.copy(title = title, cover = cover)
        pollResult(id)
        loadPlaza()
    }

    // 生成中每 30s 查一次，status 为 -1 视为失败，imageMessage 为 http 地址视为成功
    private fun pollResult(id: String) {
        // With a blank id nothing polls, and the stage stays GENERATING.
        if (id.isBlank()) return
        launch {
            while (true) {
                val r = withContext(Dispatchers.IO) {
                    ApiModel.getInstance().getTaskResult(id)
                }
                // A failed request counts as still generating: the loop waits and asks again.
                val data = if (r.isSuccess) r.data else null
                // Only status -1 ends in failure. Any other status falls through to the link
                // check.
                if (data != null && data.status == -1) {
                    _state.value = _state.value.copy(stage = Stage.FAIL)
                    return@launch
                }
                val url = data?.imageMessage
                // A link is accepted only if it starts with "http". Any other message keeps
                // polling.
                if (!url.isNullOrBlank() && url.startsWith("http")) {
                    _state.value = _state.value.copy(
                        stage = Stage.SUCCESS,
                        videoUrl = url,
                        previewUrl = data?.resourcePreviewUrl ?: "",
                    )
                    return@launch
                }
                // There is no attempt limit, so the loop stops only on FAIL or SUCCESS.
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    // 保存动作由调用方传入，结果以 toast 提示
    fun saveToAlbum(save: suspend () -> Boolean) {
        launch(loading = true, loadingText = "保存中") {
            // The boolean returned by the caller's action picks the toast text.
            val ok = save()
            toast(if (ok) "已保存到相册" else "保存失败")
        }
    }

    private fun loadPlaza() {
        launch {
            val r = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getResource("2083115206420795393")
            }
            // On failure the plaza list stays as it was, and null data becomes an empty list.
            if (r.isSuccess) {
                _state.value = _state.value.copy(plaza = r.data?.data ?: emptyList())
            }
        }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 30_000L
    }
}
