/*
 * Serializable record of one chosen modifier with its unit price and quantity.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class SelectedModifier(
    val uuid: String,
    val name: String,
    val quantity: Int,
    val price: Int
) {
    /**
     * Recomputed on each read, e.g. price 150 and quantity 3 give 450.
     */
    val totalPrice: Int get() = price * quantity
}
