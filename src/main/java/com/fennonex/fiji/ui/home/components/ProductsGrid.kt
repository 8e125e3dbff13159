package com.fennonex.fiji.ui.home.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.fennonex.fiji.data.models.CategoryWithProducts
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.data.models.Story
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.tertiaryText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * Debounced Clickable Modifier
 * Prevents rapid-fire clicks by enforcing a minimum time between taps.
 */
fun Modifier.debouncedClickable(
    debounceMs: Long = 400L,
    onClick: () -> Unit
): Modifier = composed {
    // The last accepted tap time survives recomposition; it starts at 0 so the first tap always
    // passes.
    var lastClickTime by remember { mutableLongStateOf(0L) }
    
    this.clickable(
        onClick = {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime >= debounceMs) {
                // Only accepted taps move the window forward, so taps during the cooldown do not
                // extend it.
                lastClickTime = currentTime
                onClick()
            }
        }
    )
}

/**
 * Products grid with a sticky categories bar above the product sections
 */
@Composable
fun ProductsGrid(
    categoriesWithProducts: List<CategoryWithProducts>,
    stories: List<Story> = emptyList(),
    selectedCategoryUuid: String?,
    onCategorySelected: (String) -> Unit,
    onProductClick: (ProductDetail, String) -> Unit,
    onStoryClick: (Story, Int) -> Unit = { _, _ -> },
    onCategoryTap: (CategoryWithProducts) -> Unit = { },
    onPriceClick: (ProductDetail, String) -> Unit = { _, _ -> },
    basketItemsIds: Set<String> = emptySet(),
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    var isProgrammaticScroll by remember { mutableStateOf(false) }
    
    // Calculate header offset in pixels (for detecting which category is visible)
    val density = LocalDensity.current
    // The sum of these two values is the pixel threshold used to decide which item is hidden under
    // the header; it should track the real CategoriesBar height if that changes.
    val headerDp = 60.dp  // CategoriesBar height
    val stickyHeaderDp = 80.dp
    val stickyHeaderPx = with(density) { (headerDp + stickyHeaderDp).toPx() }
    
    // Determine sticky index offset (1 for stories, 1 for category buttons)
    val hasStoriesBar = stories.isNotEmpty()
    val hasCategoryButtons = categoriesWithProducts.any { !it.buttonImageUrl.isNullOrEmpty() }
    val stickyIndexOffset = (if (hasStoriesBar) 1 else 0) + (if (hasCategoryButtons) 1 else 0)
    
    // Create a map of category UUID to LazyColumn item index
    val categoryItemIndices = remember(categoriesWithProducts, stickyIndexOffset) {
        val map = mutableMapOf<String, Int>()
        // The index arithmetic must mirror the LazyColumn content below: optional stories item,
        // optional category grid item, the sticky bar, then per category one header plus ceil(n/2)
        // rows. Changing item order or adding items desynchronises scroll targets and
        // visible-category detection.
        var currentIndex = stickyIndexOffset + 1  // Start after the optional sections and the bar
        
        categoriesWithProducts.forEach { category ->
            map[category.uuid] = currentIndex
            // Move past: 1 header item + number of product rows
            val productRows = ceil(category.products.size / 2.0).toInt()
            // Example: offset 2, categories with 3 and 4 products give indices 3 and 3 + 1 + 2 =
            // 6; an empty category still takes one slot for its header.
            currentIndex += 1 + productRows
        }
        map
    }
    
    // Reverse map for finding category by index
    val indexToCategoryUuid = remember(categoriesWithProducts, stickyIndexOffset) {
        // Same walk as categoryItemIndices, kept as an ordered list so lastOrNull can find the
        // nearest category start at or before a given item index.
        var currentIndex = stickyIndexOffset + 1
        val pairs = mutableListOf<Pair<Int, String>>()
        categoriesWithProducts.forEach { category ->
            pairs.add(currentIndex to category.uuid)
            val productRows = ceil(category.products.size / 2.0).toInt()
            currentIndex += 1 + productRows
        }
        pairs
    }
    
    // Detect visible category based on scroll position. The selection is a key, so during a
    // chip tap's scroll the state reports the tapped category, not the one selected when the
    // menu last changed.
    val visibleCategory by remember(categoriesWithProducts, indexToCategoryUuid, selectedCategoryUuid) {
        derivedStateOf {
            // While a chip tap is animating the list, scroll position is ignored so passing
            // categories do not flicker the selection away from the tapped one.
            if (isProgrammaticScroll || categoriesWithProducts.isEmpty()) {
                selectedCategoryUuid
            } else {
                val visibleItems = listState.layoutInfo.visibleItemsInfo
                if (visibleItems.isEmpty()) {
                    selectedCategoryUuid
                } else {
                    // Find the first item whose bottom edge lies below the header area
                    val firstVisibleItem = visibleItems.firstOrNull { item ->
                        item.offset + item.size > stickyHeaderPx
                    } ?: visibleItems.firstOrNull()
                    
                    // Find the closest category that starts at or before this index
                    if (firstVisibleItem != null) {
                        // Indices before the first category (stories, grid, sticky bar) match no
                        // pair, so the first category is reported instead.
                        indexToCategoryUuid.lastOrNull { it.first <= firstVisibleItem.index }?.second
                            ?: categoriesWithProducts.firstOrNull()?.uuid
                    } else {
                        categoriesWithProducts.firstOrNull()?.uuid
                    }
                }
            }
        }
    }
    
    // Update selected category when visible category changes
    // Note: CategoriesBar auto-scrolls via LaunchedEffect when selectedCategoryUuid changes
    LaunchedEffect(visibleCategory) {
        val category = visibleCategory
        // Skipping the callback when the value already matches avoids redundant selection updates;
        // the programmatic-scroll check repeats the guard because this effect can run while a tap
        // scroll is in flight.
        if (category != null && category != selectedCategoryUuid && !isProgrammaticScroll) {
            onCategorySelected(category)
        }
    }
    
    Box(
        modifier = modifier
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // Stories highlights section (only if there are stories). The stories, the grid and the
            // chips bar have no keys: the list keeps its first visible item by key, so while the
            // menu loads a keyed section would stay on top with those inserted above it scrolled off.
            if (hasStoriesBar) {
                item(contentType = "Stories") {
                    StoriesView(
                        stories = stories,
                        onStoryClick = onStoryClick
                    )
                }
            }
            
            // Category button images grid if categories have images
            // Scrolls normally - does NOT stick
            if (hasCategoryButtons) {
                item(contentType = "CategoryGrid") {
                    CategoryGridView(
                        categories = categoriesWithProducts,
                        onCategoryTap = onCategoryTap
                    )
                }
            }
            
            // Sticky Categories Bar (chips) - sticks to header position
            stickyHeader {
                CategoriesBar(
                    categories = categoriesWithProducts,
                    selectedCategoryUuid = selectedCategoryUuid,
                    onCategoryTap = { uuid ->
                        coroutineScope.launch {
                            // The flag is raised before selecting and lowered 350 ms after
                            // animateScrollToItem returns, so visibleCategory stays pinned to the
                            // tapped uuid for the whole animation and scroll events that arrive
                            // late still count as programmatic. If the coroutine is cancelled
                            // mid-scroll (the user drags the list), it is lowered at once.
                            isProgrammaticScroll = true
                            onCategorySelected(uuid)
                            try {
                                // A uuid absent from the map (stale categories) selects without
                                // scrolling. The header stops below the pinned bar.
                                categoryItemIndices[uuid]?.let { listState.animateScrollToItem(it, -with(density) { headerDp.roundToPx() }) }
                                delay(350)
                            } finally {
                                isProgrammaticScroll = false
                            }
                        }
                    }
                )
            }
            
            // All categories and products
            categoriesWithProducts.forEachIndexed { categoryIndex, category ->
                // Category Header
                item(key = "header_${category.uuid}", contentType = "CategoryHeader") {
                    CategoryHeader(
                        title = category.name,
                        isFirst = categoryIndex == 0
                    )
                }
                
                // Product rows (2 columns) - lazy loaded
                val rows = category.products.chunked(2)
                // Row keys combine category uuid and row index; category uuids must be unique or
                // LazyColumn keys collide.
                items(
                    count = rows.size,
                    key = { "row_${category.uuid}_$it" },
                    contentType = { "ProductRow" }
                ) { rowIndex ->
                    ProductRow(
                        products = rows[rowIndex],
                        onProductClick = { product -> onProductClick(product, category.uuid) },
                        onPriceClick = { product -> onPriceClick(product, category.uuid) },
                        basketItemsIds = basketItemsIds
                    )
                }
            }
            
            // Bottom spacer
            item(key = "bottom_spacer") {
                bottomSpacer()
            }
        }
    }
}

