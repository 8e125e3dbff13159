package com.fennonex.fiji

import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.fennonex.fiji.data.api.AuthApi
import com.fennonex.fiji.domain.auth.AuthManager
import androidx.compose.ui.test.printToString
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fennonex.fiji.stubs.ShopStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app as its start does: FijiApplication starts Koin, MainActivity shows the splash and
 * then Home, against the shop stand-in on this machine. Each test starts with an empty DataStore
 * (the top-level delegate keeps one instance per JVM) and a fresh stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * The empty rule launches nothing; each test starts MainActivity itself through startApp.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Public so a test can stop the shop mid-test to see what the app does without it.
     */
    var stub: ShopStub? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun clearStorage() {
        // Runs before startApp, on the Koin the application started when Robolectric created it.
        runBlocking { GlobalContext.get().get<DataStore<Preferences>>().edit { it.clear() } }
    }

    @After
    fun tearDown() {
        // The activity closes first, then the stub, then Koin, so the next application start can
        // start Koin again.
        scenario?.close()
        stub?.stop()
        stopKoin()
    }

    /**
     * Starts a stand-in with fresh state, points the app at it and launches MainActivity; signed
     * in, the session is made with the stand-in's SMS code and stored by AuthManager.login.
     */
    fun startApp(signedIn: Boolean = false, waitForHome: Boolean = true) {
        val shop = ShopStub().start()
        stub = shop
        // Set before AuthApi is taken from Koin and before the activity starts.
        System.setProperty("fiji.api.url", shop.baseUrl)
        if (signedIn) runBlocking {
            val koin = GlobalContext.get()
            val authApi = koin.get<AuthApi>()
            authApi.sendConfirmationCode(PHONE)
            // The code exists only after sendConfirmationCode; a null here fails the test.
            val session = authApi.verifyConfirmationCode(PHONE, shop.codeFor(PHONE)!!)
            koin.get<AuthManager>().login(session.token, session.userId)
        }
        launch(waitForHome)
    }

    fun launch(waitForHome: Boolean = true) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        if (waitForHome) waitForHome()
    }

    /** Closes the activity and starts the process anew: new Koin, repositories and view models. */
    fun restartApp(waitForHome: Boolean = true) {
        scenario?.close()
        // Koin must be stopped first, because onCreate starts it again.
        stopKoin()
        ApplicationProvider.getApplicationContext<FijiApplication>().onCreate()
        launch(waitForHome)
    }

    /** Draws the activity anew, as turning the phone does; the view models stay. */
    fun recreate() {
        scenario!!.recreate()
        waitForHome()
    }

    /** The splash is gone once its logo has faded out. */
    fun waitForHome() {
        waitFor { !exists(hasContentDescription("Fiji Logo")) && exists(hasText("Роллы")) }
    }

    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        try {
            compose.waitUntil(timeoutMs) {
                // Robolectric's main looper does not run by itself while waitUntil polls. Each
                // poll advances it by 100 ms, so coroutines and animations make progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                condition()
            }
        } catch (e: ComposeTimeoutException) {
            // On timeout, the semantics tree of every window is printed.
            throw AssertionError("Timed out; the screen shows:\n${screen()}", e)
        }
    }

    fun exists(matcher: SemanticsMatcher): Boolean =
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String, substring: Boolean = false) = waitFor { exists(hasText(text, substring)) }

    /** The node with this text in any window (a bottom sheet is a window of its own). */
    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodesWithText(text, substring)[0]

    /** Clicks the first node with this text, scrolled into view when it sits in a scrolling list. */
    fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        scrolledClick(text(text, substring))
    }

    fun scrolledClick(node: SemanticsNodeInteraction) {
        // performScrollTo throws for a node outside a scrolling container; that failure is ignored
        // and the click still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    fun clickDescription(description: String) {
        waitFor { exists(hasContentDescription(description)) }
        compose.onAllNodesWithContentDescription(description)[0].performClick()
    }

    fun gone(text: String) = !exists(hasText(text))

    /** Nodes inside an open bottom sheet. */
    val inSheet = hasAnyAncestor(SemanticsMatcher.expectValue(SemanticsProperties.PaneTitle, "Bottom Sheet"))

    /** What every window shows, as the Compose semantics tree. */
    fun screen(): String {
        val roots = compose.onAllNodes(isRoot())
        // Each root is a separate window, printed one after another.
        return roots.fetchSemanticsNodes().indices.joinToString("\n") { roots[it].printToString() }
    }

    companion object {
        const val PHONE = "79123456789"
    }
}
