package com.fennonex.fiji.data.api

import kotlinx.serialization.Serializable

/**
 * Body of PUT users/profile; dateOfBirth is an ISO date such as "1990-05-17".
 */
@Serializable
data class ProfileUpdateRequest(
    val name: String?,
    val email: String?,
    val dateOfBirth: String?
)
