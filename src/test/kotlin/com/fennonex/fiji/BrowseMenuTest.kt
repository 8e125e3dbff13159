package com.fennonex.fiji

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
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
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BrowseMenuTest : AppTest() {

    /**
     * Both the chips row and the stories row are horizontal scrollers, so a horizontal-range
     * ancestor is what marks a node as being inside one of them.
     */
    private val horizontal = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    private val inChipsRow = hasAnyAncestor(horizontal)

    /**
     * A category name also appears as a header, which has no click action, and as a category card,
     * which is clickable but outside the row. Requiring both conditions picks the chip alone.
     */
    private fun chip(name: String) = hasText(name) and hasClickAction() and inChipsRow

    /** The category chip drawn as selected: its label is semi-bold. */
    private fun selectedChip(): String? = listOf("Роллы", "Супы", "Напитки").firstOrNull { name ->
        val layout = mutableListOf<TextLayoutResult>()
        // The font weight can be read from the label's text layout. The action appends that layout
        // to the list, so the first entry is the chip's label.
        compose.onNode(chip(name)).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        layout[0].layoutInput.style.fontWeight == FontWeight.SemiBold
    }

    @Test
    fun chipTapScrollsToItsCategory() {
        startApp()
        // Turned while Роллы is selected, Home is drawn anew with the menu and the selection at hand.
        waitFor { selectedChip() == "Роллы" }
        recreate()
        // Морс is not shown yet, so the list is still near the top. When Морс appears later, it
        // shows that the chip tap scrolled the list.
        assertTrue(gone("Морс"))
        compose.onNode(chip("Супы")).performClick()
        // The category's header comes into view right below the sticky chips row, with nothing
        // of the category before it in between.
        waitFor {
            val header = compose.onAllNodes(hasText("Супы") and !hasClickAction()).fetchSemanticsNodes()
                .singleOrNull()?.boundsInRoot ?: return@waitFor false
            val bar = compose.onNode(chip("Супы")).fetchSemanticsNode().boundsInRoot.bottom
            // Bounds are pixels in the root. The header may start up to 40 px below the chips row,
            // but never under it.
            header.top >= bar && header.top - bar <= 40f
        }
        assertTrue(exists(hasText("Морс")))
        assertEquals("Супы", selectedChip())

        // Scrolled back up by hand, the list selects the first category again; also after a drag
        // that stopped a chip's scroll halfway.
        val list = hasScrollToIndexAction() and !horizontal
        compose.onNode(list).performTouchInput { swipeDown() }
        waitFor { selectedChip() == "Роллы" }
        // With the clock held, the click only starts the chip's scroll. The swipe 32 ms later
        // interrupts that scroll partway.
        compose.mainClock.autoAdvance = false
        compose.onNode(chip("Супы")).performClick()
        compose.mainClock.advanceTimeBy(32)
        compose.onNode(list).performTouchInput { swipeDown() }
        compose.mainClock.autoAdvance = true
        // Once the clock runs again, this swipe finishes the return to the top.
        compose.onNode(list).performTouchInput { swipeDown() }
        waitFor { selectedChip() == "Роллы" }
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
        // This brings the second story into view, so its label can be tapped.
        compose.onNode(stories, useUnmergedTree = true).performScrollToIndex(1)
        click("Скидка 10% на самовывоз", substring = true)
        // The viewer's tap zones span the whole height; a tap on the right one shows the next
        // story, and on the last story closes the viewer. Opened on the second of three stories,
        // it closes on the second tap.
        val screenHeight = compose.onRoot().fetchSemanticsNode().boundsInRoot.height
        val nextZone = hasClickAction() and SemanticsMatcher("spans the screen's height") {
            // The left tap zone starts at x = 0. The zone that is clickable, spans the full height
            // and starts right of 0 is the next-story zone.
            it.boundsInRoot.height >= screenHeight && it.boundsInRoot.left > 0f
        }
        waitFor { exists(nextZone) }
        compose.onNode(nextZone).performClick()
        // Wait again, because the zone is drawn anew for the next story.
        waitFor { exists(nextZone) }
        compose.onNode(nextZone).performClick()
        waitFor { !exists(nextZone) }

        // A slow swipe down, in steps of a few pixels, closes the viewer as well.
        click("Новинки недели", substring = true)
        waitFor { exists(nextZone) }
        compose.onNode(nextZone).performTouchInput { swipe(center, center + Offset(0f, 300f), durationMillis = 1000) }
        waitFor(timeoutMs = 2000) { !exists(nextZone) }
    }
}
