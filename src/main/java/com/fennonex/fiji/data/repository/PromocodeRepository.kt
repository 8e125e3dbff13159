/*
 * Checks a promo code against the backend for one order. It reads the auth token, normalizes the
 * code, converts kopeck amounts to currency units and returns the API response as is.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.PromocodeApi
import com.fennonex.fiji.data.models.PromocodeValidationRequest
import com.fennonex.fiji.data.models.PromocodeValidationResponse
import com.fennonex.fiji.domain.auth.AuthManager
import java.util.Locale

class PromocodeRepository(
    private val promocodeApi: PromocodeApi,
    private val authManager: AuthManager
) {
    companion object {
        private const val TAG = "PromocodeRepository"
    }

    suspend fun validatePromocode(
        code: String,
        subtotalKopecks: Int,
        deliveryFeeKopecks: Int
    ): PromocodeValidationResponse {
        // The call fails before any request is built when no token exists, so the API is never
        // called without one.
        val token = authManager.getToken() ?: throw Exception("No authentication token")
        
        val request = PromocodeValidationRequest(
            code = code.trim().uppercase(),
            subtotal = subtotalKopecks / 100.0,
            deliveryFee = deliveryFeeKopecks / 100.0
        )
        
        Log.d(TAG, "Validating promocode: ${request.code}, subtotal: ${request.subtotal}, deliveryFee: ${request.deliveryFee}")
        
        return try {
            val response = promocodeApi.validatePromocode(token, request)
            Log.d(TAG, "Promocode validation result: valid=${response.valid}, discountType=${response.discountType}, discountAmount=${response.discountAmount}")
            response
        } catch (e: Exception) {
            Log.e(TAG, "Error validating promocode", e)
            throw e
        }
    }
}
