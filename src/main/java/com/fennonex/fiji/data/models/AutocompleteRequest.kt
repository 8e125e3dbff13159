/*
 * Serializable autocomplete query with search text, a result count defaulting to ten and an
 * optional city.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

@Serializable
data class AutocompleteRequest(
    val query: String,
    val count: Int = 10,
    val city: String? = null
)
