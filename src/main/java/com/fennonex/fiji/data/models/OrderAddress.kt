/*
 * Holds a serializable order address whose nullable parts getFormattedAddress joins into one
 * display line.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderAddress(
    val id: Int,
    val region: String? = null,
    val city: String? = null,
    val street: String? = null,
    val district: String? = null,
    val house: String? = null,
    @SerialName("purpose_name")
    val purposeName: String? = null
) {
    fun getFormattedAddress(): String {
        val parts = mutableListOf<String>()
        region?.takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        city?.takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        street?.takeIf { it.isNotEmpty() }?.let { parts.add("ул. $it") }
        house?.takeIf { it.isNotEmpty() }?.let { parts.add("д. $it") }
        // Null or empty parts are skipped, and district and purposeName are not used, so a city of
        // A and a street of B give "A, ул. B"; with no parts the fixed placeholder is returned.
        return if (parts.isEmpty()) "Адрес не указан" else parts.joinToString(", ")
    }
}
