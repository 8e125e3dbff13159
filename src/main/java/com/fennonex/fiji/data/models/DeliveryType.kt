/*
 * Enum of two delivery modes, each tied to a lowercase string value.
 */
package com.fennonex.fiji.data.models

enum class DeliveryType(val value: String) {
    DELIVERY("delivery"),
    PICKUP("pickup");

    companion object {
        /**
         * Unmatched strings such as "courier" fall back to DELIVERY instead of null.
         */
        fun fromString(value: String): DeliveryType {
            return values().firstOrNull { it.value == value } ?: DELIVERY
        }
    }
}
