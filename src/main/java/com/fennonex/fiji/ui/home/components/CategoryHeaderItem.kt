package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.fennonex.fiji.data.models.CategoryWithProducts

/**
 * Category header item in the products list
 */
internal class CategoryHeaderItem(
    private val category: CategoryWithProducts,
    private val index: Int
){
    operator fun invoke(
        lazyItemScope: LazyItemScope, composer: Composer, changed: Int
    ) {
        sourceInformation(
            composer,
            "C226@9185L144:ProductsGrid.kt#nu61pq"
        )
        // Skips only when bit 16 is set and bit 1 is clear, and the composer allows skipping.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    270030556, changed, -1,
                    "com.fennonex.fiji.ui.home.components.ProductsGrid.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProductsGrid.kt:226)"
                )
            }
            // Only the item at index 0 is marked first. Passing 0 as changed tells CategoryHeader
            // to compare its own arguments.
            CategoryHeader(
                categoryName = category.name,
                isFirst = index == 0,
                composer = composer,
                changed = 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
