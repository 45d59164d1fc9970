package com.dortato.generatedcomics.fragment

// Maps a list index to the key of the item at that index
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Index must be within items; returned keys must be unique in the list.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
