/*
 * Renders a grid of category cards, three per row, built only from categories that have a button
 * image URL. CategoryGridView filters the list, splits it into rows and gives each card an equal
 * share of its row's width. CategoryGridCard draws one card, with the image cropped to fill it and
 * the category name over it. A tap passes the tapped category back through onCategoryTap. When no
 * category has an image URL, nothing is drawn.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.SubcomposeAsyncImage

import com.fennonex.fiji.data.models.CategoryWithProducts
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground

@Composable
fun CategoryGridView(
    categories: List<CategoryWithProducts>,
    onCategoryTap: (CategoryWithProducts) -> Unit,
    modifier: Modifier = Modifier
) {
    // Categories whose buttonImageUrl is null or empty are dropped; for example, five categories
    // with two missing URLs give three cards.
    val visibleCategories = categories.filter { it.buttonImageUrl.isNullOrEmpty().not() }
    if (visibleCategories.isEmpty()) {
        // Returning early emits nothing, so the grid and its padding take no space at all.
        return
    }

    // chunked(3) makes rows of three with a shorter last row; seven categories give rows of 3, 3
    // and 1.
    val rows = visibleCategories.chunked(3)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each card gets weight 1f, so the three slots split whatever width is left after
                // the two 10.dp gaps.
                row.forEach { category ->
                    CategoryGridCard(
                        category = category,
                        onClick = { onCategoryTap(category) },
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill an incomplete last row so cards keep the same width
                val emptySlots = 3 - row.size
                // A last row holding one card adds two spacers, so that card is still a third of
                // the row wide.
                repeat(emptySlots) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun CategoryGridCard(
    category: CategoryWithProducts,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // aspectRatio derives the height from the weighted width. Clip comes before background and
    // clickable, so the fill and the click indication stay inside the rounded corners.
    Box(
        modifier = modifier
            .aspectRatio(0.754717f)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryCardBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // The loading and error slots are empty boxes, so the card background shows through until
        // the image loads, or for good if it fails.
        category.buttonImageUrl?.let { imageUrl ->
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = category.name,
                modifier = Modifier.fillMaxSize(),
                loading = {
                    Box(modifier = Modifier.fillMaxSize())
                },
                error = {
                    Box(modifier = Modifier.fillMaxSize())
                },
                contentScale = ContentScale.Crop
            )
        }

        // The text is declared after the image in the Box, so it is drawn on top of it; maxLines
        // caps long names at two lines.
        Text(
            text = category.name,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp),
            color = MaterialTheme.colorScheme.primaryText,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
