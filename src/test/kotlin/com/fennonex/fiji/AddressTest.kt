/*
 * UI tests of the address flow on a signed-in app backed by ShopStub. They open the address list
 * from the header, add addresses by typing a query and tapping a suggestion, then edit and delete
 * them. Each test checks which address the header and the "Выбран" mark show. The private helpers
 * chain together: openAddresses opens the list, addAddress opens the new-address sheet, and
 * pickSuggestion fills the first text field and taps a suggestion. A sheet's title disappearing
 * marks a save as finished. The last test starts a new process with the stub stopped, so the
 * selected address can only come from the Room database.
 */
package com.fennonex.fiji

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.data.storage.FijiDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

class AddressTest : AppTest() {

    /** The header's address button. */
    private fun header(address: String) = hasText(address) and hasClickAction() and !inSheet

    /**
     * The list is opened from the header's "выберите адрес" text. Waiting for the "Мои адреса"
     * title lets the next step find the list.
     */
    private fun openAddresses() {
        click("выберите адрес")
        waitForText("Мои адреса")
    }

    /** In the open add or edit sheet: types into the address field and picks a suggestion. */
    private fun pickSuggestion(query: String, suggestion: String) {
        // The wait covers the sheet's window appearing. Index 0 is the first settable text field,
        // which these tests treat as the address field; the flat field is matched by its own text
        // elsewhere.
        waitFor { exists(hasSetTextAction()) }
        // performTextReplacement overwrites whatever the field holds, so a second call in the same
        // sheet starts a new query instead of appending.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(query)
        click(suggestion)
    }

    /**
     * A null flat leaves the flat field untouched.
     */
    private fun addAddress(query: String, suggestion: String, flat: String? = null) {
        click("Добавить адрес")
        waitForText("Новый адрес")
        pickSuggestion(query, suggestion)
        // Matching both the "Квартира или офис" text and a set-text action picks out the flat
        // field rather than the address field.
        if (flat != null) compose.onNode(hasSetTextAction() and hasText("Квартира или офис")).performTextInput(flat)
        click("Сохранить")
        // Waiting for the title to vanish ensures the sheet has closed after saving before the
        // caller goes on.
        waitFor { gone("Новый адрес") }
    }

    @Test
    fun addedAddressFromSuggestionsBecomesTheSelectedOne() {
        startApp(signedIn = true)
        openAddresses()
        // A fresh stub and a cleared DataStore start the account with no addresses, so the
        // empty-list message must appear first.
        waitForText("Нет сохранённых адресов")
        click("Добавить адрес")
        waitFor { exists(hasSetTextAction()) }
        // The field is empty here, so performTextInput is enough.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Лен")
        waitForText("Ленина, 23")
        // "Лен" must bring every Ленина house but not "Лермонтова, 10", which shares only the
        // first two letters.
        assertTrue(exists(hasText("Ленина, 1")) && exists(hasText("Ленина, 5")) && gone("Лермонтова, 10"))
        click("Ленина, 5")
        compose.onNode(hasSetTextAction() and hasText("Квартира или офис")).performTextInput("12")
        click("Сохранить")

        // After saving, the row shows "кв. 12" from the flat field, the new address carries the
        // selection mark, and the header switches to it.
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
        // The newest address becomes the selected one, as the header shows.
        waitFor { exists(header("Кирова, 3")) }

        // Rows list in creation order: Ленина, then Кирова.
        compose.onAllNodes(hasContentDescription("Изменить адрес"))[1].performClick()
        waitForText("Редактировать адрес")
        // In the edit sheet, pickSuggestion replaces the address of the row being edited.
        pickSuggestion("Лер", "Лермонтова, 12")
        click("Сохранить")
        waitFor { gone("Редактировать адрес") }
        waitFor { exists(header("Лермонтова, 12")) }
        // The edit replaces the address in place. The old text is gone from every window, and the
        // header follows because the edited row was the selected one.
        assertTrue(gone("Кирова, 3"))

        // Index 1 is the selected Лермонтова row. Deleting it must move the selection to the one
        // address left.
        compose.onAllNodes(hasContentDescription("Удалить адрес"))[1].performClick()
        waitFor { gone("Лермонтова, 12") }
        waitFor { exists(header("Ленина, 5")) }
        // Exactly one row may carry the mark after the selection moves.
        assertEquals(1, compose.onAllNodes(hasContentDescription("Выбран")).fetchSemanticsNodes().size)
    }

    @Test
    fun addressIsSavedAsTheFieldLastShowsIt() {
        startApp(signedIn = true)
        openAddresses()
        // A street picked after one of its houses keeps no house.
        click("Добавить адрес")
        waitForText("Новый адрес")
        pickSuggestion("Лен", "Ленина, 5")
        // Picking the bare street after a house must leave the field, and so the saved address,
        // without a house number.
        pickSuggestion("Лен", "Ленина")
        click("Сохранить")
        waitFor { gone("Новый адрес") }
        waitFor { exists(header("Ленина")) }

        // A house retyped after a pick is saved as typed, in the new and in the edit sheet.
        click("Добавить адрес")
        waitForText("Новый адрес")
        pickSuggestion("Лер", "Лермонтова, 10")
        // Retyping after a pick keeps the typed house: the saved text is the field's last content,
        // not the suggestion.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Лермонтова, 12")
        click("Сохранить")
        waitFor { gone("Новый адрес") }
        waitFor { exists(header("Лермонтова, 12")) }

        // Index 0 is the Ленина row, which is not the selected address.
        compose.onAllNodes(hasContentDescription("Изменить адрес"))[0].performClick()
        waitForText("Редактировать адрес")
        pickSuggestion("Кир", "Кирова, 3")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Кирова, 5")
        click("Сохранить")
        waitFor { gone("Редактировать адрес") }
        // The edited row is not selected, so the header keeps "Лермонтова, 12". The new text is
        // checked inside the list sheet instead.
        waitFor { exists(hasText("Кирова, 5") and inSheet) }
    }

    @Test
    fun selectedAddressIsKeptInRoomForTheNextStart() {
        startApp(signedIn = true)
        openAddresses()
        addAddress("Лен", "Ленина, 5")
        addAddress("Кир", "Кирова, 3")
        waitFor { exists(header("Кирова, 3")) }

        // A new process with the shop out of reach: only the Room cache knows the address. The
        // database file is stored at the schema version that FijiDatabase declares.
        stub!!.stop()
        // The Koin-held database is closed before its file is opened directly, so the next Koin
        // graph opens a fresh connection.
        GlobalContext.get().get<FijiDatabase>().close()
        val file = ApplicationProvider.getApplicationContext<FijiApplication>().getDatabasePath("fiji_database")
        // use closes this direct connection as soon as the version is written.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 6 }
        // stopKoin followed by onCreate rebuilds Koin as a process start does, so
        // ProfileRepository is a new instance with nothing in memory.
        stopKoin()
        ApplicationProvider.getApplicationContext<FijiApplication>().onCreate()
        val profile = GlobalContext.get().get<ProfileRepository>()
        // runBlocking waits for loadProfile to finish before the assertion reads selectedAddress.
        runBlocking { profile.loadProfile() }
        // "Кирова, 3" was added last and so is the selected address that must come back from the
        // cache.
        assertEquals("Кирова, 3", profile.selectedAddress.value?.formattedAddress)
    }
}
