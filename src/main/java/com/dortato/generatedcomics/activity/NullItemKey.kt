package com.dortato.generatedcomics.activity

/** LazyVerticalGrid 默认 contentType：始终返回 null。 */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Any? = null
}
