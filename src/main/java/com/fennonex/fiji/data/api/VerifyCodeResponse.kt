package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

/**
 * Bearer token and id of the user signed in by a confirmed code.
 */
@Serializable
data class VerifyCodeResponse(
    val token: String,
    val userId: String
)
