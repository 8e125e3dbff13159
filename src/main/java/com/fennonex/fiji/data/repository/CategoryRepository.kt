/*
 * Keeps the category list in state flows that callers observe, and fills it from the category API.
 * loadCategories calls the API only while the list is empty, fetchCategories calls it every time,
 * and clearCache empties the list so the next loadCategories fetches again. A failed fetch keeps
 * the previous list and publishes the exception through error, and isLoading stays true only while
 * a fetch runs.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.CategoryApi
import com.fennonex.fiji.data.models.CategoryWithProducts
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CategoryRepository(
    private val categoryApi: CategoryApi
) {
    companion object {
        private const val TAG = "CategoryRepository"
    }

    private val _categories = MutableStateFlow<List<CategoryWithProducts>>(emptyList())
    val categories: StateFlow<List<CategoryWithProducts>> = _categories.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<Exception?>(null)
    val error: StateFlow<Exception?> = _error.asStateFlow()

    suspend fun loadCategories() {
        // Return cached data if already loaded; fetchCategories() forces a re-fetch.
        if (_categories.value.isNotEmpty()) {
            Log.d(TAG, "Using cache (${_categories.value.size} categories)")
            return
        }

        fetchCategories()
    }

    suspend fun fetchCategories() {
        // The old error is cleared before the call, so observers see only the result of this
        // attempt.
        _isLoading.value = true
        _error.value = null

        try {
            val fetchedCategories = categoryApi.getCategories()
            _categories.value = fetchedCategories
            Log.d(TAG, "Loaded ${fetchedCategories.size} categories")

            // Log the first product's name and imageUrl
            val firstProduct = fetchedCategories.firstOrNull()?.products?.firstOrNull()
            if (firstProduct != null) {
                Log.d(TAG, "First product: ${firstProduct.name}, imageUrl: ${firstProduct.imageUrl}")
            }
        } catch (e: Exception) {
            _error.value = e
            Log.e(TAG, "Error loading categories", e)
        } finally {
            // Runs on success and on failure alike, so the loading flag never stays set after a
            // fetch ends.
            _isLoading.value = false
        }
    }

    fun clearCache() {
        _categories.value = emptyList()
        _error.value = null
    }
}