/**
 * Horizontal categories bar
 * Displays category chips in a scrollable row
 */
@Composable
fun CategoriesBar(
    categories: List<CategoryWithProducts>,
    selectedCategoryUuid: String?,
    onCategoryTap: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Auto-scroll to selected category when it changes
    val categoryRowState = rememberLazyListState()
    // Keyed on the uuid only, so the chip row re-scrolls whenever selection changes, whether from
    // a tap or from scrolling the product list. A uuid not in categories leaves the row where it
    // is.
    LaunchedEffect(selectedCategoryUuid) {
        if (selectedCategoryUuid != null) {
            val index = categories.indexOfFirst { it.uuid == selectedCategoryUuid }
            if (index >= 0) {
                // Negative offset of 200px leaves space before the selected chip
                categoryRowState.animateScrollToItem(index, scrollOffset = -200)
            }
        }
    }
    
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.cardBackground
    ) {
        Column {
            LazyRow(
                modifier = Modifier.fillMaxWidth().height(60.dp),  // Fixed height
                state = categoryRowState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),  // 16dp horizontal, 12dp vertical
                horizontalArrangement = Arrangement.spacedBy(8.dp),  // 8dp between chips
                verticalAlignment = Alignment.CenterVertically  // Center chips in row
            ) {
                // Chips are keyed by uuid, so uuids must be unique within categories.
                items(
                    items = categories,
                    key = { it.uuid }
                ) { category ->
                    CategoryChip(
                        categoryName = category.name,
                        isSelected = category.uuid == selectedCategoryUuid,
                        onClick = { onCategoryTap(category.uuid) }
                    )
                }
            }
            
            // Divider line under categories
            Divider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.divider
            )
        }
    }
}

