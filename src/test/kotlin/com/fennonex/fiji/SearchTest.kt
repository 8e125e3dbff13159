/*
 * Exercises the search sheet: matches for a partial query are ordered, an unmatched query gives an
 * empty state, clearing brings back the prompt, and a result opens its product sheet.
 */
package com.fennonex.fiji

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {

    /**
     * A result is a clickable node inside the sheet whose text carries a ruble price, so the field
     * and the hints never count.
     */
    private val result = inSheet and hasClickAction() and hasText("₽", substring = true)

    /**
     * The top edge in root coordinates; a smaller value means the node is shown higher in the
     * list.
     */
    private fun top(name: String) =
        compose.onNode(result and hasText(name)).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun queryListsMatchesNameFirstAndResultOpensItsProductSheet() {
        startApp()
        clickDescription("Поиск")
        waitFor { exists(hasSetTextAction()) }
        compose.onNode(hasSetTextAction()).performTextInput("лосос")
        // "Лосось гриль" starts with the query, "Филадельфия" has it in its description.
        waitFor { compose.onAllNodes(result).fetchSemanticsNodes().size == 2 }
        // A match at the start of the name must rank above a match that only occurs in the
        // description.
        assertTrue(top("Лосось гриль") < top("Филадельфия"))

        compose.onNode(hasSetTextAction()).performTextReplacement("суши-бургер")
        waitForText("Ничего не найдено")
        assertEquals(0, compose.onAllNodes(result).fetchSemanticsNodes().size)

        clickDescription("Очистить")
        waitForText("Введите название блюда")

        compose.onNode(hasSetTextAction()).performTextInput("лосос")
        waitFor { exists(result and hasText("Лосось гриль")) }
        // The result may lie below the visible part of the sheet, so it is scrolled to before the
        // click.
        scrolledClick(compose.onNode(result and hasText("Лосось гриль")))
        waitForText("Добавить за 420 ₽")
    }
}
