package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

/**
 * Body of auth/callback/smsCode; phone must be the number the code was sent to.
 */
@Serializable
data class VerifyCodeRequest(
    val phone: String,
    val code: String
)
