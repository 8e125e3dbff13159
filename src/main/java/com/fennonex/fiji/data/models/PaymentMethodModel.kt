/*
 * Holds one serializable payment option, where description, icon and metadata default to null when
 * absent from input, while order must be supplied; the id getter has no backing field, so it is
 * not serialized.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodModel(
    val code: String,
    val label: String,
    val enabled: Boolean,
    val description: String? = null,
    val order: Int,
    val icon: String? = null,
    val metadata: PaymentMetadata? = null
) {
    // Alias of code
    val id: String get() = code
}
