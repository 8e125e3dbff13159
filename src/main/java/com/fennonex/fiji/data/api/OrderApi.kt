/*
 * Sends a JSON POST that creates an order for the user identified by the bearer token, and decodes
 * the reply into CreateOrderResponse.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.CreateOrderRequest
import com.fennonex.fiji.data.models.CreateOrderResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class OrderApi(private val httpClient: HttpClient) {
    suspend fun createOrder(token: String, request: CreateOrderRequest): CreateOrderResponse {
        // The path has no host, so the injected client must supply the base URL; request or
        // decoding failures are not caught here and reach the caller.
        return httpClient.post("orders") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }
}
