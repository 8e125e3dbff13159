package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * A promocode applied to an order.
 */
@Serializable
data class OrderPromocode(
    val code: String
)
