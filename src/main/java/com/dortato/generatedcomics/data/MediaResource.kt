/*
 * Describes one serializable media item, holding a type code, a URI and an optional name, with
 * flags that compare the code against the three constants.
 */
package com.dortato.generatedcomics.data

import java.io.Serializable

/**
 * 媒体资源类（图片/视频/音频）
 * @property type 类型：0=图片，1=视频，2=音频
 * @property uri 文件路径/URI
 * @property name 可选名称
 */
data class MediaResource(
    val type: Int,
    val uri: String,
    val name: String = ""
) : Serializable {
    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_AUDIO = 2
    }

    /**
     * A type code outside 0..2 leaves all three flags false.
     */
    val isImage: Boolean get() = type == TYPE_IMAGE
    val isVideo: Boolean get() = type == TYPE_VIDEO
    val isAudio: Boolean get() = type == TYPE_AUDIO
}
