/*
 * Holds delivery and pickup pricing settings read from snake_case JSON keys, and derives fees,
 * thresholds, hint messages and order totals from a ruble subtotal. The message helpers reuse the
 * threshold checks. calculateTotal adds the delivery fee to the subtotal and subtracts a discount
 * the caller supplies.
 */
package com.fennonex.fiji.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeliverySettings(
    @SerialName("base_delivery_fee")
    val baseDeliveryFee: Double,
    @SerialName("free_delivery_from")
    val freeDeliveryFrom: Double,
    @SerialName("min_order_amount")
    val minOrderAmount: Double,
    @SerialName("delivery_time_minutes")
    val deliveryTimeMinutes: Double,
    @SerialName("pickup_time_minutes")
    val pickupTimeMinutes: Double,
    @SerialName("working_hours_start")
    val workingHoursStart: String,
    @SerialName("working_hours_end")
    val workingHoursEnd: String,
    @SerialName("is_delivery_enabled")
    val isDeliveryEnabled: Boolean = true,
    @SerialName("is_pickup_enabled")
    val isPickupEnabled: Boolean = true,
    @SerialName("pickup_address")
    val pickupAddress: String = "г. Москва, ул. Примерная, д. 1",
    /** Скидка в процентах при самовывозе (0 = выключена). */
    @SerialName("pickup_discount_percent")
    val pickupDiscountPercent: Double = 0.0
) {
    companion object {
        fun default() = DeliverySettings(
            baseDeliveryFee = 150.0,
            freeDeliveryFrom = 1000.0,
            minOrderAmount = 300.0,
            deliveryTimeMinutes = 60.0,
            pickupTimeMinutes = 30.0,
            workingHoursStart = "09:00",
            workingHoursEnd = "23:00",
            isDeliveryEnabled = true,
            isPickupEnabled = true,
            pickupAddress = "г. Москва, ул. Примерная, д. 1",
            pickupDiscountPercent = 0.0
        )
    }

    /**
     * Only the exact string "pickup" waives the fee, and any other value is charged as delivery.
     * With the defaults, a subtotal of 999 costs 150 and a subtotal of 1000 costs 0.
     */
    fun calculateDeliveryFee(subtotalRubles: Double, deliveryType: String): Double {
        if (deliveryType == "pickup") return 0.0
        if (subtotalRubles >= freeDeliveryFrom) return 0.0
        return baseDeliveryFee
    }

    fun meetsMinimumOrder(subtotalRubles: Double): Boolean {
        return subtotalRubles >= minOrderAmount
    }

    fun amountForFreeDelivery(subtotalRubles: Double): Double? {
        // Returns null once the threshold is reached. With the defaults, a subtotal of 700 returns
        // 300.
        if (subtotalRubles >= freeDeliveryFrom) return null
        return freeDeliveryFrom - subtotalRubles
    }

    fun freeDeliveryMessage(subtotalRubles: Double): String? {
        val remaining = amountForFreeDelivery(subtotalRubles) ?: return null
        // %.0f rounds the remainder to whole rubles, using the default locale.
        return String.format("До бесплатной доставки осталось %.0f ₽", remaining)
    }

    fun minimumOrderMessage(subtotalRubles: Double): String? {
        if (meetsMinimumOrder(subtotalRubles)) return null
        // With the default minimum of 300, a subtotal of 250 gives 50.
        val missing = minOrderAmount - subtotalRubles
        return String.format("До минимальной суммы заказа осталось %.0f ₽", missing)
    }

    /** Сумма скидки самовывоза (рубли) с корзины. */
    fun calculatePickupDiscount(subtotalRubles: Double): Double {
        if (pickupDiscountPercent <= 0) return 0.0
        // Rounds to the nearest whole ruble. For example, 1234 at 5% is 61.7, which becomes 62.
        return kotlin.math.round(subtotalRubles * pickupDiscountPercent / 100.0)
    }

    fun calculateTotal(subtotalRubles: Double, deliveryType: String, discountRubles: Double = 0.0): Double {
        // The fee is based on the subtotal before discount, so a discount cannot push the order
        // below the free-delivery threshold.
        val fee = calculateDeliveryFee(subtotalRubles, deliveryType)
        // Clamped at zero, so a discount larger than subtotal plus fee gives 0 instead of a
        // negative total.
        return maxOf(0.0, subtotalRubles + fee - discountRubles)
    }
}
