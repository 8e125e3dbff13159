/*
 * Serializable media record where type and url are required; avif, webp and thumbnail default to
 * null, so input may omit them.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ProductMedia(
    val type: String,
    val url: String,
    val avif: String? = null,
    val webp: String? = null,
    val thumbnail: String? = null
)
