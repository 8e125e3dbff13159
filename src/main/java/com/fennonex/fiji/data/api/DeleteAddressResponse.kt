/*
 * Reply to deleting an address; message is null when the server omits it.
 */
package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAddressResponse(
    val message: String? = null
)
