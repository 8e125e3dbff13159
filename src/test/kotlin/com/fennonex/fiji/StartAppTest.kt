/*
 * Checks how startup ends: on home with the menu when the shop answers, or on the error screen
 * when it does not, where retry must succeed once the shop is up.
 */
package com.fennonex.fiji

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.fennonex.fiji.stubs.ShopStub
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class StartAppTest : AppTest() {

    @Test
    fun startEndsOnHomeWithTheShopMenu() {
        startApp()
        waitForText("Филадельфия")
        assertTrue(exists(hasText("Роллы")))
        // Home opens at the top, stories first, whichever part of the menu arrived first.
        assertTrue(exists(hasText("Новинки недели", substring = true)))
    }

    @Test
    fun splashShowsErrorWhileShopIsDownAndRetryLoadsHome() {
        // The socket only reserves a free port and closes it at once, so nothing listens there and
        // the app's first requests fail.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("fiji.api.url", "http://127.0.0.1:$port/api/v1/")
        launch(waitForHome = false)
        waitForText("Перезапустить")
        assertTrue(exists(hasText("Приложение сломалось")))

        // The stub takes the very port the app was pointed at, so the retry reaches it without
        // changing the URL.
        stub = ShopStub(port).start()
        text("Перезапустить").performClick()
        waitForHome()
        waitForText("Филадельфия")
    }
}
