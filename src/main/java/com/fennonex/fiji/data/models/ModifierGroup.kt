/*
 * Models a named group of modifiers with quantity settings, converted to and from JSON through
 * kotlinx.serialization.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with SerialName are read from snake_case keys, while the other fields use their property
 * names as keys.
 */
@Serializable
data class ModifierGroup(
    val uuid: String,
    val name: String,
    @SerialName("min_quantity") val minQuantity: Int,
    @SerialName("max_quantity") val maxQuantity: Int,
    @SerialName("free_quantity") val freeQuantity: Int,
    @SerialName("by_default") val byDefault: Int,
    @SerialName("can_be_divided") val canBeDivided: Boolean,
    val modifiers: List<Modifier>
)
