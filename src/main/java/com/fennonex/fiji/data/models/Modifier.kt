/*
 * Serializable model of one modifier; SerialName maps its snake_case JSON keys to camelCase
 * properties.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only buttonImageUrl has a default, so decoding fails when any other field is absent; byDefault
 * is read as an Int, not a Boolean.
 */
@Serializable
data class Modifier(
    val uuid: String,
    val name: String,
    val price: Int,
    @SerialName("portion_weight_grams") val portionWeightGrams: Double,
    @SerialName("button_image_url") val buttonImageUrl: String? = null,
    @SerialName("min_quantity") val minQuantity: Int,
    @SerialName("max_quantity") val maxQuantity: Int,
    @SerialName("free_quantity") val freeQuantity: Int,
    @SerialName("by_default") val byDefault: Int
)
