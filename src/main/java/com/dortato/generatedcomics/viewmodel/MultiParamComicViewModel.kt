package com.dortato.generatedcomics.viewmodel

const val MAX_COMIC_PROMPT = 1000

/**
 * Private limits; the UI reads them through the state getters below.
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
     * Constant getters, not constructor fields, so copy() can never change the limits.
     */
    val videoMax get() = MAX_VIDEO
    val imageMax get() = MAX_IMAGE
    val audioMax get() = MAX_AUDIO
}
