/*
 * Holds the multi-param comic form in one StateFlow of MultiParamComicUiState, replaced through
 * copy(): a prompt, an optional scene name, and up to 3 videos, 9 images and 3 audios. initFrom
 * counts only on its first call. It can prefill from an existing work and switches to
 * collection-scene mode when given a uscId. onGenerateClick checks input, login and quota, then
 * checks the total video length on IO. It uploads local files through uploadIfNeeded, posts the
 * task, and passes the returned data and the first image to navigate.
 */
package com.dortato.generatedcomics.viewmodel

import android.net.Uri
import android.text.TextUtils
import com.dortato.composecommon.mvvm.BaseViewModel
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.data.FreeConfig
import com.dortato.generatedcomics.data.ResourceData
import com.dortato.generatedcomics.data.UserLoginInfo
import com.dortato.generatedcomics.data.imageList
import com.dortato.generatedcomics.model.ApiModel
import com.dortato.generatedcomics.util.UrlUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

const val MAX_COMIC_PROMPT = 1000

/**
 * Per-type limits checked by the add methods and exposed as videoMax, imageMax and audioMax on the
 * state.
 */
private const val MAX_VIDEO = 3
private const val MAX_IMAGE = 9
private const val MAX_AUDIO = 3

data class MultiParamComicUiState(
    val inspiration: String = "",
    val sceneName: String = "",
    val isCollectionScene: Boolean = false,
    val videos: List<String> = emptyList(),
    val images: List<String> = emptyList(),
    val audios: List<String> = emptyList(),
    val clarity: String = "480P",
    val duration: String = "10s",
    val ratio: String = "9:16"
) {
    /**
     * These are getters over the constants, not stored fields, so copy() never changes them.
     */
    val videoMax get() = MAX_VIDEO
    val imageMax get() = MAX_IMAGE
    val audioMax get() = MAX_AUDIO
}

/**
 * 多参漫剧 ViewModel：管理创意描述、素材（图片/视频/音频）与生成参数，并提交生成任务。
 */
class MultiParamComicViewModel : BaseViewModel() {

    private val _state = MutableStateFlow(MultiParamComicUiState())
    val state: StateFlow<MultiParamComicUiState> = _state.asStateFlow()

    /**
     * Public and set by initFrom; a non-blank uscId adds uscId and the scene name as title to the
     * request.
     */
    var tableName: String = "多参漫剧"
    var uscId: String = ""

