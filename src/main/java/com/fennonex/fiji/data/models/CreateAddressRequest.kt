/*
 * Carries the serializable body for creating an address: nullable location parts, coordinates and
 * a delivery flag, with two properties mapped to snake_case keys.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property lacks a default, so each constructor argument must be supplied, with null where
 * no value exists.
 */
@Serializable
data class CreateAddressRequest(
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
