package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.PromocodeValidationRequest
import com.fennonex.fiji.data.models.PromocodeValidationResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class PromocodeApi(private val httpClient: HttpClient) {
    suspend fun validatePromocode(
        token: String, request: PromocodeValidationRequest,
    ): PromocodeValidationResponse {
        return httpClient.post("promocodes/validate") {
            header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }
}
