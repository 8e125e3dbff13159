/*
 * Builds the order button's bold label, with the basket's entry count in parentheses.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.fennonex.fiji.data.models.BasketItem

internal class BasketSheetOrderButtonLabel(private val basketItems: List<BasketItem>) {
    /**
     * Counts list entries, not quantities: one item with quantity 3 gives (1), and an empty basket
     * gives (0).
     */
    @Composable
    fun RowScope.Content() { Text("Оформить заказ (${basketItems.size})", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }
}
