/*
 * One FAQ entry: question, answer text and optional links, empty by default.
 */
package com.dortato.generatedcomics.faq

data class FaqItem(
    val title: String,
    val content: String,
    val links: List<FaqLink> = emptyList()
)
