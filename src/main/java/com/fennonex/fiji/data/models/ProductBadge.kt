/*
 * Serializable pair of a badge's label text and its color string, nested in ProductDetail.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ProductBadge(
    val text: String,
    val color: String
)
