/*
 * Serializable order line built from a basket item: product, optional size, quantity and
 * modifiers, which default to none.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class OrderItemRequest(
    val productId: String,
    val sizeId: String? = null,
    val quantity: Int,
    val modifiers: List<OrderModifierRequest> = emptyList()
)