    fun initFrom(
        item: ResourceData.DataResult?,
        title: String = "",
        uscId: String = "",
    ) {
        if (initialized) return
        initialized = true
        if (title.isNotBlank()) tableName = title
        this.uscId = uscId
        // Collection-scene mode makes the scene name required in onGenerateClick.
        if (uscId.isNotBlank()) {
            _state.value = _state.value.copy(isCollectionScene = true)
        }
        if (item != null) {
            // The prompt is cut to MAX_COMIC_PROMPT. Images come from imageList(), while videos
            // and audios are split by getVideoList from comma-separated URL strings, with null
            // treated as empty.
            _state.value = _state.value.copy(
                inspiration = (item.description ?: "").take(MAX_COMIC_PROMPT),
                images = item.imageList(),
                videos = getVideoList(item.videoResourceUrlList ?: ""),
                audios = getVideoList(item.audioResourceUrlList ?: ""),
            )
        }
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b," gives [a, b]. Pieces holding only spaces
     * are kept, because TextUtils.isEmpty checks length only.
     */
    private fun getVideoList(res: String): List<String> {
        val list = res.split(",")
        val urlList = mutableListOf<String>()
        for (value in list) {
            if (!TextUtils.isEmpty(value)) {
                urlList.add(value)
            }
        }
        return urlList
    }

    fun refreshUserInfo() {
        if (UserLoginInfo.getLocalUserInfo() == null) return
        launch {
            val res = withContext(Dispatchers.IO) {
                ApiModel.getInstance().getUserInfo()
            }
            if (res.isSuccess) res.data?.let { UserLoginInfo.save(it) }
        }
    }

    fun onInspirationChange(text: String) {
        if (text.length <= MAX_COMIC_PROMPT) {
            _state.value = _state.value.copy(inspiration = text)
        }
    }

    fun onSceneNameChange(text: String) {
        // Unlike the prompt, the scene name is cut to 30 characters rather than rejected.
        _state.value = _state.value.copy(sceneName = text.take(30))
    }

    fun addVideo(uri: String) {
        val videos = _state.value.videos
        if (videos.size >= MAX_VIDEO) {
            toast("最多添加3个视频")
            return
        }
        // The length is read from the content URI; a single video over 15000 ms is refused here,
        // and the total is checked again at submit.
        val videoDuration = UrlUtil.resolveAudioDuration(Uri.parse(uri))
        if (videoDuration > 15000) {
            toast("视频时长不能超过15秒")
            return
        }
        _state.value = _state.value.copy(videos = videos + uri)
    }

    fun addImage(uri: String) {
        val images = _state.value.images
        if (images.size >= MAX_IMAGE) {
            toast("最多添加9张图片")
            return
        }
        _state.value = _state.value.copy(images = images + uri)
    }

    fun addAudio(uri: String) {
        val audios = _state.value.audios
        if (audios.size >= MAX_AUDIO) {
            toast("最多添加3个音频")
            return
        }
        _state.value = _state.value.copy(audios = audios + uri)
    }

    fun removeVideo(url: String) {
        // Each remove drops only the first entry equal to url.
        _state.value = _state.value.copy(videos = _state.value.videos - url)
    }

    fun removeImage(url: String) {
        _state.value = _state.value.copy(images = _state.value.images - url)
    }

    fun removeAudio(url: String) {
        _state.value = _state.value.copy(audios = _state.value.audios - url)
    }

    fun setClarity(value: String) { _state.value = _state.value.copy(clarity = value) }
    fun setDuration(value: String) { _state.value = _state.value.copy(duration = value) }
    fun setRatioLandscape(landscape: Boolean) {
        _state.value = _state.value.copy(ratio = if (landscape) "16:9" else "9:16")
    }

    /** 创意描述不为空时打开提示词润色页。 */
    fun requestPolish(onOpen: () -> Unit) {
        if (_state.value.inspiration.isBlank()) {
            toast("请输入内容")
            return
        }
        onOpen()
    }

    fun onGenerateClick(navigate: (jsonStr: String, firstImage: String) -> Unit) {
        val s = _state.value
        // Checks run in order: scene name, prompt, login, then quota. No image is required here.
        if (s.isCollectionScene && s.sceneName.isBlank()) {
            toast("请输入场景名称")
            return
        }
        if (s.inspiration.isBlank()) {
            toast("请输入创意描述")
            return
        }
        val userInfo = UserLoginInfo.getLocalUserInfo()
        if (userInfo == null) {
            ScreenController.go("login")
            return
        }
        if (!userInfo.isStatus) {
            // A non-VIP user needs param-video free mode on and a free use left; a null freeNumber
            // counts as 0.
            if (!FreeConfig.paramVideoFree || (userInfo.freeNumber ?: 0) <= 0) {
                ScreenController.go("open_vip")
                return
            }
        }
        launch(loading = true) {
            val ok = withContext(Dispatchers.IO) {
                // Local entries are measured as a Uri and http ones as a String, and the lengths
                // are summed. For example, 8000 ms plus 9000 ms gives 17000 > 15000, which stops
                // the submission.
                var totalDuration = 0L
                for (uri in s.videos) {
                    totalDuration += if (!uri.startsWith("http")) {
                        UrlUtil.resolveAudioDuration(Uri.parse(uri))
                    } else {
                        UrlUtil.resolveAudioDuration(uri)
                    }
                }
                if (totalDuration > 15000) {
                    // The loading indicator is hidden and the toast shown here; returning false
                    // ends the coroutine before any upload.
                    hideLoading()
                    toast("视频总时长最多15s")
                    false
                } else true
            }
            if (!ok) return@launch

            // Files upload in order: images, then videos, then audios. An upload failure throws
            // inside uploadIfNeeded, which ends the block before the request is sent.
            val taskId = withContext(Dispatchers.IO) {
                val imageUrls = uploadIfNeeded(s.images)
                val videoUrls = uploadIfNeeded(s.videos)
                val audioUrls = uploadIfNeeded(s.audios)
                val paramsMap = HashMap<String, Any?>()
                val durationValue = s.duration.filter { it.isDigit() }
                paramsMap["duration"] = durationValue.ifEmpty { s.duration }
                paramsMap["resolution"] = s.clarity
                paramsMap["ratio"] = s.ratio
                paramsMap["prompt"] = s.inspiration
                paramsMap["tableName"] = tableName
                paramsMap["imageFiles"] = imageUrls
                paramsMap["videoFiles"] = videoUrls
                paramsMap["audioFiles"] = audioUrls
                if (uscId.isNotBlank()) {
                    paramsMap["uscId"] = uscId
                    paramsMap["title"] = s.sceneName
                }
                val body = ApiModel.getInstance().multiParamVideo(paramsMap)
                // A failed response throws with the server's message; a successful one with null
                // data yields "".
                if (!body.isSuccess) throw Exception(body.message)
                body.data ?: ""
            }
            // firstImage is the first state entry, which may be a local URI rather than the
            // uploaded URL.
            val firstImage = s.images.firstOrNull() ?: ""
            navigate(taskId, firstImage)
        }
    }

    /**
     * Set by the first initFrom call; clearData does not reset it.
     */
    private var initialized = false

    /** 本地素材先上传换成远程地址，已是 http 地址的原样保留。 */
    private suspend fun uploadIfNeeded(list: List<String>): List<String> {
        val out = mutableListOf<String>()
        for (url in list) {
            var remote = url
            // Local entries are replaced by the uploaded URL. A failed upload or an empty URL
            // throws the server message, or the default text when that message is empty.
            if (!url.startsWith("http")) {
                val res = ApiModel.getInstance().uploadFile(url)
                val uploadUrl = res.data
                if (!res.isSuccess || uploadUrl.isNullOrEmpty()) {
                    throw Exception(res.message.ifEmpty { "素材上传失败" })
                }
                remote = uploadUrl
            }
            out.add(remote)
        }
        return out
    }

    /**
     * Clears the text and media lists but keeps clarity, duration, ratio, the collection-scene
     * flag and initialized, so initFrom will not prefill again.
     */
    fun clearData() {
        _state.value = _state.value.copy(
            inspiration = "",
            sceneName = "",
            videos = emptyList(),
            images = emptyList(),
            audios = emptyList(),
        )
    }
}
