package com.dortato.generatedcomics.fragment

// Default content type for lazy list items: always null
object NullItemKey : (Any?) -> Any? {
    /**
     * Every item shares one content type, so any slot can be reused.
     */
    override fun invoke(item: Any?): Any? = null
}
