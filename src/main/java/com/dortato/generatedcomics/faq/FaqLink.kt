package com.dortato.generatedcomics.faq

/**
 * A clickable part of a FAQ answer: [text] as it stands in the answer, [url] the page it opens.
 */
data class FaqLink(
    val text: String,
    val url: String
)
