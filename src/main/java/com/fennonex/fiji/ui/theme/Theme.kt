/*
 * Builds the app's light and dark Material 3 color schemes and a composable that picks one, colors
 * the status bar to match its background, and wraps content in MaterialTheme with the shared
 * Typography. Scheme choice comes only from the darkTheme flag, so both the window styling and
 * every descendant's colors switch together.
 */
package com.fennonex.fiji.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The primary and error containers are the reds at 12% alpha, so their visible tone depends on the
 * surface drawn beneath them. The isDark check in ThemeExtensions tests background luminance below
 * 0.5, so LightBackground must stay at or above that for the light-variant extensions to be
 * picked.
 */
private val FijiLightColorScheme = lightColorScheme(
    primary = JapaneseRed, // Dynamic Red in Light
    onPrimary = LightCardBackground,
    primaryContainer = JapaneseRed.copy(alpha = 0.12f), // Subtle red container
    onPrimaryContainer = LightPrimaryText,
    inversePrimary = JapaneseRed,
    secondary = LightSecondaryText,
    onSecondary = LightCardBackground,
    secondaryContainer = LightSecondaryCardBackground,
    onSecondaryContainer = LightPrimaryText,
    tertiary = LightTertiaryText,
    onTertiary = LightCardBackground,
    tertiaryContainer = LightSecondaryCardBackground,
    onTertiaryContainer = LightPrimaryText,
    error = ErrorRed,
    onError = LightCardBackground,
    errorContainer = ErrorRed.copy(alpha = 0.12f),
    onErrorContainer = ErrorRed,
    background = LightBackground,
    onBackground = LightPrimaryText, // Maps to primaryText
    surface = LightCardBackground,
    onSurface = LightPrimaryText,
    surfaceVariant = LightSecondaryCardBackground,
    onSurfaceVariant = LightSecondaryText, // Maps to secondaryText
    surfaceTint = JapaneseRed.copy(alpha = 0.05f), // Faint red elevation tint
    outline = LightBorder,
    outlineVariant = LightDivider,
    scrim = LightSoftShadow,
    inverseSurface = LightPrimaryText,
    inverseOnSurface = LightCardBackground
)

/**
 * Mirrors the light scheme with Dark tokens and JapaneseRedBright. Error stays ErrorRed, but
 * onErrorContainer uses the bright red. DarkBackground must stay below 0.5 luminance for the dark
 * extensions to apply.
 */
private val FijiDarkColorScheme = darkColorScheme(
    primary = JapaneseRedBright, // Dynamic Red in Dark
    onPrimary = DarkCardBackground,
    primaryContainer = JapaneseRedBright.copy(alpha = 0.12f),
    onPrimaryContainer = DarkPrimaryText,
    inversePrimary = JapaneseRedBright,
    secondary = DarkSecondaryText,
    onSecondary = DarkCardBackground,
    secondaryContainer = DarkSecondaryCardBackground,
    onSecondaryContainer = DarkPrimaryText,
    tertiary = DarkTertiaryText,
    onTertiary = DarkCardBackground,
    tertiaryContainer = DarkSecondaryCardBackground,
    onTertiaryContainer = DarkPrimaryText,
    error = ErrorRed,
    onError = DarkCardBackground,
    errorContainer = ErrorRed.copy(alpha = 0.12f),
    onErrorContainer = JapaneseRedBright,
    background = DarkBackground,
    onBackground = DarkPrimaryText,
    surface = DarkCardBackground,
    onSurface = DarkPrimaryText,
    surfaceVariant = DarkSecondaryCardBackground,
    onSurfaceVariant = DarkSecondaryText,
    surfaceTint = JapaneseRedBright.copy(alpha = 0.05f), // Faint red elevation tint
    outline = DarkBorder,
    outlineVariant = DarkDivider,
    scrim = DarkSoftShadow,
    inverseSurface = DarkPrimaryText,
    inverseOnSurface = DarkCardBackground
)

@Composable
fun FijiTheme(
    darkTheme: Boolean = isSystemInDarkTheme(), // Auto-detect system
    content: @Composable () -> Unit
) {
    // Only the darkTheme argument picks the scheme; callers can force a theme regardless of the
    // system setting, and the extensions in ThemeExtensions follow the scheme.
    val colorScheme = when {
        darkTheme -> FijiDarkColorScheme
        else -> FijiLightColorScheme
    }
    val view = LocalView.current
    // Layout previews run in edit mode without a real Activity window, so the window styling is
    // skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the status bar follows any change
        // of darkTheme.
        SideEffect {
            // Requires the view's context to be the Activity itself; any other context type makes
            // this cast throw.
            val window = (view.context as Activity).window // Need to cast context to Activity
            window.statusBarColor = colorScheme.background.toArgb()
            // A light theme asks for dark status bar icons so they contrast with the light
            // background set above.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
        }
    }
    
    // Descendants read this scheme through MaterialTheme.colorScheme, which is where the
    // ThemeExtensions properties are applied.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
