package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.OrderApi
import com.fennonex.fiji.data.models.CreateOrderRequest
import com.fennonex.fiji.data.models.Order
import com.fennonex.fiji.domain.auth.AuthManager

/**
 * Repository for order operations.
 */
class OrderRepository(
    private val orderApi: OrderApi,
    private val authManager: AuthManager
) {
    companion object {
        private const val TAG = "OrderRepository"
    }

    /**
     * Create an order. Requires an authentication token.
     *
     * @param request The CreateOrderRequest with items, paymentMethod, deliveryType, etc.
     * @return The created Order
     * @throws Exception on error
     */
    suspend fun createOrder(request: CreateOrderRequest): Order {
        // Fails before any network call when there is no token, so no unauthenticated request is
        // sent.
        val token = authManager.getToken()
            ?: throw Exception("No authentication token")

        Log.d(TAG, "Creating order: deliveryType=${request.deliveryType}, paymentMethod=${request.paymentMethod}, items=${request.items.size}")

        try {
            val response = orderApi.createOrder(
                token = token,
                request = request
            )
            // Only the order inside the response is returned; the rest of the response is dropped.
            Log.d(TAG, "Order created successfully: orderNumber=${response.order.orderNumber}")
            return response.order
        } catch (e: Exception) {
            Log.e(TAG, "Error creating order", e)
            // Rethrown after logging so callers still see the failure; nothing is cached or
            // retried here.
            throw e
        }
    }
}
