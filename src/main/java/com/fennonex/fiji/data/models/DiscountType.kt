/*
 * Enum of discount kinds, each tied to a lowercase string value.
 */
package com.fennonex.fiji.data.models

enum class DiscountType(val value: String) {
    PERCENT("percent"),
    FIXED("fixed"),
    FREE_DELIVERY("free_delivery");

    companion object {
        /**
         * Null or unmatched input returns null, so callers must handle a missing type.
         */
        fun fromString(value: String?): DiscountType? {
            return values().find { it.value == value }
        }
    }
}
