/*
 * Wraps the user profile endpoints: reading the profile, updating it with a PUT and marking a
 * saved address as selected. Each call sends the caller's bearer token and decodes the JSON reply
 * into a response model.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.ProfileResponse
import com.fennonex.fiji.data.models.SelectAddressResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ProfileApi(private val httpClient: HttpClient) {
    
    suspend fun getProfile(token: String): ProfileResponse {
        return httpClient.get("users/profile") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }.body()
    }
    
    /**
     * Any of name, email or dateOfBirth left null is still passed into ProfileUpdateRequest, so
     * whether it is sent depends on how that class is serialized.
     */
    suspend fun updateProfile(token: String, name: String? = null, email: String? = null, dateOfBirth: String? = null): ProfileResponse {
        return httpClient.put("users/profile") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(ProfileUpdateRequest(name, email, dateOfBirth))
        }.body()
    }
    
    suspend fun selectAddress(token: String, addressId: Int): SelectAddressResponse {
        return httpClient.post("users/addresses/$addressId/select") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            // An empty map serializes to {}, so the POST carries a JSON body even though the
            // address id travels only in the path.
            setBody(mapOf<String, String>())
        }.body()
    }
}
