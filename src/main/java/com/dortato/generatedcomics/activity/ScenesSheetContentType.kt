package com.dortato.generatedcomics.activity

class ScenesSheetContentType(
    private val list: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Bounds check only; every item shares the same content type
        list[index]
        // Null for every index, so lazy layouts may reuse any item's composition.
        return null
    }

}
