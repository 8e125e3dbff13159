/*
 * Maps an index to contentType(items[index]); an index outside items throws.
 */
package com.fennonex.fiji.ui.home.components

internal class BasketSheetItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
