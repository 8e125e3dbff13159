/*
 * Holds delivery settings in observable state flows, starting from DeliverySettings.default() and
 * replacing them with what DeliveryApi returns. loadDeliverySettings calls the API only until one
 * fetch has succeeded, while fetchDeliverySettings always calls it. A fetch raises the loading
 * flag around the request and records any exception in the error flow, leaving the previous
 * settings visible. clearCache restores the defaults and lets the next load fetch again.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.DeliveryApi
import com.fennonex.fiji.data.models.DeliverySettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository for delivery settings with cache support.
 */
class DeliveryRepository(
    private val deliveryApi: DeliveryApi
) {
    companion object {
        private const val TAG = "DeliveryRepository"
    }

    // In-memory cache
    private val _deliverySettings = MutableStateFlow(DeliverySettings.default())
    val deliverySettings: StateFlow<DeliverySettings> = _deliverySettings.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<Exception?>(null)
    val error: StateFlow<Exception?> = _error.asStateFlow()

    /**
     * Set only after a successful fetch, so a failed fetch leaves loadDeliverySettings free to
     * retry on its next call.
     */
    private var isLoaded = false

    /**
     * Load delivery settings from API.
     * Uses cache if already loaded.
     */
    suspend fun loadDeliverySettings() {
        if (isLoaded) {
            Log.d(TAG, "Using cached delivery settings")
            return
        }
        fetchDeliverySettings()
    }

    /**
     * Fetch delivery settings from API (ignores cache).
     * Keeps the current settings on error.
     */
    suspend fun fetchDeliverySettings() {
        _isLoading.value = true
        // Cleared before the request so an error from an earlier attempt does not outlive a new
        // one.
        _error.value = null

        try {
            val settings = deliveryApi.getDeliverySettings()
            _deliverySettings.value = settings
            isLoaded = true
            Log.d(TAG, "Loaded delivery settings: baseDeliveryFee=${settings.baseDeliveryFee}, freeDeliveryFrom=${settings.freeDeliveryFrom}")
        } catch (e: Exception) {
            _error.value = e
            Log.e(TAG, "Error loading delivery settings, using defaults", e)
        } finally {
            // Runs on both success and failure, so isLoading does not stay true after an
            // exception.
            _isLoading.value = false
        }
    }

    /**
     * Clear cache and reset to default settings.
     */
    fun clearCache() {
        _deliverySettings.value = DeliverySettings.default()
        _error.value = null
        isLoaded = false
    }
}
