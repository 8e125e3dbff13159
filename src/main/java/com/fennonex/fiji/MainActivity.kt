package com.fennonex.fiji

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import cafe.adriel.voyager.navigator.Navigator
import com.fennonex.fiji.data.repository.CategoryRepository
import com.fennonex.fiji.data.repository.DeliveryRepository
import com.fennonex.fiji.data.repository.PaymentMethodsRepository
import com.fennonex.fiji.data.repository.StoryRepository
import com.fennonex.fiji.domain.auth.AuthManager
import com.fennonex.fiji.ui.navigation.AppScreen
import com.fennonex.fiji.ui.splash.SplashScreen
import com.fennonex.fiji.ui.theme.FijiTheme
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import org.koin.android.ext.android.inject

/**
 * Main activity
 * Shows splash screen and pre-loads critical data
 * Uses AnimatedVisibility for smooth fade-out effect
 */
class MainActivity : ComponentActivity() {

    private val categoryRepository: CategoryRepository by inject()
    private val paymentMethodsRepository: PaymentMethodsRepository by inject()
    private val deliveryRepository: DeliveryRepository by inject()
    private val storyRepository: StoryRepository by inject()
    private val authManager: AuthManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContent {
            FijiTheme {
                // Control splash visibility
                var showSplash by remember { mutableStateOf(true) }

                // The Navigator is drawn under the splash from the start, so Home is already
                // composed when the splash fades out over 500 ms.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Main app - always rendered for smooth navigation
                    Navigator(
                        screen = AppScreen.Home,
                        // Back is only handled by the navigator outside the home screen
                        onBackPressed = { currentScreen -> currentScreen !is AppScreen.Home }
                        // Navigator's default content shows CurrentScreen(). A content lambda
                        // written here would compile to ComposableSingletons$MainActivityKt, the
                        // name ComposableSingletonsMainActivity.kt already holds.
                    )

                    // Splash screen on top with fade-out animation
                    AnimatedVisibility(
                        visible = showSplash,
                        exit = fadeOut(animationSpec = tween(500)),
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(1f)
                    ) {
                        // showSplash becomes false only through onComplete, so hiding the
                        // splash is left to SplashScreen.
                        SplashScreen(
                            loadData = { onSuccess, onError ->
                                loadInitialData(onSuccess, onError)
                            },
                            onComplete = {
                                showSplash = false
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs inside SplashScreen's loadData. Calls exactly one of onSuccess or onError on every
     * path, including when a step throws, so the splash always gets an outcome.
     */
    private suspend fun loadInitialData(onSuccess: () -> Unit, onError: () -> Unit) {
        try {
            // Initialize auth before loading data
            authManager.initialize()
            // Both auth steps run in order before any data load starts, and both sit inside the
            // try, so a failure here skips loading and calls onError.
            authManager.validateSession()

            // Load critical data and minimum display time in parallel
            coroutineScope {
                // Start minimum display timer
                val minDisplayTime = async { delay(1500) }

                // Start all data loading in parallel
                val categories = async { categoryRepository.loadCategories() }
                val paymentMethods = async { paymentMethodsRepository.loadPaymentMethods() }
                val deliverySettings = async { deliveryRepository.loadDeliverySettings() }
                val stories = async { storyRepository.loadStories() }

                // Wait for minimum time and all loads to complete
                minDisplayTime.await()
                // These awaits run in series, but the loads were all started above and run at the
                // same time. If a load throws, coroutineScope cancels the rest and the catch below
                // calls onError.
                categories.await()
                paymentMethods.await()
                deliverySettings.await()
                stories.await()
            }

            // Check if critical data loaded successfully
            if (categoryRepository.error.value != null || paymentMethodsRepository.error.value != null) {
                Log.e("MainActivity", "❌ Critical data loading failed")
                onError()
            } else {
                // Log non-critical errors but continue
                if (deliveryRepository.error.value != null) {
                    // Delivery settings and stories are not critical. Their errors are logged, and
                    // startup still ends in onSuccess.
                    Log.w("MainActivity", "⚠️ DeliverySettings not loaded, using defaults")
                }
                if (storyRepository.error.value != null) {
                    Log.w("MainActivity", "⚠️ Stories not loaded, will show empty state")
                }

                Log.d("MainActivity", "✅ All critical data loaded successfully")
                onSuccess()
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "❌ Error during data loading", e)
            onError()
        }
    }
}
