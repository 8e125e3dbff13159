/*
 * Fills the checkout bottom bar's row with a small white spinner while processing, and otherwise
 * with the order label and item count.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.CheckoutBottomBarContent(
    isProcessing: Boolean,
    totalItemsCount: Int
) {
    if (isProcessing) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // The count is shown as given, so a totalItemsCount of 3 ends the label with "(3)", and 0
        // ends it with "(0)".
        Text("Оформить заказ ($totalItemsCount)")
    }
}
