/*
 * Serializable price that requires current, while old and pickup may be omitted.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ProductPrice(
    val current: Int,
    val old: Int? = null,
    val pickup: Int? = null
) {
    /**
     * Integer division truncates the remainder, so a current of 12999 gives 129.
     */
    fun getDisplayRubles(): Int = current / 100
}
