/*
 * Drives the multi-frame video screen through one MultiFrameVideoUiState in a StateFlow, which
 * each edit method replaces with copy(). initFrom counts only on its first call: it sets the task
 * table name, starts loading the music list and can prefill text and images from an existing work.
 * onGenerateClick reads a snapshot of the state and checks input, login and VIP or free quota. It
 * then uploads any local image and posts the task, handing the result to the caller's navigate
 * callback.
 */
package com.dortato.generatedcomics.viewmodel

import android.media.MediaMetadataRetriever
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.FreeConfig
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.data.imageList
import com.dortato.generatedcomics.model.ApiModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Top-level limits: MAX_IMAGES bounds addImages and MAX_INSPIRATION bounds the prompt, both here
 * and when prefilling.
 */
const val MAX_IMAGES = 9
const val MAX_INSPIRATION = 1000

/**
 * 多帧生视频：
 *  - 灵感：最多 1000 字
 *  - 图片：最多 9 张
 *  - 音乐：从音乐列表中自选
 *  - 本地图片先上传，再统一提交生成任务
 */
class MultiFrameVideoViewModel : BaseViewModel() {

    private val _state = MutableStateFlow(MultiFrameVideoUiState())
    val state: StateFlow<MultiFrameVideoUiState> = _state.asStateFlow()

    /**
     * Set by the first initFrom, so a later call cannot overwrite the user's edits or start a
     * second music load.
     */
    private var initialized = false

    /**
     * Sent as tableName with the generate request; a non-blank title passed to initFrom replaces
     * it.
     */
    private var tableName = "多帧生视频"

    /** 首次调用时从作品回填灵感/图片，并加载音乐列表；之后的调用不生效。 */
    fun initFrom(item: ResourceData.DataResult?, title: String = "") {
        if (initialized) return
        initialized = true
        if (title.isNotBlank()) tableName = title
        loadMusic()
        // The music list loads even when there is no item; without an item the form keeps its
        // defaults.
        item ?: return
        _state.value = _state.value.copy(
                inspiration = (item.description ?: "").take(MAX_INSPIRATION),
                images = item.imageList()
            )
        // A work with no image list falls back to its preview URL as the single image; a null
        // preview is stored as an empty string.
        if (_state.value.images.isEmpty()) {
            _state.value = _state.value.copy(
                    images = arrayListOf(item.resourcePreviewUrl ?: "")
                )
        }
    }

    fun refreshUserInfo() {
        // Skipped when no login is stored. On success the fresh info is saved, so the quota check
        // in onGenerateClick reads current isStatus and freeNumber.
        if (UserLoginInfo.getLocalUserInfo() == null) return
        launch {
            val r = withContext(Dispatchers.IO) { ApiModel.instance.getUserInfo() }
            if (r.isSuccess) r.data?.let { UserLoginInfo.save(it) }
        }
    }

    fun onInspirationChange(text: String) {
        // Text over the limit is rejected whole, not cut: pasting 1001 characters leaves the
        // previous text unchanged.
        if (text.length <= MAX_INSPIRATION) {
            _state.value = _state.value.copy(inspiration = text)
        }
    }

    fun removeImage(url: String) {
        // List minus removes only the first entry equal to url.
        _state.value = _state.value.copy(images = (_state.value.images - url))
    }

    fun addImages(uris: List<String>) {
        if (uris.isEmpty()) return
        val current = _state.value.images
        // Only as many uris as there are free slots are kept. With 7 images and 4 picked, remain
        // is 2, so the first 2 are added and the other 2 are dropped without a message.
        val remain = MAX_IMAGES - current.size
        if (remain <= 0) {
            toast("最多上传9张图片")
            return
        }
        _state.value = _state.value.copy(images = (current + uris.take(remain)))
    }

    fun setClarity(value: String) {
        _state.value = _state.value.copy(clarity = value)
    }

    fun setDuration(value: String) {
        _state.value = _state.value.copy(duration = value)
    }

    /** 只支持横屏 16:9 或竖屏 9:16 */
    fun setRatioLandscape(landscape: Boolean) {
        _state.value = _state.value.copy(ratio = if (landscape) "16:9" else "9:16")
    }

    fun selectMusic(item: ResourceData.DataResult?) {
        // A null item or a blank title shows the no-music label; selectedMusic still holds the
        // item as given.
        _state.value =
            _state.value.copy(
                    music = item?.title?.takeIf { it.isNotBlank() } ?: "无",
                    selectedMusic = item
                )
    }

