/*
 * Holds one delivery address decoded with kotlinx.serialization, where SerialName maps snake_case
 * JSON keys to camelCase properties and every field except id defaults to null. Both text builders
 * join the present parts with ", " and return a fixed placeholder when none remain.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    val id: Int,
    val region: String? = null,
    val city: String? = null,
    val street: String? = null,
    val district: String? = null,
    val house: String? = null,
    val building: String? = null,
    val entrance: String? = null,
    val floor: String? = null,
    val flat: String? = null,
    val intercom: String? = null,
    @SerialName("purpose_name")
    val purposeName: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    @SerialName("is_entrance_validated")
    val isEntranceValidated: Boolean? = null,
    @SerialName("is_silent_delivery")
    val isSilentDelivery: Boolean? = null
) {
    /**
     * Null parts are dropped, and building is also dropped when empty, so street "Tverskaya",
     * house "7", building "" gives "Tverskaya, 7".
     */
    val formattedAddress: String get() {
        val parts = buildList {
            street?.let { add(it) }
            house?.let { add(it) }
            building?.takeIf { it.isNotEmpty() }?.let { add(it) }
        }
        // An empty street or house string still counts as a part, so the placeholder appears only
        // when street and house are null and building is null or empty.
        return if (parts.isEmpty()) "Адрес не указан" else parts.joinToString(", ")
    }
    
    /**
     * Same as formattedAddress with city first, e.g. "Moscow, Tverskaya, 7".
     */
    fun getFullAddress(): String {
        val parts = buildList {
            city?.let { add(it) }
            street?.let { add(it) }
            house?.let { add(it) }
            building?.takeIf { it.isNotEmpty() }?.let { add(it) }
        }
        return if (parts.isEmpty()) "Адрес не указан" else parts.joinToString(", ")
    }
}
