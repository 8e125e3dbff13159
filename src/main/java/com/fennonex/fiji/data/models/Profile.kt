/*
 * Models a user profile for kotlinx serialization, with every field optional.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * Each property is nullable and defaults to null, so decoding accepts both missing keys and
 * explicit nulls.
 */
@Serializable
data class Profile(
    val userId: String? = null,
    val name: String? = null,
    val mobile: String? = null,
    val dateOfBirth: String? = null,
    val email: String? = null,
    val emailValidationStatus: String? = null,
    val selectedAddressId: Int? = null,
    val lastSelectedAddressId: Int? = null,
    val lastDeliveryOption: String? = null,
    val source: String? = null,
    val isClient: Boolean? = null,
    val isConfirmedAge18: Boolean? = null
)
