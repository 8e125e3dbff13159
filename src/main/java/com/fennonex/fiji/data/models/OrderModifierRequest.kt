/*
 * Serializable modifier entry of an order line: a modifier id plus its quantity.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderModifierRequest(
    val modifierId: String,
    val quantity: Int
)
