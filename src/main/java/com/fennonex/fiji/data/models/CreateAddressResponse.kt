/*
 * Decodes the create-address reply; message and address have no defaults, so both are required.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateAddressResponse(
    val message: String,
    val address: Address
)
