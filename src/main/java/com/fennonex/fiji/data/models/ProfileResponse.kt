package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * Answer of users/profile: the profile and the user's saved addresses.
 */
@Serializable
data class ProfileResponse(
    val profileView: Profile,
    val addresses: List<Address>
)