    /** 加载音乐列表，并读取每段音乐的真实时长。 */
    private fun loadMusic() {
        launch {
            val list =
                withContext(Dispatchers.IO) {
                    // The list is fetched on IO by a fixed resource id. Each entry's durationMs is
                    // then probed from its URL one after another, and only after all probes is the
                    // list returned.
                    val r = ApiModel.instance.getResource("2059955887754772481")
                    val l = r.data?.data
                    if (r.isSuccess && !l.isNullOrEmpty()) {
                        l.forEach { it.durationMs = resolveAudioDuration(it.resourceUrl) }
                        l
                    } else null
                }
            // A failed or empty result leaves musicList unchanged.
            if (!list.isNullOrEmpty()) _state.value = _state.value.copy(musicList = list)
        }
    }

    /** 读取音频真实时长（毫秒）。失败返回 0。 */
    private fun resolveAudioDuration(url: String?): Long {
        if (url.isNullOrEmpty()) return 0L
        val mmr = MediaMetadataRetriever()
        return try {
            // The URL is opened with an empty header map. An exception, a missing duration or a
            // non-numeric one all yield 0.
            mmr.setDataSource(url, HashMap())
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
        } catch (_: Exception) {
            0L
        } finally {
            // release runs in finally on both paths; its own exception is swallowed so it cannot
            // replace the value being returned.
            try { mmr.release() } catch (_: Exception) {}
        }
    }

    /**
     * 点击 AI 润色图标：
     *  - 灵感为空 → 提示先输入
     *  - 否则调用 onOpen
     */
    fun requestPolish(onOpen: () -> Unit) {
        // Blank covers whitespace-only text too.
        if (_state.value.inspiration.isBlank()) {
            toast("请输入内容")
            return
        }
        onOpen()
    }

    /** 点击"提交生成"：先上传本地图片，再提交多帧视频任务，成功后回调 navigate(返回数据, 首张图片)。 */
    fun onGenerateClick(navigate: (String, String) -> Unit) {
        // The snapshot s is what gets uploaded and sent, so edits made while the coroutine runs do
        // not change the request.
        val s = _state.value
        if (s.images.isEmpty()) {
            toast("请上传图片")
            return
        }
        if (s.inspiration.isBlank()) {
            toast("请输入内容")
            return
        }
        val u = UserLoginInfo.getLocalUserInfo()
        if (u == null) {
            ScreenController.go("login")
            return
        }
        // A non-VIP user may continue only when frame-video free mode is on and at least one free
        // use remains; a null freeNumber counts as 0. For example, isStatus false, frameVideoFree
        // true and freeNumber 0 leads to open_vip.
        if (!u.isStatus && (!FreeConfig.frameVideoFree || (u.freeNumber ?: 0) <= 0)) {
            ScreenController.go("open_vip")
            return
        }
        launch(loading = true, loadingText = "正在生成") {
            val uploaded =
                withContext(Dispatchers.IO) {
                    val r = ArrayList<String>()
                    for (uri in s.images) {
                        // Entries starting with http, including https, are kept as remote. A
                        // failed upload records an empty string, so the list stays in image order
                        // and a single check after the loop catches every failure.
                        if (uri.startsWith("http")) r.add(uri)
                        else {
                            val up = ApiModel.instance.uploadFile(uri)
                            r.add(if (up.isSuccess) up.data.orEmpty() else "")
                        }
                    }
                    r
                }
            // Any blank entry stops the whole submission before the request is built.
            if (uploaded.any { it.isBlank() }) {
                toast("图片上传失败，请重试")
                return@launch
            }
            val params =
                hashMapOf<String, Any>().apply {
                    // Only digits are sent: "10s" becomes "10". A value with no digits is sent
                    // unchanged.
                    put("duration", s.duration.filter(Char::isDigit).ifEmpty { s.duration })
                    put("resolution", s.clarity)
                    put("ratio", s.ratio)
                    put("prompt", s.inspiration)
                    put("tableName", tableName)
                    put("imageFiles", uploaded)
                    put("videoFiles", emptyList<String>())
                    put("audioFiles", emptyList<String>())
                    // audioUrl is added only when the chosen music has a non-blank URL; audioFiles
                    // is always sent empty.
                    s.selectedMusic?.resourceUrl
                        ?.takeIf { it.isNotBlank() }
                        ?.let { put("audioUrl", it) }
                }
            val r = withContext(Dispatchers.IO) { ApiModel.instance.moreFramesVideo(params) }
            // navigate receives the response data, or "", and the first uploaded URL; a failure
            // shows the server's message.
            if (r.isSuccess) navigate(r.data ?: "", uploaded.firstOrNull().orEmpty())
            else toast(r.message)
        }
    }
}
