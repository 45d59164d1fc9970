/*
 * Video detail UI state holding one flag, liked, false by default.
 */
package com.dortato.generatedcomics.viewmodel

data class VideoDetailUiState(
    val liked: Boolean = false
)
