/*
 * Serializable server reply carrying a message text and an Address.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAddressResponse(
    val message: String,
    val address: Address
)
