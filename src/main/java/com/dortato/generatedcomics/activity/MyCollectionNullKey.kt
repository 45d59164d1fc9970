package com.dortato.generatedcomics.activity

/** 列表 items 默认的 contentType：对任意条目都返回 null */
object MyCollectionNullKey : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
