package com.dortato.generatedcomics.data

/**
 * Prompts sent to the text model.
 */
object CreatePrompt {

    /** 润色: rewrite the text more vividly, keep its meaning, at most [maxLength] characters. */
    fun polish(source: String, maxLength: Int): String =
        "请润色下面这段内容，使其更生动流畅，保持原意，直接输出润色后的正文，不超过${maxLength}字：\n$source"
}