/**
 * Category chip/pill button
 * Selected: accent color with white text
 * Unselected: secondary card background
 */
@Composable
fun CategoryChip(
    categoryName: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .clip(CircleShape)
            .clickable(onClick = onClick),
        shape = CircleShape,
        color = if (isSelected) {
            MaterialTheme.colorScheme.japaneseRed
        } else {
            MaterialTheme.colorScheme.secondaryCardBackground
        }
    ) {
        Text(
            text = categoryName,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            color = if (isSelected) Color.White else MaterialTheme.colorScheme.primaryText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
        )
    }
}

/**
 * Category header inside grid
 */
@Composable
private fun CategoryHeader(
    title: String,
    isFirst: Boolean
) {
    // Cache style to prevent recreation
    val headerStyle = remember {
        TextStyle(
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
    }
    
    Text(
        text = title,
        modifier = Modifier.padding(
            start = 16.dp,
            top = if (isFirst) 16.dp else 24.dp,
            end = 16.dp,
            bottom = 12.dp
        ),
        color = MaterialTheme.colorScheme.primaryText,
        style = headerStyle
    )
}

/**
 * Product row - 2 columns
 */
@Composable
private fun ProductRow(
    products: List<ProductDetail>,
    onProductClick: (ProductDetail) -> Unit,
    onPriceClick: (ProductDetail) -> Unit,
    basketItemsIds: Set<String>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Product cards share the row width equally
        products.forEach { product ->
            ProductCard(
                product = product,
                onClick = { onProductClick(product) },
                onPriceClick = { onPriceClick(product) },
                basketItemsIds = basketItemsIds,
                modifier = Modifier.weight(1f)
            )
        }
        
        // Empty space if odd number of products
        if (products.size == 1) {
            // Fills the missing second column so a lone product keeps half width instead of
            // stretching across the row.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Product card with an animated price button
 * Uses debounced click listeners to ignore rapid repeated taps
 */
@Composable
fun ProductCard(
    product: ProductDetail,
    onClick: () -> Unit,
    onPriceClick: () -> Unit,
    basketItemsIds: Set<String>,
    modifier: Modifier = Modifier
) {
    val hasMultipleSizes = (product.sizes?.size ?: 0) > 1
    // Falls back to the first size when none is marked default; null when sizes is null or empty.
    val defaultSize = product.sizes?.find { it.isDefault } ?: product.sizes?.firstOrNull()
    val isProductInBasket = basketItemsIds.contains(product.uuid)
    val cardBackground = MaterialTheme.colorScheme.cardBackground
    
    // Button bounce animation - spring physics
    var buttonScale by remember { mutableFloatStateOf(1f) }
    
    val scale by animateFloatAsState(
        targetValue = buttonScale,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 1500f),
        label = "buttonScale"
    )
    val coroutineScope = rememberCoroutineScope()
    
    // Haptic feedback
    val haptic = LocalHapticFeedback.current
    
    // Pre-compute click handler
    val handlePriceClick: () -> Unit = remember(hasMultipleSizes, onClick, haptic, onPriceClick, coroutineScope) {
        {
            // Products with several sizes open the product instead of adding directly, and their
            // button never bounces.
            if (hasMultipleSizes) {
                onClick()
            } else {
                // Trigger haptic feedback for tactile feedback
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // Trigger bounce animation (scale up with spring)
                buttonScale = 1.15f
                // The callback runs right after the scale-up is set; the reset 100 ms later
                // springs the button back to 1, producing the bounce.
                onPriceClick()
                // Reset after a short delay
                coroutineScope.launch {
                    delay(100)
                    buttonScale = 1f
                }
            }
        }
    }
    
    // Card uses debounced clickable to ignore rapid repeated taps
    Surface(
        modifier = modifier.debouncedClickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = cardBackground
    ) {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            // Product image or placeholder with rounded corners
            if (!product.imageUrl.isNullOrEmpty()) {
                val context = LocalContext.current
                // Decoding is capped at 200 by 200 pixels to keep memory low for grid thumbnails;
                // ContentScale.Crop fills the square from that.
                val imageRequest = ImageRequest.Builder(context)
                    .data(product.imageUrl)
                    .size(200, 200)
                    .crossfade(true)
                    .build()
                AsyncImage(
                    model = imageRequest,
                    contentDescription = product.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.secondaryCardBackground),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.secondaryCardBackground),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "📷",
                        style = MaterialTheme.typography.headlineLarge,
                        color = MaterialTheme.colorScheme.tertiaryText
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(6.dp))
            
            // Product name - always two lines tall
            Text(
                text = product.name,
                modifier = Modifier.height(40.dp),
                color = MaterialTheme.colorScheme.primaryText,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                maxLines = 2,
                minLines = 2
            )
            
            Spacer(modifier = Modifier.height(6.dp))
            
            // Glow effect applied to the price button
            val shadowElevation = if (isProductInBasket) 8.dp else 0.dp
            val shadowColor = if (isProductInBasket) {
                MaterialTheme.colorScheme.japaneseRed.copy(alpha = 0.6f)
            } else {
                Color.Transparent
            }
            val backgroundColor = if (isProductInBasket) {
                MaterialTheme.colorScheme.japaneseRed.copy(alpha = 0.05f)
            } else {
                MaterialTheme.colorScheme.secondaryCardBackground
            }
            
            // Price/Button element with animated scale
            // Uses debounced click
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = shadowElevation,
                        shape = RoundedCornerShape(12.dp),
                        ambientColor = shadowColor,
                        spotColor = shadowColor
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .graphicsLayer {
                        // Scale is applied in the graphics layer after clipping, so the bounce
                        // does not change layout size or push neighbouring content.
                        scaleX = if (hasMultipleSizes) 1f else scale
                        scaleY = if (hasMultipleSizes) 1f else scale
                    }
                    .debouncedClickable(onClick = handlePriceClick),
                shape = RoundedCornerShape(12.dp),
                color = backgroundColor,
                border = BorderStroke(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.japaneseRed.copy(alpha = 0.3f)
                )
            ) {
                ProductPriceLabel(product, isProductInBasket, hasMultipleSizes)
            }
        }
    }
}
