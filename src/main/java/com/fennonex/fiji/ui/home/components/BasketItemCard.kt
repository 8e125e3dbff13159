/*
 * Draws one basket line as a rounded card. A thumbnail sits on the left, a column with the name,
 * optional details, line total and a quantity stepper fills the middle, and a small remove button
 * sits at the top end. The card holds no state: the three callbacks report taps, and the quantity
 * and price change only when the caller passes an updated item. The decrease button's icon comes
 * from BasketItemCardQuantityContent, built from the item on each composition.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.tertiaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * One basket line: image, name, chosen options, line total and quantity controls.
 */
@Composable
fun BasketItemCard(
    item: BasketItem,
    onQuantityIncrease: () -> Unit,
    onQuantityDecrease: () -> Unit,
    onRemoveItem: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.cardBackground
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Coil loads optimalImageUrl asynchronously. The background is drawn under the image,
            // so the secondary card color fills the 72.dp square while loading or if loading
            // fails. Crop fills the square by trimming the image's longer side, and clip comes
            // before background so both are rounded.
            AsyncImage(
                model = item.optimalImageUrl,
                contentDescription = item.productName,
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.secondaryCardBackground),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column the width left between the image and the remove
            // button, so long names wrap instead of pushing the button off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.productName,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.primaryText
                )
                // The details line is omitted when formattedDetails is null.
                item.formattedDetails?.let { details ->
                    Text(
                        text = details,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = item.totalPrice.toRubleString(),
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.primaryText
                    )

                    // Quantity controls; at quantity 1 the decrease button shows a delete icon
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The label is set on the button itself, so it is announced the same way
                        // whichever icon the content draws.
                        IconButton(
                            onClick = onQuantityDecrease,
                            modifier = Modifier.semantics { contentDescription = "Уменьшить" }
                        ) {
                            BasketItemCardQuantityContent(item).Content()
                        }
                        // widthIn(min = 24.dp) stops a single-digit count from narrowing the
                        // stepper, so the buttons keep their place; longer numbers can still widen
                        // it.
                        Text(
                            text = item.quantity.toString(),
                            modifier = Modifier.widthIn(min = 24.dp),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                            color = MaterialTheme.colorScheme.primaryText
                        )
                        // This button is never disabled, and each tap calls onQuantityIncrease.
                        IconButton(onClick = onQuantityIncrease) {
                            Icon(
                                imageVector = Icons.Default.Add,
                                contentDescription = "Увеличить",
                                modifier = Modifier.size(20.dp),
                                tint = MaterialTheme.colorScheme.japaneseRed
                            )
                        }
                    }
                }
            }

            // size(32.dp) makes this button smaller than the stepper buttons, which keep
            // IconButton's own size. The row's Alignment.Top keeps it in the card's top corner. It
            // calls onRemoveItem to take away the whole line, whatever the quantity.
            IconButton(
                onClick = onRemoveItem,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Удалить товар",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.tertiaryText
                )
            }
        }
    }
}
