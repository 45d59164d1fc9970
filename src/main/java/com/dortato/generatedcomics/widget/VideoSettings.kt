/*
 * Bundles four video option strings, each with a default value.
 */
package com.dortato.generatedcomics.widget

data class VideoSettings(
    val clarity: String = "480P",
    val duration: String = "10s",
    val ratio: String = "9:16",
    val music: String = "无"
)
