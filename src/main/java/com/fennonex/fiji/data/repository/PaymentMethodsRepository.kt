/*
 * Holds payment methods in observable state flows, starting empty and filled with the API's list
 * sorted ascending by each model's order value. loadPaymentMethods skips the request only after a
 * successful fetch that returned at least one method, so an empty response is fetched again on
 * every load. fetchPaymentMethods always calls the API and raises the loading flag around it. It
 * records a failure in the error flow and keeps the current list. getEnabledMethods and findByCode
 * read the latest snapshot synchronously, returning empty or null until a fetch has filled it.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.PaymentMethodsApi
import com.fennonex.fiji.data.models.PaymentMethodModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository for payment methods with cache support.
 */
class PaymentMethodsRepository(
    private val paymentMethodsApi: PaymentMethodsApi
) {
    companion object {
        private const val TAG = "PaymentMethodsRepository"
    }

    // In-memory cache
    private val _paymentMethods = MutableStateFlow<List<PaymentMethodModel>>(emptyList())
    val paymentMethods: StateFlow<List<PaymentMethodModel>> = _paymentMethods.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<Exception?>(null)
    val error: StateFlow<Exception?> = _error.asStateFlow()

    private var isLoaded = false

    /**
     * Load payment methods from API.
     * Uses cache if already loaded.
     */
    suspend fun loadPaymentMethods() {
        if (isLoaded && _paymentMethods.value.isNotEmpty()) {
            Log.d(TAG, "Using cache (${_paymentMethods.value.size} payment methods)")
            return
        }

        fetchPaymentMethods()
    }

    /**
     * Fetch payment methods from API (ignores cache).
     * Sorts by order field.
     */
    suspend fun fetchPaymentMethods() {
        _isLoading.value = true
        _error.value = null

        try {
            val allMethods = paymentMethodsApi.getPaymentMethods()
            // sortedBy is stable, so methods with equal order keep the API's sequence; e.g. orders
            // 2, 1, 2 for A, B, C give B, A, C.
            val sorted = allMethods.sortedBy { it.order }

            _paymentMethods.value = sorted
            isLoaded = true
            Log.d(TAG, "Loaded ${allMethods.size} payment methods")
        } catch (e: Exception) {
            _error.value = e
            Log.e(TAG, "Error loading payment methods", e)
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Get only enabled payment methods.
     */
    fun getEnabledMethods(): List<PaymentMethodModel> {
        return _paymentMethods.value.filter { it.enabled }
    }

    /**
     * Find payment method by code.
     */
    fun findByCode(code: String): PaymentMethodModel? {
        // Returns the first match if several methods share a code, and null when none matches or
        // the list is empty.
        return _paymentMethods.value.find { it.code == code }
    }

    /**
     * Clear cache.
     */
    fun clearCache() {
        _paymentMethods.value = emptyList()
        _error.value = null
        isLoaded = false
    }
}
