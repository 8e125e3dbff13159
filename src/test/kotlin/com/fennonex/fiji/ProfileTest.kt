/*
 * Drives the signed-in profile screen against the shop stub. Edits to name and email must survive
 * a restart, a save must show its error once the stub is stopped, a birth date must lock after its
 * first save, and a confirmed logout must clear both the session and the basket. Each test starts
 * the app itself and finds nodes by their visible Russian labels.
 */
package com.fennonex.fiji

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : AppTest() {

    private fun openProfileAndEdit() {
        clickDescription("Профиль")
        click("Редактировать")
        // Edit mode counts as ready only when exactly two editable fields are on screen. The test
        // relies on their order: fields[0] is the name and fields[1] the email.
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun editedNameAndEmailAreSavedAndFetchedAgainAndAFailedSaveShowsItsError() {
        startApp(signedIn = true)
        openProfileAndEdit()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("Анна")
        fields[1].performTextReplacement("anna@example.com")
        click("Сохранить")
        waitForText("Изменения сохранены")
        waitForText("anna@example.com") // back in view mode after the success message
        assertTrue(exists(hasText("Анна")))

        // After the restart the values can only come from a fresh profile request, so they prove
        // the shop stored them, not just the screen.
        restartApp()
        clickDescription("Профиль")
        waitForText("anna@example.com")
        assertTrue(exists(hasText("Анна")))

        // With the stub stopped, the next save cannot reach the shop. The message is matched as a
        // substring because the screen may add more text to it.
        stub!!.stop()
        click("Редактировать")
        waitFor { exists(hasSetTextAction()) }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Мария")
        click("Сохранить")
        waitForText("Не удалось сохранить изменения", substring = true)
    }

    @Test
    fun birthDateOnceSavedCanNoLongerBePicked() {
        startApp(signedIn = true)
        openProfileAndEdit()
        click("Выбрать дату")
        waitForText("Готово")
        // The picker's day cell is found by part of its label, so only the day, not the year, is
        // fixed here.
        click("December 15", substring = true) // the day cell
        click("Готово")
        waitFor { gone("Выбрать дату") }
        click("Сохранить")
        waitForText("Изменения сохранены")
        waitForText("Редактировать")

        click("Редактировать")
        // After one saved date the edit form shows this notice, and a tap on the field must not
        // open the picker, so "Готово" stays absent.
        waitForText("Дату рождения можно указать только один раз")
        click("Дата рождения")
        assertTrue(gone("Готово"))
    }

    @Test
    fun logoutAfterConfirmingSignsOutAndEmptiesTheBasket() {
        startApp(signedIn = true)
        click("390 ₽")
        waitFor { exists(hasContentDescription("Корзина") and hasText("390 ₽")) }
        clickDescription("Профиль")
        click("Выйти")
        waitForText("Выйти из аккаунта?")
        // The dialog's confirm button has the same label as the profile's button. The last node
        // with that text is taken as the dialog's one, which depends on the dialog coming last in
        // the node tree.
        compose.onAllNodesWithText("Выйти").fetchSemanticsNodes().size.let { compose.onAllNodesWithText("Выйти")[it - 1] }
            .performClick()
        waitFor { gone("Редактировать") }
        // The basket badge with the quick-added 390 ₽ is gone, so logout also emptied the basket.
        assertTrue(!exists(hasContentDescription("Корзина") and hasText("390 ₽")))
        clickDescription("Профиль")
        // "Получить код" belongs to the sign-in form, so the profile now asks for sign-in again.
        waitForText("Получить код")
    }
}
