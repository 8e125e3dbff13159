package com.fennonex.fiji

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BasketTest : AppTest() {

    private fun addPhiladelphiaLargeWithBothSauces() {
        click("Филадельфия")
        waitForText("Добавить за 250 ₽")
        click("8 шт")
        waitForText("Добавить за 450 ₽")
        val increase = compose.onAllNodesWithContentDescription("Increase")
        scrolledClick(increase[0])
        scrolledClick(increase[1])
        click("Добавить за 530 ₽")
        waitFor { gone("Добавить за 530 ₽") }
    }

    @Test
    fun productWithSizeAndModifiersGoesToBasketAndMergesWhenAddedAgain() {
        startApp(signedIn = true)
        addPhiladelphiaLargeWithBothSauces()
        clickDescription("Корзина")
        waitForText("8 шт, Соевый соус ×1, Спайси соус ×1")
        // The line, the total and the basket button
        assertEquals(3, compose.onAllNodes(hasText("530 ₽")).fetchSemanticsNodes().size)
        assertTrue(exists(hasText("Оформить заказ (1)")))

        clickDescription("Корзина") // the basket sheet closes through the same toggle
        waitFor { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 } // its window too
        Thread.sleep(400) // a product card ignores taps within 400 ms of its last one
        addPhiladelphiaLargeWithBothSauces()
        clickDescription("Корзина")
        waitForText("1060 ₽")
        assertEquals(1, compose.onAllNodes(hasText("8 шт", substring = true)).fetchSemanticsNodes().size)
        assertTrue(exists(hasText("2")) && exists(hasText("Оформить заказ (1)")))
    }

    @Test
    fun loweringQuantityOneRemovesTheItemAndClearEmptiesTheBasket() {
        startApp(signedIn = true)
        click("390 ₽") // quick add of Калифорния's only size
        click("420 ₽") // and Лосось гриль's
        clickDescription("Корзина")
        waitForText("Оформить заказ (2)")
        clickDescription("Уменьшить")
        waitForText("Оформить заказ (1)")
        click("Очистить")
        waitForText("Корзина пуста")
    }

    @Test
    fun basketSurvivesRestart() {
        startApp(signedIn = true)
        click("390 ₽")
        waitForText("1") // the basket button's count
        restartApp()
        clickDescription("Корзина")
        waitForText("Калифорния", substring = false)
        waitForText("Оформить заказ (1)")
    }
}
