/*
 * Optional address parts and coordinates, each null unless supplied.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * Null defaults let deserialization accept input missing any field.
 */
@Serializable
data class AddressSuggestionData(
    val city: String? = null,
    val street: String? = null,
    val house: String? = null,
    val region: String? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
