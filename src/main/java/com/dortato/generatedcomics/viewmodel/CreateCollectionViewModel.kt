/*
 * Holds the collection-creation form in one StateFlow and replaces the whole state through copy on
 * each edit. Edits that exceed the length limits are dropped. confirmCreate checks the fields
 * first, then login and membership status. It then uploads a local cover off the main thread,
 * creates the collection, and passes a locally built result to the caller.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

const val MAX_COLLECTION_NAME = 20

const val MAX_COLLECTION_OUTLINE = 500

class CreateCollectionViewModel : BaseViewModel() {

    private val _state = MutableStateFlow(CreateCollectionUiState())
    val state: StateFlow<CreateCollectionUiState> = _state.asStateFlow()

    fun onNameChange(text: String) {
        // Over-length input is ignored rather than cut short, so the field keeps its previous
        // text.
        if (text.length <= MAX_COLLECTION_NAME) _state.value = _state.value.copy(name = text)
    }

    fun onOutlineChange(text: String) {
        if (text.length <= MAX_COLLECTION_OUTLINE) _state.value = _state.value.copy(outline = text)
    }

    fun setCover(uri: String) {
        _state.value = _state.value.copy(cover = uri)
    }

    fun clearCover() {
        _state.value = _state.value.copy(cover = "")
    }

    fun pasteOutline(clip: String) {
        // Cutting happens here instead. Pasting a 30-character clip onto a 480-character outline
        // keeps only the clip's first 20 characters, so onOutlineChange always accepts the result.
        val merged = (_state.value.outline + clip).take(MAX_COLLECTION_OUTLINE)
        onOutlineChange(merged)
    }

    /** outline 非空时让页面自己打开润色弹窗 */
    fun requestPolish(onOpen: () -> Unit) {
        if (_state.value.outline.isBlank()) {
            toast("请输入内容")
            return
        }
        onOpen()
    }

    /** 创建合集。成功时把构造出的 DataResult 回给调用方。 */
    fun confirmCreate(onCreated: (ResourceData.DataResult) -> Unit) {
        val s = _state.value
        if (s.name.isBlank()) {
            toast("请输入合集名称")
            return
        }
        if (s.outline.isBlank()) {
            toast("请输入故事大纲")
            return
        }
        if (s.cover.isBlank()) {
            toast("请选择图片")
            return
        }
        val userInfo = UserLoginInfo.getLocalUserInfo()
        // Without local user info, the screen moves to login and no request is made.
        if (userInfo == null) {
            ScreenController.go("login")
            return
        }
        // A logged-in user whose status is false is routed to the VIP screen instead.
        if (!userInfo.isStatus()) {
            ScreenController.go("open_vip")
            return
        }
        launch(true) {
            val pair = withContext(Dispatchers.IO) {
                // 本地图片先上传，已是网络地址则直接使用
                val coverUrl = if (s.cover.isBlank() || s.cover.startsWith("http")) {
                    s.cover
                } else {
                    val uploadResp = ApiModel.getInstance().uploadFile(s.cover)
                    // A failed upload leaves coverUrl empty. The collection is then still created
                    // without the preview and image fields, and the returned result carries an
                    // empty cover.
                    val fileResp = if (uploadResp.isSuccess()) uploadResp else null
                    fileResp?.getData() ?: ""
                }
                val params = HashMap<String, Any>().apply {
                    put("title", s.name)
                    put("text", s.outline)
                    // The outline is sent as both text and description.
                    put("description", s.outline)
                    if (coverUrl.isNotBlank()) {
                        put("resourcePreviewUrl", coverUrl)
                        put("imageUrl", coverUrl)
                    }
                }
                val resp = ApiModel.getInstance().createResourceCollection(params)
                if (!resp.isSuccess()) {
                    // Throwing aborts the block before onCreated, so the caller gets no result on
                    // failure.
                    throw Exception(resp.getMessage().ifEmpty { "创建失败" })
                }
                // Only the id comes from the response, and it is empty when the response has no
                // data. Every other field is copied from the form snapshot taken before launching.
                val created = ResourceData.DataResult().apply {
                    id = resp.getData() ?: ""
                    title = s.name
                    description = s.outline
                    resourcePreviewUrl = coverUrl
                    resourceUrl = coverUrl
                    children = emptyList()
                }
                created
            }
            onCreated(pair)
        }
    }
}
