/*
 * Wraps the address endpoints of an HTTP API around a shared Ktor client: it looks up address
 * suggestions and creates, updates and deletes a user's addresses. Each method is a suspend call
 * that adds the caller's token as a Bearer Authorization header, sends JSON when there is a body,
 * and deserializes the reply into its declared response type. The class keeps no state between
 * calls, so the methods can be called in any order.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.AutocompleteRequest
import com.fennonex.fiji.data.models.AutocompleteResponse
import com.fennonex.fiji.data.models.CreateAddressRequest
import com.fennonex.fiji.data.models.CreateAddressResponse
import com.fennonex.fiji.data.models.UpdateAddressRequest
import com.fennonex.fiji.data.models.UpdateAddressResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class AddressApi(private val httpClient: HttpClient) {
    companion object {
        /**
         * Used when autocomplete is called without a city argument; passing null explicitly hands
         * null to AutocompleteRequest instead.
         */
        const val DEFAULT_CITY = "Якутск"
        const val DEFAULT_REGION = "Республика Саха (Якутия)"
    }

    suspend fun autocomplete(
        token: String, query: String, count: Int = 10, city: String? = DEFAULT_CITY,
    ): AutocompleteResponse {
        return httpClient.post("geocoding/suggest") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(AutocompleteRequest(query, count, city))
        }.body()
    }

    suspend fun createAddress(token: String, request: CreateAddressRequest?): CreateAddressResponse {
        return httpClient.post("users/addresses") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun updateAddress(
        token: String, addressId: Int, request: UpdateAddressRequest?,
    ): UpdateAddressResponse {
        // The address id goes in the path, so the request body does not need to identify the
        // address.
        return httpClient.put("users/addresses/$addressId") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun deleteAddress(token: String, addressId: Int): DeleteAddressResponse {
        // No content type is set because this request sends no body.
        return httpClient.delete("users/addresses/${addressId}") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }.body()
    }
}
