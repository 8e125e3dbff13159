/*
 * Wraps the two-step SMS login exchange: one call posts a phone number so a confirmation code is
 * sent, and the other posts that number with the code to verify it. Both calls send JSON bodies
 * and decode the reply into the declared response type.
 */
package com.fennonex.fiji.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class AuthApi(private val httpClient: HttpClient) {
    suspend fun sendConfirmationCode(phoneNumber: String): SendCodeResponse {
        return httpClient.post("auth/confirmation/code") {
            contentType(ContentType.Application.Json)
            setBody(SendCodeRequest(phoneNumber))
        }.body()
    }

    /**
     * This call expects the same phone number used in sendConfirmationCode, paired with the code
     * the user received.
     */
    suspend fun verifyConfirmationCode(phoneNumber: String, code: String): VerifyCodeResponse {
        return httpClient.post("auth/callback/smsCode") {
            contentType(ContentType.Application.Json)
            setBody(VerifyCodeRequest(phoneNumber, code))
        }.body()
    }
}
