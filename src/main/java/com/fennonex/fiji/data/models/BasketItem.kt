/*
 * Holds one serializable basket line built from a product with its chosen size, modifiers and
 * image variants. fromProduct copies the product's fields and media into a new item with a fresh
 * random id. The computed properties then derive a display image URL, a line total and a detail
 * string from those stored fields on each read.
 */
package com.fennonex.fiji.data.models

import com.fennonex.fiji.utils.ImageFormatSelector
import java.util.UUID
import kotlinx.serialization.Serializable

// Local basket item model
@Serializable
data class BasketItem(
    val id: String = UUID.randomUUID().toString(),
    val productId: String,
    val sizeId: String? = null, // Size ID of the selected variant
    val productName: String,
    val productDescription: String,
    val productPrice: Int,
    val productCategory: String,
    val productImage: String,
    val productImageAvif: String? = null,
    val productImageWebp: String? = null,
    val imageUrl: String? = null, // Direct image URL, preferred when present
    val quantity: Int = 1,
    val selectedSizeName: String? = null, // Display name of selected size
    val selectedModifiers: List<SelectedModifier> = emptyList()
) {
    /**
     * Prefers imageUrl when it is non-empty; otherwise it wraps the stored image fields into a
     * ProductMedia, lets ImageFormatSelector pick one, and falls back to productImage if that
     * returns null.
     */
    val optimalImageUrl: String
        get() {
            // Use direct image URL if available
            if (!imageUrl.isNullOrEmpty()) {
                return imageUrl
            }
            
            // Fallback to product media selection
            val productMedia = ProductMedia(
                type = "image",
                url = productImage,
                avif = productImageAvif,
                webp = productImageWebp
            )
            return ImageFormatSelector.selectBestImageUrl(productMedia) ?: productImage
        }
    
    val totalPrice: Int
        get() {
            val basePrice = productPrice * quantity
            // Each modifier's totalPrice is multiplied by the line quantity, so a base price of
            // 300 with one modifier totalling 50 at quantity 2 gives 600 + 100 = 700.
            val modifiersPrice = selectedModifiers.sumOf { it.totalPrice * quantity }
            return basePrice + modifiersPrice
        }
    
    // Create a Product object from BasketItem
    fun toProduct(): Product = Product(
        id = productId,
        name = productName,
        description = productDescription,
        price = productPrice,
        category = productCategory,
        image = productImage
    )
    
    // Get formatted selection details for display
    val formattedDetails: String?
        get() {
            // The size name comes first, then the modifiers as one comma-joined chunk, giving for
            // example "Large, Cheese ×2, Bacon ×1"; the result is null when neither is present.
            val details = mutableListOf<String>()
            selectedSizeName?.let { details.add(it) }
            if (selectedModifiers.isNotEmpty()) {
                details.add(selectedModifiers.joinToString(", ") { "${it.name} ×${it.quantity}" })
            }
            return if (details.isNotEmpty()) details.joinToString(", ") else null
        }
    
    companion object {
        fun fromProduct(
            product: Product,
            quantity: Int = 1,
            sizeId: String? = null,
            selectedSizeName: String? = null,
            modifiers: List<SelectedModifier> = emptyList(),
            imageUrl: String? = null,
            productMedia: ProductMedia? = null
        ): BasketItem {
            // productImage takes the media URL when it is available, else the product's own image;
            // avif and webp stay null without media. The id is left to its default, so each call
            // yields a distinct id.
            val actualImageUrl = productMedia?.url ?: product.image
            return BasketItem(
                productId = product.id,
                sizeId = sizeId,
                productName = product.name,
                productDescription = product.description,
                productPrice = product.price,
                productCategory = product.category,
                productImage = actualImageUrl,
                productImageAvif = productMedia?.avif,
                productImageWebp = productMedia?.webp,
                imageUrl = imageUrl,
                quantity = quantity,
                selectedSizeName = selectedSizeName,
                selectedModifiers = modifiers
            )
        }
    }
}
