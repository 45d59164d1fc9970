/*
 * Turns a per-item contentType selector into the index-based form the grid calls.
 */
package com.dortato.generatedcomics.activity

/** LazyVerticalGrid contentType：按下标取结果的 contentType，委托给给定的选择器。 */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
