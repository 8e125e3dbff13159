package com.fennonex.fiji.ui.home.components

/**
 * Always returns null, so every item has the same content type.
 */
internal object BasketSheetDefaultContentType : (Any?) -> Any? {
    /**
     * LazyColumn accepts null as a content type. One shared type lets any row reuse the
     * composition of any other row.
     */
    override fun invoke(item: Any?): Any? = null
}
