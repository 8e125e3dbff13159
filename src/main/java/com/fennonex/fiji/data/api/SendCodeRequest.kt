package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

/**
 * Body of auth/confirmation/code; phone is the full number with its country code, e.g. "79123456789".
 */
@Serializable
data class SendCodeRequest(
    val phone: String
)
