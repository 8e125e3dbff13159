/*
 * Keeps a shopping basket in memory as observable state flows and stores it as one JSON string in
 * a preferences DataStore. On construction a background job reads and decodes the stored list, and
 * addItem and clear wait for that job before they change anything. Every change replaces the whole
 * list, then updateTotals recomputes the count and price flows, then saveBasket writes the list
 * back. A new item is merged into an existing line when the product, the size and the set of
 * modifier quantities all match.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.data.models.ProductMedia
import com.fennonex.fiji.data.models.ProductSize
import com.fennonex.fiji.data.models.SelectedModifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Callers observe items, totalCount and totalPrice. Each change assigns a new list instead of
 * editing the old one, so collectors receive a fresh value every time.
 */
class BasketRepository(
    private val dataStore: DataStore<Preferences>
) {
    companion object {
        private const val TAG = "BasketRepository"
        /**
         * The whole basket is stored under this single key as a JSON array of BasketItem.
         */
        private val KEY_BASKET_ITEMS = stringPreferencesKey("basket_items")
    }

    private val _items = MutableStateFlow<List<BasketItem>>(emptyList())
    val items: StateFlow<List<BasketItem>> = _items.asStateFlow()

    // Total quantity and total price of the basket, recalculated by updateTotals()
    private val _totalCount = MutableStateFlow(0)
    private val _totalPrice = MutableStateFlow(0)

    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()
    val totalPrice: StateFlow<Int> = _totalPrice.asStateFlow()

    // Load the stored basket in the background
    private val loadJob: Job

    init {
        // Loading runs asynchronously, so items stays empty until it completes. Adding and
        // clearing wait for it, so the stored list never overwrites their change.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            loadBasket()
        }
    }

    /**
     * The totals are separate flows and are not derived from _items automatically, so this must
     * run after every change to the list. Example: lines with quantities 2 and 3 give totalCount
     * 5, and an empty list gives 0 and 0.
     */
    private fun updateTotals() {
        // Calculate totals from current items
        val currentItems = _items.value
        _totalCount.value = currentItems.sumOf { it.quantity }
        _totalPrice.value = currentItems.sumOf { it.totalPrice }
    }

    private suspend fun loadBasket() {
        try {
            // first() reads one snapshot of the preferences, so the basket is loaded once per
            // repository instance.
            val preferences = dataStore.data.first()
            // If nothing is stored yet, the basket stays empty and the totals stay at zero.
            val basketJson = preferences[KEY_BASKET_ITEMS] ?: return

            val items = Json.decodeFromString<List<BasketItem>>(basketJson)
            _items.value = items
            updateTotals()
            Log.d(TAG, "Loaded ${items.size} items from storage")
        } catch (e: Exception) {
            // Read and decode errors are logged and swallowed, which leaves the empty list in
            // place.
            Log.e(TAG, "Error loading basket from storage", e)
        }
    }

    /**
     * Encodes the list as it is when called. Errors are logged and not thrown, so the in-memory
     * change stays even when the write fails.
     */
    private suspend fun saveBasket() {
        try {
            val basketJson = Json.encodeToString(_items.value)
            dataStore.edit { preferences ->
                preferences[KEY_BASKET_ITEMS] = basketJson
            }
            Log.d(TAG, "Saved ${_items.value.size} items to storage")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving basket to storage", e)
        }
    }

    /**
     * modifiers maps a modifier uuid to its chosen count. Entries with a count of zero or less, or
     * with a uuid not found in any of productSize's modifier groups, are dropped.
     */
    suspend fun addItem(
        productId: String,
        productName: String,
        productSize: ProductSize,
        modifiers: Map<String, Int> = emptyMap(),
        quantity: Int = 1,
        productMedia: ProductMedia? = null
    ) {
        // Waiting here makes the stored basket present in _items before merging, so the load
        // cannot later replace the new item.
        loadJob.join()
        try {
            // Convert modifiers to SelectedModifier list
            val selectedModifiers = modifiers.mapNotNull { (modifierId, qty) ->
                if (qty > 0) {
                    // Find modifier in product data if available
                    val modifier = productSize.modifierGroups?.flatMap { it.modifiers }?.find { it.uuid == modifierId }
                    if (modifier != null) {
                        SelectedModifier(
                            uuid = modifier.uuid,
                            name = modifier.name,
                            quantity = qty,
                            price = modifier.price
                        )
                    } else null
                } else null
            }

            // Get image URL from productMedia or the size's button image
            val imageUrl = productMedia?.url ?: productSize.buttonImageUrl ?: ""
            val avifUrl = productMedia?.avif
            val webpUrl = productMedia?.webp

            // productDescription and productCategory are always set to empty strings. productPrice
            // comes from the size's current price.
            val newItem = BasketItem(
                productId = productId,
                sizeId = productSize.uuid,
                productName = productName,
                productDescription = "",
                productPrice = productSize.price.current,
                productCategory = "",
                productImage = imageUrl,
                productImageAvif = avifUrl,
                productImageWebp = webpUrl,
                imageUrl = productSize.buttonImageUrl,
                quantity = quantity,
                selectedSizeName = productSize.displayName,
                selectedModifiers = selectedModifiers
            )

            // Check if similar item already exists
            val existingItem = _items.value.find { item ->
                item.productId == productId &&
                        item.sizeId == productSize.uuid &&
                        item.selectedModifiers.map { "${it.uuid}:${it.quantity}" }.sorted() ==
                        selectedModifiers.map { "${it.uuid}:${it.quantity}" }.sorted()
            }

            // Modifiers are compared as sorted "uuid:quantity" strings, so their order does not
            // matter. For example, [a:1, b:2] matches [b:2, a:1] but not [a:1, b:1]. A match adds
            // to that line's quantity instead of appending a second line.
            if (existingItem != null) {
                // Update quantity
                _items.value = _items.value.map { basketItem ->
                    if (basketItem.id == existingItem.id) {
                        // copy keeps the existing id, so removeItem and updateQuantity can still
                        // find the line.
                        basketItem.copy(quantity = basketItem.quantity + quantity)
                    } else {
                        basketItem
                    }
                }
                // existingItem holds the value from before the update, so adding this call's
                // quantity gives the new total. For example, 2 + 1 logs 3.
                Log.d(TAG, "Updated quantity for: ${existingItem.productName}, new qty: ${existingItem.quantity + quantity}")
            } else {
                // Add new item
                _items.value = _items.value + newItem
                Log.d(TAG, "Added item to basket: ${newItem.productName} x$quantity")
            }

            // Update totals and save basket
            updateTotals()
            saveBasket()
            Log.d(TAG, "Total items in basket: ${_items.value.size}")
        } catch (e: Exception) {
            Log.e(TAG, "Error adding item to basket", e)
            // The error is rethrown after logging so the caller learns of it. Failures in
            // saveBasket do not reach this point because saveBasket catches its own errors.
            throw e
        }
    }

    suspend fun removeItem(itemId: String) {
        // An id that matches no line leaves the list unchanged, but the totals are still
        // recomputed and the list is still saved.
        _items.value = _items.value.filter { it.id != itemId }
        updateTotals()
        saveBasket()
        Log.d(TAG, "Removed item from basket: $itemId")
    }

    suspend fun updateQuantity(itemId: String, newQuantity: Int) {
        // A quantity of zero or less deletes the line, so updateQuantity(id, 0) acts like
        // removeItem(id).
        if (newQuantity <= 0) {
            removeItem(itemId)
            return
        }

        _items.value = _items.value.map { item ->
            if (item.id == itemId) {
                item.copy(quantity = newQuantity)
            } else {
                item
            }
        }
        updateTotals()
        saveBasket()
        Log.d(TAG, "Updated quantity for item $itemId to $newQuantity")
    }

    /**
     * Waiting for the load keeps the stored basket from reappearing after it has been cleared. The
     * save then writes an empty JSON array.
     */
    suspend fun clear() {
        loadJob.join()
        _items.value = emptyList()
        updateTotals()
        saveBasket()
        Log.d(TAG, "Basket cleared")
    }

    /**
     * Matches on productId alone, so any size or modifier combination counts as a match. It reads
     * the current list without waiting for loadJob.
     */
    fun isInBasket(productId: String): Boolean {
        return _items.value.any { it.productId == productId }
    }
}
