/*
 * Defines the app's top-level Voyager screens as a sealed set, each drawing its UI in Content. The
 * checkout entry turns the checkout screen's callbacks into navigator stack operations.
 */
package com.fennonex.fiji.ui.navigation

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * All top-level navigation destinations.
 */
sealed class AppScreen : Screen {

    data object Home : AppScreen() {
        @Composable
        override fun Content() { com.fennonex.fiji.ui.home.HomeScreen() }
    }

    /**
     * Checkout flow.
     *
     * onBackToHome: pops the checkout screen.
     * onOrderCompleted: pops back to Home.
     */
    data object Checkout : AppScreen() {
        @Composable
        override fun Content() {
            // currentOrThrow requires this screen to be hosted inside a Navigator, otherwise
            // composition throws.
            val navigator = LocalNavigator.currentOrThrow
            // Completing an order pops every screen above Home, not just one level.
            com.fennonex.fiji.ui.checkout.CheckoutScreen(
                onBackToHome      = { navigator.pop() },
                onOrderCompleted  = { navigator.popUntil { it is Home } },
                onPaymentFailed   = { },
            )
        }
    }
}
