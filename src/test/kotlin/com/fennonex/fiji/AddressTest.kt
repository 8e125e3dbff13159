package com.fennonex.fiji

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.fennonex.fiji.data.repository.ProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

class AddressTest : AppTest() {

    /** The header's address button. */
    private fun header(address: String) = hasText(address) and hasClickAction() and !inSheet

    private fun openAddresses() {
        click("выберите адрес")
        waitForText("Мои адреса")
    }

    /** In the open add or edit sheet: types into the address field and picks a suggestion. */
    private fun pickSuggestion(query: String, suggestion: String) {
        waitFor { exists(hasSetTextAction()) }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(query)
        click(suggestion)
    }

    private fun addAddress(query: String, suggestion: String, flat: String? = null) {
        click("Добавить адрес")
        waitForText("Новый адрес")
        pickSuggestion(query, suggestion)
        if (flat != null) compose.onNode(hasSetTextAction() and hasText("Квартира или офис")).performTextInput(flat)
        click("Сохранить")
        waitFor { gone("Новый адрес") }
    }

    @Test
    fun addedAddressFromSuggestionsBecomesTheSelectedOne() {
        startApp(signedIn = true)
        openAddresses()
        waitForText("Нет сохранённых адресов")
        click("Добавить адрес")
        waitFor { exists(hasSetTextAction()) }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Лен")
        waitForText("Ленина, 23")
        assertTrue(exists(hasText("Ленина, 1")) && exists(hasText("Ленина, 5")) && gone("Лермонтова, 10"))
        click("Ленина, 5")
        compose.onNode(hasSetTextAction() and hasText("Квартира или офис")).performTextInput("12")
        click("Сохранить")

        waitForText("кв. 12")
        assertTrue(exists(hasContentDescription("Выбран")))
        waitFor { exists(header("Ленина, 5")) }
    }

    @Test
    fun editChangesTheAddressAndDeletingTheSelectedSelectsTheOther() {
        startApp(signedIn = true)
        openAddresses()
        addAddress("Лен", "Ленина, 5")
        waitForText("Ленина, 5")
        addAddress("Кир", "Кирова, 3")
        waitFor { exists(header("Кирова, 3")) }

        // Rows list in creation order: Ленина, then Кирова.
        compose.onAllNodes(hasContentDescription("Изменить адрес"))[1].performClick()
        waitForText("Редактировать адрес")
        pickSuggestion("Лер", "Лермонтова, 12")
        click("Сохранить")
        waitFor { gone("Редактировать адрес") }
        waitFor { exists(header("Лермонтова, 12")) }
        assertTrue(gone("Кирова, 3"))

        compose.onAllNodes(hasContentDescription("Удалить адрес"))[1].performClick()
        waitFor { gone("Лермонтова, 12") }
        waitFor { exists(header("Ленина, 5")) }
        assertEquals(1, compose.onAllNodes(hasContentDescription("Выбран")).fetchSemanticsNodes().size)
    }

    @Test
    fun selectedAddressIsKeptInRoomForTheNextStart() {
        startApp(signedIn = true)
        openAddresses()
        addAddress("Лен", "Ленина, 5")
        waitFor { exists(header("Ленина, 5")) }

        // A new process with the shop out of reach: only the Room cache knows the address.
        stub!!.stop()
        stopKoin()
        ApplicationProvider.getApplicationContext<FijiApplication>().onCreate()
        val profile = GlobalContext.get().get<ProfileRepository>()
        runBlocking { profile.loadProfile() }
        assertEquals("Ленина, 5", profile.selectedAddress.value?.formattedAddress)
    }
}
