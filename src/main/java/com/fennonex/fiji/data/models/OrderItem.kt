/*
 * Models one serializable order line, mapping snake_case JSON keys to camelCase properties.
 */
package com.fennonex.fiji.data.models

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent id becomes a new random UUID string, while an absent size or modifiers list stays
 * null.
 */
@Serializable
data class OrderItem(
    val id: String = UUID.randomUUID().toString(),
    @SerialName("product_name") val productName: String,
    @SerialName("size_name") val sizeName: String? = null,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
    val total: Double,
    val modifiers: List<OrderItemModifier>? = null,
)
