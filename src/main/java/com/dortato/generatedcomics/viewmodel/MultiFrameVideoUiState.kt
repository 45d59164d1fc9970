/*
 * Immutable form state for the multi-frame video screen, replaced through copy() on every edit. By
 * default it holds 480P, 10s, portrait 9:16 and the no-music label.
 */
package com.dortato.generatedcomics.viewmodel

import com.dortato.generatedcomics.data.ResourceData

data class MultiFrameVideoUiState(
    val inspiration: String = "",
    val images: List<String> = emptyList(),
    val clarity: String = "480P",
    val duration: String = "10s",
    val ratio: String = "9:16",
    val music: String = "无",
    val musicList: List<ResourceData.DataResult> = emptyList(),
    val selectedMusic: ResourceData.DataResult? = null
)
