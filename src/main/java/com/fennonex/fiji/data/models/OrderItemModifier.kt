/*
 * Describes one add-on within an order item's modifiers list; none of its fields has a default, so
 * decoding requires every key.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderItemModifier(
    @SerialName("modifier_name") val modifierName: String,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
)
