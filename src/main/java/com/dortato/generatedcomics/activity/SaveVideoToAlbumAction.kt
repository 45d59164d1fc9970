/*
 * Saves the result video to the system album, using the URL held in the view model's state.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import com.dortato.common.util.VideoSaveUtil
import com.dortato.generatedcomics.viewmodel.CreationResultViewModel

/**
 * 保存当前结果视频到系统相册（挂起）。
 */
internal class SaveVideoToAlbumAction(
    private val activity: FragmentActivity,
    private val title: String,
    private val state: State<CreationResultViewModel.UiState>,
) {
    /**
     * state.value is read at each call, so the latest videoUrl is used; the Boolean comes straight
     * from VideoSaveUtil.
     */
    suspend operator fun invoke(): Boolean =
        VideoSaveUtil.saveVideoUrlToAlbum(activity, state.value.videoUrl, title)
}
