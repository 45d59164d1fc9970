/*
 * Maps voice display labels to streaming voice identifiers through a fixed in-memory table.
 */
package com.dortato.generatedcomics.data

object VoiceType {
    private val hashMap = hashMapOf<String, String>(
        "通用女声" to "BV001_streaming",
        "通用男声" to "BV002_streaming",
        "活泼女声" to "BV005_streaming",
        "亲切女声" to "BV007_streaming",
        "重庆小伙"  to "BV019_streaming",
        "东北老铁" to "BV021_streaming",
        "温柔小哥" to "BV033_streaming",
        "知性姐姐" to "BV034_streaming",
        "奶气萌娃" to "BV051_streaming",
        "阳光男声" to "BV056_streaming",
        "儒雅青年" to "BV102_streaming",
        "甜宠少御" to "BV113_streaming",
        "古风少御" to "BV115_streaming",
        "通用赘婿" to "BV119_streaming",
        "广西表哥" to "BV213_streaming",
        "\u707f\u707f" to "BV700_streaming",
        "擎苍" to "BV701_streaming",
        "\u7080\u7080" to "BV705_streaming"
    )

    /**
     * Matches the key exactly, so whitespace or variant spellings miss. Unknown labels give an
     * empty string rather than null.
     */
    fun getVoiceType(key: String): String = hashMap[key].orEmpty()
}
