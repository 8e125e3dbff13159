package com.fennonex.fiji.ui.home.components

/**
 * Always returns null, so no item gets an explicit key.
 */
internal object BasketSheetDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
