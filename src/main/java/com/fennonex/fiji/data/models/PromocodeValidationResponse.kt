package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * discountType is one of DiscountType's values; discountAmount is in rubles. An invalid code comes
 * with valid false and the reason in error.
 */
@Serializable
data class PromocodeValidationResponse(
    val valid: Boolean,
    val discountType: String? = null,
    val discountValue: String? = null,
    val discountAmount: Double? = null,
    val description: String? = null,
    val error: String? = null
)
