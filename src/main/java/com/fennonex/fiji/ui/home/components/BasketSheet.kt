/*
 * Shows the basket as a modal sheet built only from its parameters: the item list, the total
 * passed in by the caller, and buttons that forward every action to a callback. With an empty list
 * it renders a placeholder and leaves out the clear action, the total and the checkout button.
 * With items, the list sits in a weighted LazyColumn above a footer that holds the total and the
 * checkout button. Rows are drawn by BasketSheetLazyItemContent and the checkout label by
 * BasketSheetOrderButtonLabel, and both are given the same list.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * Basket bottom sheet: item list, total and the order button. All changes go through the
 * callbacks; the sheet holds no state of its own.
 */
@Composable
fun BasketSheet(
    basketItems: List<BasketItem>,
    totalAmount: Int,
    onDismiss: () -> Unit,
    onIncreaseQuantity: (BasketItem) -> Unit,
    onDecreaseQuantity: (BasketItem) -> Unit,
    onRemoveItem: (BasketItem) -> Unit,
    onClearBasket: () -> Unit,
    onCheckout: () -> Unit
) {
    // skipPartiallyExpanded opens the sheet fully expanded with no half-height stop. A swipe down
    // or a scrim tap only calls onDismiss, so the caller must stop composing the sheet to close
    // it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        // The side padding and bottom inset apply to every child, the footer included.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 16.dp)
        ) {
            // Title with the clear action
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Корзина",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.primaryText
                )
                // Clearing is offered only when there is something to clear, while the title shows
                // in both states.
                if (basketItems.isNotEmpty()) {
                    TextButton(onClick = onClearBasket) {
                        Text("Очистить", color = MaterialTheme.colorScheme.japaneseRed)
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // An empty list replaces everything below the title with one centred message, so there
            // is no total and no checkout button to tap.
            if (basketItems.isEmpty()) {
                Text(
                    text = "Корзина пуста",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 48.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.secondaryText,
                    textAlign = TextAlign.Center
                )
            } else {
                // The list takes the remaining height only, so the total and the button stay visible.
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are addressed by index with no key, so Compose matches rows by
                    // position when the list changes. The content type for each index comes from
                    // BasketSheetItemTypeLookup, built from the list and
                    // BasketSheetDefaultContentType.
                    items(
                        count = basketItems.size,
                        contentType = BasketSheetItemTypeLookup(BasketSheetDefaultContentType, basketItems)
                    ) { index ->
                        with(BasketSheetLazyItemContent(basketItems, onIncreaseQuantity, onDecreaseQuantity, onRemoveItem)) {
                            // Content is resolved against the BasketSheetLazyItemContent receiver,
                            // which is given the list and the three per-item callbacks.
                            Content(index)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Total
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Итого",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primaryText
                    )
                    // The total is formatted from totalAmount as given and is not summed from
                    // basketItems here, so the caller must keep the two in step.
                    Text(
                        text = totalAmount.toRubleString(),
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.primaryText
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Checkout only calls onCheckout, and the sheet does not dismiss itself
                // afterwards.
                Button(
                    onClick = onCheckout,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed,
                        contentColor = Color.White
                    )
                ) {
                    // The label is built from the full item list, not from totalAmount.
                    with(BasketSheetOrderButtonLabel(basketItems)) { Content() }
                }
            }
        }
    }
}
