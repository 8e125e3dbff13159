/*
 * Holds a checked promo code and builds a one-line label whose wording depends on the discount
 * type.
 */
package com.fennonex.fiji.data.models

data class ValidatedPromocode(
    val code: String,
    val discountType: DiscountType,
    val discountValue: Double,
    val discountAmountKopecks: Int,
    val description: String
) {
    /**
     * Converts kopecks to rubles: 15050 gives 150.5, which the FIXED label truncates to 150.
     */
    val discountAmountRubles: Double get() = discountAmountKopecks / 100.0

    val displayText: String get() = when (discountType) {
        DiscountType.PERCENT -> "$code: скидка ${discountValue.toInt()}%"
        DiscountType.FIXED -> "$code: скидка ${discountAmountRubles.toInt()} ₽"
        DiscountType.FREE_DELIVERY -> "$code: бесплатная доставка"
    }
}
