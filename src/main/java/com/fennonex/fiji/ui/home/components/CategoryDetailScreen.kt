/*
 * Covers the screen with one category's products laid out two per row, under a top bar with a back
 * button and the category name. System back and the arrow both call onDismiss. Product taps and
 * price taps forward the product together with the category's uuid. basketProductIds is passed
 * unchanged to every card, so each card can mark itself as already in the basket.
 */
package com.fennonex.fiji.ui.home.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.data.models.CategoryWithProducts
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.primaryText

/**
 * Full-screen list of one category's products, drawn over the home grid.
 */
@Composable
fun CategoryDetailScreen(
    category: CategoryWithProducts,
    onDismiss: () -> Unit,
    onProductClick: (ProductDetail, String) -> Unit,
    onAddToBasket: (ProductDetail, String) -> Unit,
    basketProductIds: Set<String>
) {
    // While this screen is composed, the system back gesture is taken here and calls onDismiss.
    BackHandler(onBack = onDismiss)

    // Pairs products for the grid: five products give rows of 2, 2 and 1, and an empty category
    // gives no rows, leaving only the bottom spacer.
    val rows = category.products.chunked(2)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            // Swallows taps on empty areas so they don't reach the grid underneath
            .pointerInput(Unit) {}
    ) {
        // statusBarsPadding comes after background, so the bar colour extends behind the status
        // bar while the bar's content stays below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.cardBackground)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Назад",
                    tint = MaterialTheme.colorScheme.primaryText
                )
            }
            // One line with an ellipsis, so a long name cannot make the bar taller.
            Text(
                text = category.name,
                color = MaterialTheme.colorScheme.primaryText,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Row keys combine the category uuid with the row index, and they never clash with the
            // bottom spacer's key, which lacks the row prefix.
            items(count = rows.size, key = { "row_${category.uuid}_$it" }) { rowIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each card gets weight 1f, so two cards split the row width evenly after the
                    // 12dp gap.
                    rows[rowIndex].forEach { product ->
                        ProductCard(
                            product = product,
                            onClick = { onProductClick(product, category.uuid) },
                            onPriceClick = { onAddToBasket(product, category.uuid) },
                            basketItemsIds = basketProductIds,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // Keeps a lone last product at half width
                    if (rows[rowIndex].size == 1) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
            item(key = "bottom_spacer") {
                bottomSpacer()
            }
        }
    }
}
