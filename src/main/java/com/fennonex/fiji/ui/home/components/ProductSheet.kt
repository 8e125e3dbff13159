/*
 * Lets the user configure one product before adding it: pick a size, set modifier quantities
 * within each group's rules, and see the resulting price on the add button. The chosen size and
 * the quantity map are local state, reset whenever a different productDetail arrives. Groups,
 * total price and rule violations are recomputed from that state on every recomposition. The body
 * scrolls above a fixed footer holding the rule hints and the add button. The button passes the
 * product, the category uuid, the size and the quantities to onAddToBasket and then closes the
 * sheet.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

import com.fennonex.fiji.data.models.ModifierGroup
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.data.models.ProductSize
import com.fennonex.fiji.ui.productdetail.components.ModifierSection
import com.fennonex.fiji.ui.productdetail.components.NutritionInfo
import com.fennonex.fiji.ui.theme.fromHex
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * Product options sheet: size choice, modifiers and nutrition, with an add button showing the
 * price of the current choice.
 */
@Composable
fun ProductSheet(
    productDetail: ProductDetail,
    categoryUuid: String,
    onDismiss: () -> Unit,
    onAddToBasket: (ProductDetail, String, ProductSize?, Map<String, Int>) -> Unit
) {
    // Starts from the product's defaultSize, which may be null, and keying on productDetail drops
    // the previous product's choice.
    var chosenSize by remember(productDetail) { mutableStateOf(productDetail.defaultSize) }
    // Modifier quantities keyed by modifier uuid; only positive quantities are kept
    var quantities by remember(productDetail) { mutableStateOf(emptyMap<String, Int>()) }

    // With no chosen size there are no groups, which means no modifiers, no invalid groups and a
    // base price of 0.
    val groups = chosenSize?.modifierGroups ?: emptyList()
    val allModifiers = groups.flatMap { it.modifiers }
    // Base price plus each modifier's price times its quantity. For example, a size at 450 with
    // one modifier at 50 chosen twice gives 450 + 100 = 550. Modifiers absent from the map count
    // as zero.
    val totalPrice = (chosenSize?.price?.current ?: 0) +
        allModifiers.sumOf { it.price * (quantities[it.uuid] ?: 0) }
    // Groups whose chosen total breaks their min/max rule; any of them disables the add button
    val invalidGroups = groups.filter { group ->
        val total = group.modifiers.sumOf { quantities[it.uuid] ?: 0 }
        // A maxQuantity of 0 means no upper limit. With min 1 and max 2, totals of 0 and 3 fail
        // while 1 and 2 pass, and with min 0 and max 0 the group always passes.
        total < group.minQuantity || (group.maxQuantity > 0 && total > group.maxQuantity)
    }
    // The chosen size's image wins and the product image is the fallback, and a null or empty
    // result hides the image below.
    val imageUrl = chosenSize?.buttonImageUrl ?: productDetail.imageUrl

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // weight(1f, fill = false) lets this part shrink to the space left after the footer
            // and scroll inside it, while a short body keeps its natural height.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                if (!imageUrl.isNullOrEmpty()) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = productDetail.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(16.dp))
                            .background(MaterialTheme.colorScheme.secondaryCardBackground),
                        contentScale = ContentScale.Crop
                    )
                }

                productDetail.badge?.let { badge ->
                    // The badge colour comes from the API as a hex string
                    val badgeColor = Color.fromHex(badge.color)
                    Text(
                        text = badge.text,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(badgeColor)
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                }

                Text(
                    text = productDetail.name,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.primaryText
                )

                if (!productDetail.description.isNullOrEmpty()) {
                    Text(
                        text = productDetail.description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                }

                productDetail.highlights?.forEach { highlight ->
                    Text(
                        text = "• $highlight",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primaryText
                    )
                }

                val sizes = productDetail.sizes ?: emptyList()
                // With one size or none there is nothing to choose, so no chips are shown and
                // chosenSize stays the default.
                if (sizes.size > 1) {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Tapping the chip that is already selected does nothing, so its modifier
                        // quantities are kept.
                        sizes.forEach { size ->
                            FilterChip(
                                selected = size.uuid == chosenSize?.uuid,
                                onClick = {
                                    if (size.uuid != chosenSize?.uuid) {
                                        // Modifiers belong to a size, so a new size starts empty
                                        chosenSize = size
                                        quantities = emptyMap()
                                    }
                                },
                                label = {
                                    Column(modifier = Modifier.padding(vertical = 6.dp)) {
                                        Text(size.displayName, fontWeight = FontWeight.SemiBold)
                                        Text(size.weightDisplay, style = MaterialTheme.typography.bodySmall)
                                    }
                                },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = MaterialTheme.colorScheme.japaneseRed,
                                    selectedLabelColor = Color.White
                                )
                            )
                        }
                    }
                }

                // Every update is clamped to the modifier's maxQuantity when that is positive, so
                // with max 3 a request for 5 stores 3. A uuid not found in the current size gets
                // no clamp. A result of zero or less removes the key, which keeps the map free of
                // non-positive entries.
                ModifierSection(
                    modifierGroups = groups,
                    selectedModifiers = quantities,
                    onModifierUpdate = { uuid, quantity ->
                        val max = allModifiers.find { it.uuid == uuid }?.maxQuantity ?: 0
                        val clamped = if (max > 0) quantity.coerceAtMost(max) else quantity
                        quantities = if (clamped > 0) quantities + (uuid to clamped) else quantities - uuid
                    }
                )

                // Receives the chosen size, which can be null.
                NutritionInfo(chosenSize)
            }

            // This part sits outside the scrolling column, so the hints and the button stay
            // visible however long the body is.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp)
            ) {
                // One hint per failing group, in the order of the size's groups.
                invalidGroups.forEach { group ->
                    Text(
                        text = group.ruleHint(),
                        modifier = Modifier.padding(bottom = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.japaneseRed
                    )
                }
                // Adds first, then dismisses, and the button is disabled while any group breaks
                // its rule. The size and the map are passed as they stand at the moment of the
                // tap.
                Button(
                    onClick = {
                        onAddToBasket(productDetail, categoryUuid, chosenSize, quantities)
                        onDismiss()
                    },
                    enabled = invalidGroups.isEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed,
                        contentColor = Color.White,
                        disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
                    )
                ) {
                    // Shows totalPrice, so the amount follows every change of size and quantity.
                    Text(
                        text = "Добавить за ${totalPrice.toRubleString()}",
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 17.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
        }
    }
}

// Short rule text for a group whose chosen total is out of range, e.g. "Соус: выберите от 1 до 2"
private fun ModifierGroup.ruleHint(): String = when {
    // Only groups already known to be invalid get a hint. With both bounds set, the hint gives the
    // full range, for example from 1 to 2.
    maxQuantity > 0 && minQuantity > 0 -> "$name: выберите от $minQuantity до $maxQuantity"
    // With only an upper bound, the group can only have failed by going over it. When maxQuantity
    // is 0 it can only have failed its minimum, which the last branch names.
    maxQuantity > 0 -> "$name: не более $maxQuantity"
    else -> "$name: выберите не менее $minQuantity"
}
