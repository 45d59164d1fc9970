/*
 * Turns a per-item key selector into an index lookup; items[index] must exist.
 */
package com.dortato.generatedcomics.activity

/** LazyVerticalGrid key：按下标取结果的 key，委托给给定的 key 选择器。 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
