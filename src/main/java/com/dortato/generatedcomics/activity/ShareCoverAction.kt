/*
 * Shares the result as a WeChat webpage card: the loaded cover becomes the thumbnail and the card
 * links to the current video URL; the user sees a toast only when sharing fails.
 */
package com.dortato.generatedcomics.activity

import android.content.Context
import androidx.compose.runtime.State
import com.dortato.common.util.ToastUtils
import com.dortato.common.wxapi.WXManager
import com.dortato.generatedcomics.util.loadBitmap
import com.dortato.generatedcomics.viewmodel.CreationResultViewModel

/**
 * 把封面图转为 Bitmap 后，以网页卡片形式分享到微信（封面作缩略图，点开跳转视频链接）。
 * 分享失败时提示错误信息。
 */
internal class ShareCoverAction(
    private val context: Context,
    private val cover: String,
    private val title: String,
    private val state: State<CreationResultViewModel.UiState>,
) {
    suspend operator fun invoke() {
        val bitmap = loadBitmap(context, cover)
        val videoUrl = state.value.videoUrl
        // videoUrl is read from state at call time, and an empty title is replaced by a fixed
        // default.
        val result = WXManager.shareWebpage(
            url = videoUrl,
            title = title.ifEmpty { "AI 生成视频" },
            description = "快来看看我用 AI 生成的视频",
            thumb = bitmap,
        )
        if (!result.isSuccess) {
            ToastUtils.show(result.errMsg ?: "")
        }
    }
}
