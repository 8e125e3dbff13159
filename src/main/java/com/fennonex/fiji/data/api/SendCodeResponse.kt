package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

/**
 * Length of the code sent by SMS and the seconds to wait before it may be sent again.
 */
@Serializable
data class SendCodeResponse(
    val codeLength: Int,
    val retryTimeout: Int
)
