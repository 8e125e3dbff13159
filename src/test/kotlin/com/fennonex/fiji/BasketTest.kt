/*
 * Basket tests drive the signed-in app through product cards and the basket sheet. They check
 * prices, the merging of equal items, removal, clearing and survival across a restart.
 * addPhiladelphiaLargeWithBothSauces adds one fully configured item, and each check opens the
 * basket through the "Корзина" description. The last test builds a BasketRepository directly over
 * a DataStore whose data flow starts late. It checks that an item added before the stored basket
 * arrives is kept alongside it.
 */
package com.fennonex.fiji

import androidx.compose.ui.test.hasText
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.fennonex.fiji.data.repository.BasketRepository
import com.fennonex.fiji.data.repository.CategoryRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class BasketTest : AppTest() {

    /**
     * The add button's price confirms each step before the next tap: 250 ₽ at first, 450 ₽ with
     * the 8-piece size, and 530 ₽ once both sauces add 80 ₽ between them.
     */
    private fun addPhiladelphiaLargeWithBothSauces() {
        click("Филадельфия")
        waitForText("Добавить за 250 ₽")
        click("8 шт")
        waitForText("Добавить за 450 ₽")
        // The two Increase nodes are taken by index, one for each sauce, and scrolledClick brings
        // each into view before the tap.
        val increase = compose.onAllNodesWithContentDescription("Increase")
        scrolledClick(increase[0])
        scrolledClick(increase[1])
        click("Добавить за 530 ₽")
        // The add button vanishing means the card has closed with the item added.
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
        // 1060 ₽ is 2 × 530 ₽. The same size and sauces merge into one line of quantity 2 rather
        // than a second line.
        waitForText("1060 ₽")
        // Exactly one node mentions "8 шт", so there is still a single line, and the checkout
        // count stays at one line.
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
        // clickDescription taps the first "Уменьшить". At quantity one this removes the line, so
        // the checkout count drops from 2 to 1.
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
        // restartApp builds new repositories, so the basket shown next can only come from
        // DataStore.
        restartApp()
        clickDescription("Корзина")
        waitForText("Калифорния", substring = false)
        waitForText("Оформить заказ (1)")
    }

    @Test
    fun itemAddedWhileTheStoredBasketLoadsJoinsIt() {
        startApp(signedIn = true)
        click("390 ₽")
        waitForText("1")
        // A repository as right after a start, whose stored basket arrives a moment later.
        val store = GlobalContext.get().get<DataStore<Preferences>>()
        // Delegation keeps every DataStore member of the real store except data, which waits 300
        // ms before emitting.
        val slowStore = object : DataStore<Preferences> by store {
            override val data = store.data.onStart { delay(300) }
        }
        val salmon = GlobalContext.get().get<CategoryRepository>().categories.value
            .flatMap { it.products }.first { it.name == "Лосось гриль" }
        // The new repository reads the same stored basket that already holds Калифорния.
        val basket = BasketRepository(slowStore)
        // The item is added before the delayed stored data arrives.
        runBlocking { basket.addItem(salmon.uuid, salmon.name, salmon.sizes!![0]) }
        // The stored item comes first and the new one follows; neither is lost when the late data
        // joins.
        assertEquals(listOf("Калифорния", "Лосось гриль"), basket.items.value.map { it.productName })
    }
}
