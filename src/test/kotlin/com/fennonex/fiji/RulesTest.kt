/*
 * Plain unit tests that call the model classes directly, with no app or shop stub started, and pin
 * each rule to exact figures. Boundary values sit on both sides of each threshold.
 */
package com.fennonex.fiji

import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.data.models.DeliverySettings
import com.fennonex.fiji.data.models.SelectedModifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pricing and display rules that the basket, checkout and address jobs rest on. */
class RulesTest {

    @Test
    fun deliverySettingsPriceAnOrder() {
        // Only the pickup discount is changed. The assertions below fix the defaults: a 150 ₽ fee
        // below 1000 ₽, free delivery from 1000 ₽, and a 300 ₽ minimum order.
        val settings = DeliverySettings.default().copy(pickupDiscountPercent = 5.0)
        assertEquals(150.0, settings.calculateDeliveryFee(999.0, "delivery"), 0.0)
        // At 999 ₽ the fee applies and at 1000 ₽ it does not, so the free-delivery bound is
        // inclusive.
        assertEquals(0.0, settings.calculateDeliveryFee(1000.0, "delivery"), 0.0)
        // Pickup is never charged, even for an order far below the minimum.
        assertEquals(0.0, settings.calculateDeliveryFee(10.0, "pickup"), 0.0)
        assertFalse(settings.meetsMinimumOrder(299.0))
        assertTrue(settings.meetsMinimumOrder(300.0))
        assertEquals("До бесплатной доставки осталось 600 ₽", settings.freeDeliveryMessage(400.0))
        assertNull(settings.freeDeliveryMessage(1000.0))
        assertEquals("До минимальной суммы заказа осталось 50 ₽", settings.minimumOrderMessage(250.0))
        assertNull(settings.minimumOrderMessage(300.0))
        // 5 % of 1234 is 61.7, and 62 is expected, so the discount is rounded to whole rubles.
        assertEquals(62.0, settings.calculatePickupDiscount(1234.0), 0.0)
        assertEquals(0.0, DeliverySettings.default().calculatePickupDiscount(1234.0), 0.0)
        // A 500 ₽ discount on 100 ₽ plus the 150 ₽ fee would give −250, and the total stops at
        // zero instead.
        assertEquals(0.0, settings.calculateTotal(100.0, "delivery", discountRubles = 500.0), 0.0)
    }

    @Test
    fun basketItemPricesModifiersPerUnitAndListsItsChoices() {
        val item = BasketItem(
            productId = "p", productName = "Ролл", productDescription = "", productPrice = 500,
            productCategory = "", productImage = "", quantity = 2, selectedSizeName = "8 шт",
            selectedModifiers = listOf(SelectedModifier("a", "Соус", 1, 100), SelectedModifier("b", "Имбирь", 2, 50))
        )
        // Modifiers are priced per unit: (500 + 100×1 + 50×2) × 2 = 1400.
        assertEquals(1400, item.totalPrice)
        assertEquals("8 шт, Соус ×1, Имбирь ×2", item.formattedDetails)
        // With neither a size nor modifiers there are no details at all, not an empty string.
        assertNull(item.copy(selectedSizeName = null, selectedModifiers = emptyList()).formattedDetails)
    }

    @Test
    fun addressIsFormattedFromItsParts() {
        // An empty building is left out, along with its comma.
        assertEquals("Ленина, 5", Address(id = 1, street = "Ленина", house = "5", building = "").formattedAddress)
        assertEquals("Ленина, 5, 2", Address(id = 1, street = "Ленина", house = "5", building = "2").formattedAddress)
        // Without a street and house the fallback text is shown, even when a city is set.
        assertEquals("Адрес не указан", Address(id = 1, city = "Якутск").formattedAddress)
    }
}
