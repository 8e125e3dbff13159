/*
 * Covers phone sign-in with the SMS code that the shop stub exposes, and how a stored session
 * fares across restarts. The session survives while the shop is down, and it is dropped when the
 * shop no longer knows the token.
 */
package com.fennonex.fiji

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.fennonex.fiji.data.storage.TokenStorage
import com.fennonex.fiji.stubs.ShopStub
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    /**
     * The same field is reused for the phone and then the code, so it is cleared before each
     * input.
     */
    private fun type(text: String) {
        waitFor { exists(hasSetTextAction()) }
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    @Test
    fun profileAsksForSignInThenOpensWithTheSmsCode() {
        startApp()
        clickDescription("Профиль")
        waitForText("Вход")

        type("91234")
        click("Получить код")
        waitForText("Введите корректный номер телефона")
        // The too-short number must be rejected in the app, since the stub holds no code for it
        // with the 7 prefix.
        assertNull(stub!!.codeFor("791234"))

        type("9123456789")
        click("Получить код")
        waitForText("Код отправлен на +7", substring = true)
        val code = stub!!.codeFor(PHONE)!!
        // Any code other than the real one is wrong; picking 2222 only when the real code is 1111
        // guarantees a mismatch.
        type(if (code == "1111") "2222" else "1111")
        click("Подтвердить")
        waitForText("Неверный код. Попробуйте еще раз")

        type(code)
        click("Подтвердить")
        // The profile sheet, the action that asked for sign-in, opens once signed in.
        waitForText("+7 (912) 345-67-89")
        assertTrue(exists(hasText("Редактировать")))
    }

    @Test
    fun sessionSurvivesRestartUntilTheShopForgetsTheToken() {
        startApp(signedIn = true)
        restartApp()
        clickDescription("Профиль")
        waitForText("+7 (912) 345-67-89")

        // With the shop out of reach at start the token isn't checked, and stays.
        stub!!.stop()
        restartApp(waitForHome = false)
        waitForText("Перезапустить")
        // The token is read straight from storage through Koin, since the screen only shows the
        // error with its retry button.
        assertNotNull(runBlocking { GlobalContext.get().get<TokenStorage>().getToken() })

        // A restarted stand-in knows no tokens: the stored session is rejected at start.
        stub = ShopStub().start()
        System.setProperty("fiji.api.url", stub!!.baseUrl)
        restartApp()
        clickDescription("Профиль")
        waitForText("Получить код")
        assertTrue(gone("Редактировать"))
    }
}
