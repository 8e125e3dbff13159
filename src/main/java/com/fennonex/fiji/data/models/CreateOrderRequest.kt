/*
 * Request body for placing an order: deliveryType, paymentMethod and items must always be
 * supplied, while the optional fields default to null and source to "android".
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequest(
    val deliveryType: String,
    val paymentMethod: String,
    val addressId: Int? = null,
    val scheduledAt: String? = null,
    val notes: String? = null,
    val promocode: String? = null,
    val source: String = "android",
    val items: List<OrderItemRequest>
)
