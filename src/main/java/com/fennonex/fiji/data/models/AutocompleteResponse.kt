/*
 * Serializable autocomplete reply holding a list of address suggestions.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class AutocompleteResponse(
    val suggestions: List<AddressSuggestion>
)
