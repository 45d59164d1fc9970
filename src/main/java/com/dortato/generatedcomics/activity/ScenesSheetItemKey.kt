/*
 * Maps an index to a lazy-list key by calling key with the index and its list entry.
 */
package com.dortato.generatedcomics.activity

class ScenesSheetItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val list: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any {
        return key(index, list[index])
    }

}
