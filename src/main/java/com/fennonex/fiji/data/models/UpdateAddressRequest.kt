/*
 * Request body holding a delivery address, its coordinates and a silent-delivery flag, with two
 * fields mapped to snake_case JSON keys.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields are nullable and have no defaults, so callers must pass every value, using null where
 * a part is not set.
 */
@Serializable
data class UpdateAddressRequest(
    val region: String?,
    val city: String?,
    val street: String?,
    val house: String?,
    val building: String?,
    val entrance: String?,
    val floor: String?,
    val flat: String?,
    val intercom: String?,
    @SerialName("purpose_name") val purposeName: String?,
    val lat: Double?,
    val lon: Double?,
    @SerialName("is_silent_delivery") val isSilentDelivery: Boolean?
)
