/*
 * Holds the state of a product search screen: the query text, the product whose detail sheet is
 * open, and whether that sheet is shown. Each is a private MutableStateFlow exposed read-only.
 * filteredProducts combines the query with the repository's categories and re-runs filterProducts
 * whenever either emits. The result is shared in viewModelScope while collected and kept active
 * for 5 seconds after the last collector leaves. showProductDetail and dismissProductDetail change
 * the selection and the sheet visibility together.
 */
package com.fennonex.fiji.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.data.repository.CategoryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val categoryRepository: CategoryRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedProduct = MutableStateFlow<ProductDetail?>(null)
    val selectedProduct: StateFlow<ProductDetail?> = _selectedProduct.asStateFlow()

    private val _isProductSheetVisible = MutableStateFlow(false)
    val isProductSheetVisible: StateFlow<Boolean> = _isProductSheetVisible.asStateFlow()

    val filteredProducts: StateFlow<List<ProductDetail>> = combine(
        _searchQuery,
        categoryRepository.categories
    ) { query, categories ->
        val allProducts = categories.flatMap { it.products }
        filterProducts(query, allProducts)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun clearSearch() {
        _searchQuery.value = ""
    }

    /**
     * The product is set before the sheet is marked visible, so a visible sheet always has a
     * product.
     */
    fun showProductDetail(product: ProductDetail) {
        _selectedProduct.value = product
        _isProductSheetVisible.value = true
    }

    fun dismissProductDetail() {
        // Hiding first means the sheet is never visible while the selection is already null.
        _isProductSheetVisible.value = false
        _selectedProduct.value = null
    }

    private fun filterProducts(query: String, allProducts: List<ProductDetail>): List<ProductDetail> {
        // A blank query, spaces only, searches nothing.
        if (query.isBlank()) {
            return emptyList() // No search when no query
        }

        // For example, "  Sushi " becomes "sushi" and matches as a substring anywhere in the
        // lowercased name or description. A null description counts as no match.
        val normalizedQuery = query.trim().lowercase(Locale.getDefault())

        // In the sort, false orders before true, so names starting with the query come first. For
        // the query "ro", "Roll" precedes "Maki roll". Within each group, names sort by raw
        // case-sensitive comparison.
        return allProducts
            .filter { product ->
                // Search in name and description
                product.name.lowercase(Locale.getDefault()).contains(normalizedQuery) ||
                        product.description?.lowercase(Locale.getDefault())?.contains(normalizedQuery) == true
            }
            .sortedWith(
                compareBy(
                    // Products starting with query go first
                    { !it.name.lowercase(Locale.getDefault()).startsWith(normalizedQuery) },
                    // Then sort alphabetically
                    { it.name }
                )
            )
    }
}
