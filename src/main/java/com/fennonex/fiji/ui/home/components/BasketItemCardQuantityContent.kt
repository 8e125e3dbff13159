/*
 * Picks the leading visual of a basket card's decrease control from the item's quantity: a red
 * 20dp delete icon while one unit remains, otherwise a bold minus sign in the primary colour.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fennonex.fiji.data.models.BasketItem

internal class BasketItemCardQuantityContent(
    private val item: BasketItem
) {
    @Composable
    fun Content() {
        // Only exactly 1 selects the icon; 0, negative values and 2 or more all show the minus
        // sign.
        if (item.quantity == 1) {
            Icon(Icons.Default.Delete, "Удалить", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error)
        } else {
            Text("−", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
        }
    }
}
