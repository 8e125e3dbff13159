/*
 * Serializable wrapper that decodes an object whose only field is an order.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponse(
    val order: Order
)
