/*
 * Renders one basket row by index as a BasketItemCard, binding the shared item-taking callbacks to
 * that row's item.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fennonex.fiji.data.models.BasketItem

internal class BasketSheetLazyItemContent(
    private val items: List<BasketItem>,
    private val onQuantityIncrease: (BasketItem) -> Unit,
    private val onQuantityDecrease: (BasketItem) -> Unit,
    private val onRemoveItem: (BasketItem) -> Unit
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items; reading the element once makes all three handlers
        // target the same item.
        val item = items[index]
        BasketItemCard(
            item = item,
            onQuantityIncrease = { onQuantityIncrease(item) },
            onQuantityDecrease = { onQuantityDecrease(item) },
            onRemoveItem = { onRemoveItem(item) }
        )
    }
}
