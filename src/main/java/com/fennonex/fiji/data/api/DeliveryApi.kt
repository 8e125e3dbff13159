/*
 * Fetches the delivery settings with a single GET request and decodes the reply directly into a
 * DeliverySettings object.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.DeliverySettings
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class DeliveryApi(private val httpClient: HttpClient) {
    suspend fun getDeliverySettings(): DeliverySettings {
        return httpClient.get("delivery/settings").body()
    }
}
