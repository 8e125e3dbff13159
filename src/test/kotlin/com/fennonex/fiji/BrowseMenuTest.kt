package com.fennonex.fiji

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BrowseMenuTest : AppTest() {

    private val horizontal = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    private val inChipsRow = hasAnyAncestor(horizontal)

    @Test
    fun chipTapScrollsToItsCategory() {
        startApp()
        val chip = hasText("Напитки") and hasClickAction() and inChipsRow
        assertTrue(gone("Морс"))
        compose.onNode(chip).performClick()
        // The category's header comes into view below the sticky chips row.
        waitFor {
            val header = compose.onAllNodes(hasText("Напитки") and !hasClickAction()).fetchSemanticsNodes()
                .singleOrNull()?.boundsInRoot ?: return@waitFor false
            header.top >= compose.onNode(chip).fetchSemanticsNode().boundsInRoot.bottom &&
                header.bottom <= compose.onRoot().fetchSemanticsNode().boundsInRoot.bottom
        }
        assertTrue(exists(hasText("Морс")))
    }

    @Test
    fun categoryCardOpensItsDetailAndBackReturns() {
        startApp()
        fun count(name: String) = compose.onAllNodes(hasText(name)).fetchSemanticsNodes().size
        val soups = count("Том ям")
        val rolls = count("Калифорния")
        compose.onNode(hasText("Супы") and hasClickAction() and !inChipsRow).performClick()
        waitFor { exists(hasContentDescription("Назад")) }
        // The detail lists the category's products over the grid, and no other category's.
        waitFor { count("Том ям") == soups + 1 && count("Мисо суп") >= 1 }
        assertEquals(rolls, count("Калифорния"))
        clickDescription("Назад")
        waitFor { !exists(hasContentDescription("Назад")) }
        assertEquals(soups, count("Том ям"))
    }

    @Test
    fun storyTapOpensTheViewerOnThatStory() {
        startApp()
        val stories = hasScrollToIndexAction() and horizontal and hasAnyDescendant(hasText("Новинки недели", substring = true))
        waitFor { exists(stories) }
        compose.onNode(stories, useUnmergedTree = true).performScrollToIndex(1)
        click("Скидка 10% на самовывоз", substring = true)
        // The viewer's tap zones span the whole height; a tap on the right one shows the next
        // story, and on the last story closes the viewer. Opened on the second of three stories,
        // it closes on the second tap.
        val screenHeight = compose.onRoot().fetchSemanticsNode().boundsInRoot.height
        val nextZone = hasClickAction() and SemanticsMatcher("spans the screen's height") {
            it.boundsInRoot.height >= screenHeight && it.boundsInRoot.left > 0f
        }
        waitFor { exists(nextZone) }
        compose.onNode(nextZone).performClick()
        waitFor { exists(nextZone) }
        compose.onNode(nextZone).performClick()
        waitFor { !exists(nextZone) }
    }
}
