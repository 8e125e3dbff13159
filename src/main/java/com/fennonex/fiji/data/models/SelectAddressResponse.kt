package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * The user's addresses after one of them was selected.
 */
@Serializable
data class SelectAddressResponse(
    val addresses: List<Address>
)
