/*
 * Holds one serializable size option of a product, mapping snake_case JSON keys to properties and
 * deriving display text for its name and portion weight.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductSize(
    val uuid: String,
    @SerialName("size_code") val sizeCode: String? = null,
    @SerialName("size_name") val sizeName: String? = null,
    @SerialName("is_default") val isDefault: Boolean,
    @SerialName("portion_weight_grams") val portionWeightGrams: Double,
    @SerialName("button_image_url") val buttonImageUrl: String? = null,
    @SerialName("measure_unit_type") val measureUnitType: String,
    val kilocalories: Int,
    val protein: String,
    val fats: String,
    val carbohydrates: String,
    val price: ProductPrice,
    @SerialName("modifier_groups") val modifierGroups: List<ModifierGroup>? = null
) {
    /**
     * Uses sizeName, then sizeCode, then a fixed label when both are null.
     */
    val displayName: String
        get() = sizeName ?: sizeCode ?: "Стандарт"

    val weightDisplay: String
        get() {
            // Any unit type other than "MILLILITER" is shown in grams.
            val unit = if (measureUnitType == "MILLILITER") "мл" else "г"
            // Whole weights drop the decimals, so 250.0 shows as "250" and 12.5 as "12.5";
            // String.format uses the default locale, so the separator may be a comma.
            val weight = if (portionWeightGrams % 1 == 0.0)
                portionWeightGrams.toInt().toString()
            else
                String.format("%.1f", portionWeightGrams)
            return "$weight $unit"
        }
}
