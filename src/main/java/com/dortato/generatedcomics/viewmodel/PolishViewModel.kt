/*
 * Holds the text-editing page state as one StateFlow of text and stage, and runs a polish request
 * that streams a rewritten text back into it. init sets the length limit and the starting text,
 * and onTextChange accepts edits within that limit. polish stops early on empty text or a missing
 * login, and takes a source snapshot when idle. In a coroutine it then checks words, clears the
 * text, appends each streamed token and ends in DONE. A new polish call cancels the previous job,
 * so one polish job runs at a time.
 */
package com.dortato.generatedcomics.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.CreatePrompt
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn

/**
 * 文字编辑页 ViewModel。
 *
 * - [UiState.text] / [UiState.stage]：由本 ViewModel 维护，页面只读渲染。
 * - [source]：润色起点的文本快照，在 IDLE 阶段调用 [polish] 时写入，后续复润读同一份。
 */
class PolishViewModel : BaseViewModel() {

    /** 润色阶段。 */
    enum class Stage {
        /** 待润色 */
        IDLE,

        /** 润色中 */
        POLISHING,

        /** 润色完成 */
        DONE,
    }

    /**
     * 本页 UI 状态。
     * @property text 当前文本
     * @property stage 当前阶段
     */
    data class UiState(
        val text: String = "",
        val stage: Stage = Stage.IDLE,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private var initialized = false

    /** 文本最大字数（由 [init] 写入）。 */
    private var maxLength = 1000

    /**
     * 润色序列起点。IDLE 阶段调用 [polish] 时取当时输入框文本快照，后续复润读同一份，
     * 避免「润色第二遍」时误把已润色的中间态当原文。
     */
    private var source: String = ""

    /** 当前润色任务。 */
    private var job: Job? = null

    /**
     * 页面进入时注入参数。
     * @param text 初始文本（来自入口预填）
     * @param maxLength 文本最大字数
     */
    fun init(text: String, maxLength: Int) {
        this.maxLength = maxLength
        // Resetting the stage to IDLE makes the next polish take a fresh source snapshot instead
        // of reusing an earlier one.
        _state.value = UiState(text = text, stage = Stage.IDLE)
    }

    /** 文本变更；超出 [maxLength] 时忽略。 */
    fun onTextChange(text: String) {
        // An edit that is too long is dropped whole, not trimmed: with maxLength 1000, a paste
        // that would give 1001 characters leaves the text unchanged.
        if (text.length > maxLength) return
        _state.value = _state.value.copy(text = text)
    }

    /**
     * 点润色。
     *
     * 先做敏感词校验，再流式获取润色结果并逐段追加到 [UiState.text]，结束后进 DONE。
     */
    fun polish() {
        // 空文本兜底
        if (_state.value.text.isEmpty()) {
            ToastUtils.show("请输入要润色的文本")
            return
        }
        // 未登录跳登录页
        val loginInfo = UserLoginInfo.getLocalUserInfo()
        if (loginInfo == null) {
            ScreenController.go("login")
            return
        }

        // IDLE 阶段取当前输入框文本作为起点；复润复用已有的 source
        if (_state.value.stage == Stage.IDLE) source = _state.value.text

        // Cancelling the earlier job stops its collect, so two streams never append tokens into
        // the same text.
        job?.cancel()
        job = viewModelScope.launch {
            try {
                // 敏感词前置校验
                val check = withContext(Dispatchers.IO) {
                    // The check reads source, not the current text, so a repeat polish from DONE
                    // checks the original snapshot again.
                    ApiModel.getInstance().checkWords(source)
                }
                // When the check fails, the text and stage stay as they were, so nothing on the
                // page is cleared.
                if (!check.isSuccess) {
                    ToastUtils.show(check.message)
                    return@launch
                }
                // 校验通过 → 清空旧文本，进入润色中
                _state.value = _state.value.copy(text = "", stage = Stage.POLISHING)
                // 构造润色 prompt
                val prompt = CreatePrompt.polish(source, maxLength)
                // 流式获取润色结果
                ApiModel.getInstance()
                    .getAbbreviationContentStream(prompt)
                    .flowOn(Dispatchers.IO) // 上游在 IO 线程执行
                    .collect { token ->
                        // 每到一段文本直接累加上去
                        _state.value = _state.value.copy(text = _state.value.text + token)
                    }
                // 流结束 → 润色完成
                _state.value = _state.value.copy(stage = Stage.DONE)
            } catch (ce: CancellationException) {
                // 协程取消：原样重抛
                throw ce
            } catch (e: Exception) {
                // A failure partway through the stream still ends in DONE and keeps whatever text
                // had arrived. A later polish rebuilds from source, not from this partial text.
                _state.value = _state.value.copy(stage = Stage.DONE)
                ToastUtils.show(e.message ?: "润色失败")
            }
        }
    }
}
