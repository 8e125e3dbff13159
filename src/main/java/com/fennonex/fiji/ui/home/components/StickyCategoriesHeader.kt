package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import com.fennonex.fiji.data.models.CategoryWithProducts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sticky header with the categories bar
 */
internal class StickyCategoriesHeader(
    private val categoriesWithProducts: List<CategoryWithProducts>,
    private val selectedCategoryUuid: String,
    private val coroutineScope: CoroutineScope,
    private val onCategorySelected: (String) -> Unit,
    private val categoryIndices: Map<String, Int>,
    private val listState: LazyListState,
    private val isProgrammaticScroll: MutableState<Boolean>
    ) {
        operator fun invoke(
            lazyItemScope: LazyItemScope, index: Int, composer: Composer, changed: Int
        ) {
            sourceInformation(
                composer,
                "C201@8224L564,198@8051L807:ProductsGrid.kt#nu61pq"
            )
            // Skips only when bit 128 is set and bit 1 is clear, meaning the caller reports no
            // changed inputs, and the composer also allows skipping.
            if ((changed and 129) == 128 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        787183801, changed, -1,
                        "com.fennonex.fiji.ui.home.components.ProductsGrid.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProductsGrid.kt:198)"
                    )
                }
                val categoriesWithProducts = categoriesWithProducts
                val selectedCategoryUuid = selectedCategoryUuid
                composer.startReplaceGroup(-458753702)
                sourceInformation(composer, "CC(remember):ProductsGrid.kt#9igjgp")
                // Any of these four changing rebuilds the click lambda, so it never keeps an old
                // scope, callback, index map or list state. Plain `or` evaluates every changed
                // call, which keeps the composer's slot reads in step.
                val invalid = composer.changedInstance(coroutineScope) or
                        composer.changed(onCategorySelected) or
                        composer.changedInstance(categoryIndices) or
                        composer.changed(listState)
                var remembered = composer.rememberedValue()
                // On first composition the slot holds Composer.Companion.Empty, so the lambda is
                // built even when nothing is invalid.
                if (invalid || remembered == Composer.Companion.Empty) {
                    val value: (String) -> Unit = { categoryUuid: String ->
                        coroutineScope.launch {
                            // Marks the scroll as programmatic while jumping to the selected category
                            isProgrammaticScroll.value = true
                            // Selection is reported before the scroll starts, so the bar
                            // highlights the category while the list is still moving.
                            onCategorySelected(categoryUuid)
                            val index = categoryIndices[categoryUuid]
                            // An unknown uuid gives a null index. The list then stays put, but the
                            // flag below is still raised and cleared.
                            index?.let { listState.animateScrollToItem(it) }
                            // Keeps the flag set for 350 ms after the animation ends, so scroll
                            // events that arrive late are still counted as programmatic.
                            delay(350)
                            isProgrammaticScroll.value = false
                        }
                    }
                    composer.updateRememberedValue(value)
                    remembered = value
                }
                composer.endReplaceGroup()
                // The remembered lambda keeps the same identity between recompositions unless the
                // inputs above change, so CategoriesBar can skip its own work.
                CategoriesBar(
                    categoriesWithProducts = categoriesWithProducts,
                    selectedCategoryUuid = selectedCategoryUuid,
                    onCategorySelected = remembered as Function1<String, Unit>,
                    modifier = Modifier.zIndex(1f),
                    composer = composer,
                    changed = 3072
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
