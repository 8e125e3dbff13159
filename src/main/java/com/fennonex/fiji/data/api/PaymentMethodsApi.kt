/*
 * Fetches the available payment methods and decodes them into a list.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.PaymentMethodModel
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class PaymentMethodsApi(private val httpClient: HttpClient) {
    
    suspend fun getPaymentMethods(): List<PaymentMethodModel> {
        // No Authorization header is sent, unlike the order and profile calls.
        return httpClient.get("payment-methods") {
        }.body()
    }
}
