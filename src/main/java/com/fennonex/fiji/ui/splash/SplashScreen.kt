/*
 * Shows a theme-aware splash that animates the logo while a caller-supplied loader runs, then
 * either hands off through onComplete or swaps in an error screen with a retry button.
 * SplashScreen keeps the load state, logo scale, opacity and a retry counter as remembered state.
 * One LaunchedEffect, keyed on the counter, fades and grows the logo in, waits, starts a pulse
 * loop that runs while the state is LOADING, then calls loadData. The load callbacks only write
 * the state, and recomposition then picks LoadingAnimation or ErrorView. A retry resets the state
 * and bumps the counter, which cancels the old effect and runs the whole sequence again.
 */
package com.fennonex.fiji.ui.splash

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(
    loadData: suspend (onSuccess: () -> Unit, onError: () -> Unit) -> Unit,
    onComplete: () -> Unit
) {
    // Starts as LOADING so the logo shows at once; the load callbacks move it to LOADED or ERROR,
    // and the pulse loop reads it to know when to stop.
    val loadingState = remember { mutableStateOf(LoadingState.LOADING) }
    // Begins at the intro's start values, 0.7 scale and 0 alpha, so the first frame draws the logo
    // shrunken and invisible before the animations write here.
    val logoScale = remember { mutableFloatStateOf(0.7f) }
    val logoOpacity = remember { mutableFloatStateOf(0f) }
    // Raised by the retry button; the load effect below is keyed on it, so each retry runs it again.
    val attempt = remember { mutableIntStateOf(0) }

    // Theme detection
    val isDarkTheme = isSystemInDarkTheme()

    // Background color based on theme
    val baseColor = if (isDarkTheme) Color(0xFF1C1C1E) else Color.White

    // Text colors based on theme
    val titleColor = if (isDarkTheme) Color(0xFFF5F5F5) else Color(0xFF191919)
    val messageColor = if (isDarkTheme) Color(0xFFAAAAAA) else Color(0xFF808080)

    // Button colors
    val buttonColor = Color(0xFFC8102E)

    // Keyed on the attempt count, this effect runs once per composition and again after each
    // retry, which calls loadData anew and restarts the intro and the pulse loop.
    LaunchedEffect(attempt.intValue) {
        // Запускаем анимации ПАРАЛЛЕЛЬНО с загрузкой данных
        launch {
            // Fades the logo in over 600 ms; each launch is a child of the effect, so a change of
            // the attempt key cancels it with the rest.
            androidx.compose.animation.core.animate(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FastOutSlowInEasing
                )
            ) { value, _ ->
                logoOpacity.floatValue = value
            }
        }

        // Runs in its own child coroutine so scale and opacity animate together rather than one
        // after the other.
        launch {
            androidx.compose.animation.core.animate(
                initialValue = 0.7f,
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FastOutSlowInEasing
                )
            ) { value, _ ->
                logoScale.floatValue = value
            }
        }

        // Небольшая пауза для появления логотипа
        delay(800)

        // Запускаем постоянную пульсацию логотипа
        launch {
            // Reached only after the 800 ms pause, by which time the 600 ms intro is done, so the
            // pulse does not fight it over logoScale. One pass takes 4000 ms: 1000 up to 1.05,
            // 1000 held, 1000 back to 1, 1000 held; the state is checked only between passes.
            while (loadingState.value == LoadingState.LOADING) {
                androidx.compose.animation.core.animate(
                    initialValue = 1f,
                    targetValue = 1.05f,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = LinearOutSlowInEasing
                    )
                ) { value, _ ->
                    if (loadingState.value == LoadingState.LOADING) {
                        // Once the state leaves LOADING, the rest of a running tween stops writing
                        // the scale, so the logo stays where it was instead of finishing the
                        // pulse.
                        logoScale.floatValue = value
                    }
                }
                delay(1000)
                androidx.compose.animation.core.animate(
                    initialValue = 1.05f,
                    targetValue = 1f,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = LinearOutSlowInEasing
                    )
                ) { value, _ ->
                    if (loadingState.value == LoadingState.LOADING) {
                        logoScale.floatValue = value
                    }
                }
                delay(1000)
            }
        }

        // Start loading data in parallel with animations
        loadData(
            { // onSuccess
                // loadData is called by the effect itself after the 800 ms pause, so the effect
                // suspends there while the launched animations keep running. Setting LOADED before
                // onComplete stops further pulse writes and ends the loop at its next check.
                loadingState.value = LoadingState.LOADED
                onComplete()
            },
            { // onError
                // Only the state changes here; recomposition swaps in ErrorView and the pulse loop
                // exits at its next check, leaving scale and opacity as they were until a retry
                // resets them.
                loadingState.value = LoadingState.ERROR
            }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        contentAlignment = Alignment.Center
    ) {
        // Placed first in the outer Box, so the filled Canvas paints the theme background beneath
        // whichever view the when block adds.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(0.dp),
            contentAlignment = Alignment.Center
        ) {
            // Background (adapts to theme)
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawRect(baseColor)
            }
        }

        // LOADED falls into the else branch too, so after success the logo stays on screen at its
        // last scale and opacity while onComplete takes over.
        when (loadingState.value) {
            LoadingState.ERROR -> {
                // Resetting scale and opacity hides the logo at 0 alpha until the restarted intro
                // animates it again.
                ErrorView(
                    titleColor = titleColor,
                    messageColor = messageColor,
                    buttonColor = buttonColor,
                    onRetry = {
                        loadingState.value = LoadingState.LOADING
                        logoScale.floatValue = 0.7f
                        logoOpacity.floatValue = 0f
                        attempt.intValue++
                    }
                )
            }
            else -> {
                LoadingAnimation(
                    scale = logoScale.floatValue,
                    alpha = logoOpacity.floatValue
                )
            }
        }
    }
}

/**
 * Draws the logo centered at a fixed 220 dp width; the scale modifier works at draw time, so the
 * pulse changes how the image is drawn without resizing or moving anything in the layout.
 */
@Composable
private fun LoadingAnimation(
    scale: Float,
    alpha: Float
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.logo),
            contentDescription = "Fiji Logo",
            modifier = Modifier
                .width(220.dp)
                .scale(scale)
                .alpha(alpha)
        )
    }
}

/**
 * Stacks an emoji, a bold title, a centered two-line message and a retry button in the vertical
 * center; the 40 dp side padding also bounds the button's full width. The button calls onRetry
 * directly and uses the same red container color in both themes.
 */
@Composable
private fun ErrorView(
    titleColor: Color,
    messageColor: Color,
    buttonColor: Color,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "😢",
            fontSize = 80.sp
        )

        Spacer(Modifier.height(24.dp))

        Text(
            text = "Приложение сломалось",
            color = titleColor,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(24.dp))

        Text(
            text = "Не удалось загрузить данные.\nПроверьте подключение к интернету",
            color = messageColor,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(40.dp))

        Button(
            onClick = onRetry,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = buttonColor
            )
        ) {
            Text(
                text = "Перезапустить",
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
