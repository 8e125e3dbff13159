/*
 * Holds one order as decoded by kotlinx.serialization, with its money amounts, optional address,
 * line items and promocodes.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "uuid" key fills id; fields with a null default may be absent, but a missing non-default
 * field makes decoding fail.
 */
@Serializable
data class Order(
    @SerialName("uuid") val id: String,
    val orderNumber: String,
    val status: String,
    val deliveryType: String,
    val paymentMethod: String,
    val subtotal: Double,
    val deliveryFee: Double,
    val discount: Double,
    val total: Double,
    val scheduledAt: String? = null,
    val notes: String? = null,
    val createdAt: String,
    val address: OrderAddress? = null,
    val items: List<OrderItem>,
    val promocodes: List<OrderPromocode>? = null
)
