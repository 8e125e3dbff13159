/*
 * Holds one category and its products, in the form kotlinx.serialization decodes and encodes.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing button_image_url becomes null, but uuid, name and products are required.
 */
@Serializable
data class CategoryWithProducts(
    val uuid: String,
    val name: String,
    @SerialName("button_image_url")
    val buttonImageUrl: String? = null,
    val products: List<ProductDetail>
)
