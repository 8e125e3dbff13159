/*
 * Pairs a suggestion's string value with structured address fields, serializable via
 * kotlinx.serialization.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class AddressSuggestion(
    val value: String,
    val data: AddressSuggestionData
)
