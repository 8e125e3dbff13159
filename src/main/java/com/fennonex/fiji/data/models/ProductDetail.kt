/*
 * Serializable product detail that derives a default size, image and price from its optional sizes
 * and media, and converts to a Product.
 */
package com.fennonex.fiji.data.models

import com.fennonex.fiji.utils.ImageFormatSelector
import kotlinx.serialization.Serializable

@Serializable
data class ProductDetail(
    val uuid: String,
    val name: String,
    val description: String? = null,
    val highlights: List<String>? = null,
    val media: List<ProductMedia>? = null,
    val badge: ProductBadge? = null,
    val sizes: List<ProductSize>? = null
) {
    /**
     * First size flagged default, else the first size; null when sizes is null or empty.
     */
    val defaultSize: ProductSize?
        get() = sizes?.find { it.isDefault } ?: sizes?.firstOrNull()

    /**
     * The default size's button image wins; otherwise the first media item goes to
     * ImageFormatSelector.
     */
    val imageUrl: String?
        get() = defaultSize?.buttonImageUrl ?: ImageFormatSelector.selectBestImageUrl(media?.firstOrNull())

    val displayPrice: Int
        get() = defaultSize?.price?.current ?: 0

    /**
     * Price falls back to 0 like displayPrice; a null description or image becomes an empty
     * string.
     */
    fun toProduct(category: String): Product = Product(
        id = uuid,
        name = name,
        description = description.orEmpty(),
        price = defaultSize?.price?.current ?: 0,
        category = category,
        image = imageUrl.orEmpty()
    )
}
