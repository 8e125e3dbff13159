package com.fennonex.fiji

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckoutTest : AppTest() {

    /** Quick-adds the products with these price labels, then goes from the basket to checkout. */
    private fun checkoutWith(vararg prices: String) {
        startApp(signedIn = true)
        // Each price label quick-adds one item. The checkout button counts the prices given, so
        // its label includes the prices count.
        prices.forEach { click(it) }
        clickDescription("Корзина")
        click("Оформить заказ (${prices.size})")
        waitForText("Оформление заказа")
    }

    private fun scrollTo(text: String) {
        waitFor { exists(hasScrollToIndexAction()) }
        // This throws when no descendant matches. That is why the wait for 729 ₽ below wraps it in
        // runCatching.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    private fun applyPromocode(code: String) {
        scrollTo("Применить")
        // The promocode field is taken to be the first text field on the screen.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(code)
        click("Применить")
    }

    @Test
    fun belowTheMinimumTheOrderButtonStaysDisabled() {
        checkoutWith("390 ₽")
        // 390 ₽ + 110 ₽ still missing = a 500 ₽ minimum.
        scrollTo("До минимальной суммы заказа осталось 110 ₽")
        text("Оформить заказ (1)").assertIsNotEnabled()
    }

    @Test
    fun promocodeIsValidatedByTheShopAndLowersTheTotal() {
        checkoutWith("390 ₽", "420 ₽")
        // Above the minimum, but delivery needs an address first.
        text("Оформить заказ (2)").assertIsNotEnabled()
        applyPromocode("")
        waitForText("Введите промокод")
        applyPromocode("NOPE")
        waitForText("Промокод не найден")
        applyPromocode("sale10")
        waitForText("SALE10: скидка 10%")
        // 810 ₽ of rolls + 150 ₽ delivery − 81 ₽ of the code
        scrollTo("Скидка по промокоду")
        waitForText("−81 ₽")
        scrollTo("879 ₽")

        // A code applies to the amounts of its time: switching to pickup drops the fee that
        // FREEDEL took off, and the total keeps no discount for it.
        click("Удалить")
        applyPromocode("FREEDEL")
        waitForText("FREEDEL: бесплатная доставка")
        scrollTo("Самовывоз")
        click("Самовывоз")
        scrollTo("Скидка за самовывоз")
        waitFor { runCatching { scrollTo("729 ₽") }.isSuccess } // 810 ₽ − 81 ₽ pickup discount
        // 579 ₽ would be 729 ₽ − 150 ₽. That would mean the delivery discount had been kept after
        // pickup dropped the fee.
        assertTrue(gone("579 ₽"))
    }

    @Test
    fun pickupOrderIsPlacedAndEmptiesTheBasket() {
        checkoutWith("390 ₽", "420 ₽")
        scrollTo("960 ₽") // 810 ₽ + 150 ₽ delivery
        scrollTo("Самовывоз")
        click("Самовывоз")
        // No delivery fee; 10 % pickup discount: 810 − 81
        scrollTo("Скидка за самовывоз")
        scrollTo("729 ₽")
        // The 960 ₽ delivery total is gone, so the fee no longer counts.
        assertTrue(gone("960 ₽"))
        text("Оформить заказ (2)").assertIsEnabled()
        // Two taps within one frame place one order.
        val order = text("Оформить заказ (2)").fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        // Both calls run in one idle pass, with no recomposition between them.
        compose.runOnIdle { order(); order() }
        waitForText("Заказ №1001 оформлен")
        // The stub starts at 1001 and adds one for each placed order, so 1002 means exactly one
        // order.
        assertEquals(1002, stub!!.nextOrderNumber)
        click("На главную")
        waitFor { gone("Оформление заказа") }
        waitForText("Роллы")
        assertTrue(!exists(hasContentDescription("Корзина") and hasText("810 ₽")))
        clickDescription("Корзина")
        waitForText("Корзина пуста")
    }
}
