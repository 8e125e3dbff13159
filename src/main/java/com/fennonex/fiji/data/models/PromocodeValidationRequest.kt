package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * Amounts are in rubles.
 */
@Serializable
data class PromocodeValidationRequest(
    val code: String,
    val subtotal: Double,
    val deliveryFee: Double
)
