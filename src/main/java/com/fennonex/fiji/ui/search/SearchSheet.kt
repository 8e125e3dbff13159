/*
 * Shows a full-height modal bottom sheet with a search field bound to SearchViewModel and, below
 * it, a prompt, a no-results message or a list of matching products. Each keystroke goes to
 * updateSearchQuery and the clear icon to clearSearch, and the sheet redraws from the view model's
 * searchQuery and filteredProducts flows. On a tap it looks in CategoryRepository's categories for
 * the first category whose products contain the tapped uuid. It passes the product and that
 * category's uuid to onProductClick and then calls onDismiss. SearchMessage and SearchResultRow
 * draw the message and list states.
 */
package com.fennonex.fiji.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.data.repository.CategoryRepository
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.utils.toRubleString
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Product search over all loaded categories. A tapped result is handed to the caller together with
 * the uuid of the category that holds it, then the sheet closes.
 */
@Composable
fun SearchSheet(
    onDismiss: () -> Unit,
    onProductClick: (ProductDetail, String) -> Unit
) {
    // The view model comes from Koin and the repository is injected directly. The repository is
    // only read here, to map a tapped result back to a category.
    val viewModel = koinViewModel<SearchViewModel>()
    val categoryRepository = koinInject<CategoryRepository>()

    // All three values are collected as Compose state. A change to the query, the filtered list or
    // the loaded categories recomposes the sheet.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val filteredProducts by viewModel.filteredProducts.collectAsState()
    val categories by categoryRepository.categories.collectAsState()

    // skipPartiallyExpanded = true opens the sheet straight at full height instead of stopping
    // half way. Swiping it away or tapping the scrim ends in onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp)
        ) {
            // The field is controlled by the view model: its text is searchQuery, so a keystroke
            // appears only once updateSearchQuery has changed that flow.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = viewModel::updateSearchQuery,
                placeholder = { Text("Поиск блюд") },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.secondaryText
                    )
                },
                trailingIcon = {
                    if (searchQuery.isNotEmpty()) {
                        // The button is shown only while the query is non-empty. clearSearch
                        // empties the query, which switches the body back to the prompt message.
                        IconButton(onClick = { viewModel.clearSearch() }) {
                            Icon(
                                imageVector = Icons.Default.Clear,
                                contentDescription = "Очистить",
                                tint = MaterialTheme.colorScheme.secondaryText
                            )
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The branch order matters. An empty query shows the prompt even if filteredProducts
            // still holds entries. "Ничего не найдено" shows only for a non-empty query with an
            // empty list.
            when {
                searchQuery.isEmpty() -> SearchMessage("Введите название блюда")
                filteredProducts.isEmpty() -> SearchMessage("Ничего не найдено")
                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 560.dp)
                ) {
                    // No keys: a product listed in several categories appears more than once
                    itemsIndexed(filteredProducts) { index, product ->
                        SearchResultRow(
                            product = product,
                            onClick = {
                                val categoryUuid = categories
                                    .firstOrNull { category -> category.products.any { it.uuid == product.uuid } }
                                    ?.uuid
                                if (categoryUuid != null) {
                                    // When no loaded category contains the product's uuid,
                                    // onProductClick is skipped but onDismiss still runs, so the
                                    // sheet closes either way. When several categories hold the
                                    // uuid, the first in list order wins.
                                    onProductClick(product, categoryUuid)
                                }
                                onDismiss()
                            }
                        )
                        // A divider follows every row but the last. With three results, indices 0
                        // and 1 get one and index 2, the lastIndex, does not.
                        if (index < filteredProducts.lastIndex) {
                            // The 92.dp start is the row's 20.dp padding plus the 60.dp image plus
                            // the 12.dp spacer, so the line begins under the product name.
                            HorizontalDivider(
                                modifier = Modifier.padding(start = 92.dp),
                                thickness = 0.5.dp,
                                color = MaterialTheme.colorScheme.divider
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Full-width secondary text with 32.dp of vertical padding, used for the empty-query and
 * no-results states.
 */
@Composable
private fun SearchMessage(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
        color = MaterialTheme.colorScheme.secondaryText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 32.dp)
    )
}

/**
 * One tappable row: the whole padded area takes the click. It holds a 60.dp picture, the name
 * filling the remaining width and the price at its natural width at the end.
 */
@Composable
private fun SearchResultRow(
    product: ProductDetail,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image and its placeholder share this size, clip and background, so every row keeps
        // the same layout.
        val imageModifier = Modifier
            .size(60.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.secondaryCardBackground)
        // A null imageUrl gets an empty Box with the same modifier. The rounded square then shows
        // only the background color, and the name and price stay aligned with rows that have a
        // picture.
        if (product.imageUrl != null) {
            AsyncImage(
                model = product.imageUrl,
                contentDescription = null,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        } else {
            Box(modifier = imageModifier)
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the name whatever width the price leaves. A long name wraps instead of
        // pushing the price off the row.
        Text(
            text = product.name,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            ),
            color = MaterialTheme.colorScheme.primaryText,
            modifier = Modifier.weight(1f)
        )

        Spacer(modifier = Modifier.width(12.dp))

        // The price comes from displayPrice formatted by toRubleString and is measured before the
        // weighted name, so it is never squeezed.
        Text(
            text = product.displayPrice.toRubleString(),
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = MaterialTheme.colorScheme.primaryText
        )
    }
}
