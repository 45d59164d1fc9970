package com.dortato.composecommon.sample

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.mvvm.UiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Sample 页面 ViewModel：演示页面加载和提交两种写法。
 */
class SampleViewModel : BaseViewModel() {

    // 页面内容状态：直接用 UiState<T> 管理（对应 StateContent 的分发）。
    private val _content = MutableStateFlow<UiState<String>>(UiState.Loading)
    /**
     * Read-only view, so only this class can write _content.
     */
    val content: StateFlow<UiState<String>> = _content.asStateFlow()

    init {
        loadPage()
    }

    /**
     * 场景 1：页面初始化加载（无弹框，有 UiState）。
     *
     * 写法要点：
     * - 不传 showLoading，页面级加载已用 UiState 处理。
     * - onError 里手动更新 _content.value，配合 StateContent 显示错误页。
     */
    fun loadPage() {
        // Reset first so a retry clears an earlier Error and the screen shows Loading again.
        _content.value = UiState.Loading
        launch(
            onError = { _content.value = UiState.Error(it.message ?: "加载失败") },
        ) {
            delay(1000)
            _content.value = UiState.Success("页面数据加载完成 ✅")
        }
    }

    /**
     * 场景 2：提交操作（有弹框）。
     *
     * 写法要点：
     * - showLoading = true，显示 loadingText。
     * - 成功后用 toast 提示，不传 onError。
     * - 不需要 _content 更新，因为按钮是页面的一部分，页面本身不需要 Loading。
     */
    fun submit() {
        // No _content change here, so the page stays in Success while the loading dialog shows.
        launch(loading = true, loadingText = "提交中") {
            delay(1500)
            toast("提交成功")
        }
    }
}
