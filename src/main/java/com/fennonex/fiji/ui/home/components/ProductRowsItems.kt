package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fennonex.fiji.data.models.CategoryWithProducts
import com.fennonex.fiji.data.models.ProductDetail

/**
 * Product rows of a category
 */
internal class ProductRowsItems(
    private val productRows: List<List<ProductDetail>>,
    private val onProductClick: (ProductDetail, String) -> Unit,
    private val category: CategoryWithProducts,
    private val onAddToBasket: (ProductDetail, String) -> Unit,
    private val basketItemsIds: Set<String>
    ){
        operator fun invoke(
            lazyItemScope: LazyItemScope, index: Int, composer: Composer, changed: Int
        ) {
            var dirty = changed
            sourceInformation(
                composer,
                "C242@9873L53,243@9968L52,240@9772L327:ProductsGrid.kt#nu61pq"
            )
            // When the caller has not reported the index state (bits 48 clear), the index is
            // compared here. The result is recorded as 32 (changed) or 16 (same).
            if ((changed and 48) == 0) {
                dirty = dirty or if (composer.changed(index)) 32 else 16
            }
            // Masks 145 = 128 + 16 + 1, so this skips only when the index is unchanged and nothing
            // else is marked dirty.
            if ((dirty and 145) == 144 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1747334309, dirty, -1,
                        "com.fennonex.fiji.ui.home.components.ProductsGrid.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProductsGrid.kt:239)"
                    )
                }
                // Index must be within productRows, or this throws.
                val rowProducts = productRows[index]
                composer.startReplaceGroup(883981946)
                sourceInformation(composer, "CC(remember):ProductsGrid.kt#9igjgp")
                // The click wrapper is rebuilt only when the callback or category changes, so each
                // row gets a single-argument lambda whose identity stays stable between
                // recompositions.
                val invalid = composer.changed(
                    onProductClick
                ) or composer.changed(category)
                var remembered = composer.rememberedValue()
                if (invalid || remembered == Composer.Companion.Empty) {
                    val value = { product: ProductDetail ->
                        onProductClick(product, category.name)
                    }
                    composer.updateRememberedValue(value)
                    remembered = value
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(883984985)
                sourceInformation(composer, "CC(remember):ProductsGrid.kt#9igjgp")
                // Same rule as the click wrapper, kept in its own replace group so the two
                // remembered slots never mix.
                val invalid2 = composer.changed(
                    onAddToBasket
                ) or composer.changed(category)
                var remembered2 = composer.rememberedValue()
                if (invalid2 || remembered2 == Composer.Companion.Empty) {
                    val value = { product: ProductDetail ->
                        onAddToBasket(product, category.name)
                    }
                    composer.updateRememberedValue(value)
                    remembered2 = value
                }
                composer.endReplaceGroup()
                ProductRow(
                    products = rowProducts,
                    onProductClick = remembered as Function1<ProductDetail, Unit>,
                    onAddToBasket = remembered2 as Function1<ProductDetail, Unit>,
                    basketItemsIds = basketItemsIds,
                    composer = composer,
                    changed = 0
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
