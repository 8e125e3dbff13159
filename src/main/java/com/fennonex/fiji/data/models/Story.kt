/*
 * Serializable story entry with title, image and order, exposing uuid and image under second
 * names.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Story(
    val uuid: String,
    val title: String,
    val image: String,
    val order: Int
) {
    /**
     * Getters without backing fields, so id and imageUrl are not serialized and always mirror uuid
     * and image.
     */
    val id: String get() = uuid
    val imageUrl: String get() = image
}
