package com.fennonex.fiji.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

// MARK: - Theme-aware Color Access
// Provides easy access to both color values for programmatic use

// Whether this scheme is the dark one, whichever theme the caller forced
private val ColorScheme.isDark: Boolean get() = background.luminance() < 0.5f

// Dynamic red accent color: brighter variant in dark mode
val ColorScheme.japaneseRed: Color @Composable get() = if (isDark) JapaneseRedBright else JapaneseRed

// Semantic Color Mapping
// Primary text on background
val ColorScheme.primaryText: Color get() = onBackground
// Secondary text on surfaces
val ColorScheme.secondaryText: Color get() = onSurfaceVariant
// Tertiary text (lighter variant)
val ColorScheme.tertiaryText: Color @Composable get() = if (isDark) DarkTertiaryText else LightTertiaryText

// Card and surface colors
val ColorScheme.cardBackground: Color get() = surface
val ColorScheme.secondaryCardBackground: Color get() = surfaceVariant
val ColorScheme.divider: Color get() = outlineVariant
val ColorScheme.border: Color get() = outline
val ColorScheme.softShadow: Color @Composable get() = if (isDark) DarkSoftShadow else LightSoftShadow

// Success color (using extension properties for custom access)
val ColorScheme.successGreen: Color @Composable get() = if (isDark) DarkSuccessGreen else LightSuccessGreen

// Warning and error colors
val ColorScheme.warningOrange: Color get() = WarningOrange
val ColorScheme.errorRed: Color get() = ErrorRed

// Glow color (for dark mode)
val ColorScheme.redGlow: Color @Composable get() = if (isDark) RedGlow else Color.Transparent

// MARK: - Interactive State Colors (MD3 compatible approximation)
// Use these when you need manual control over button states

/// Disabled state (this color at 38% opacity)
fun Color.disabled(alpha: Float = 0.38f): Color {
    // Replaces the existing alpha rather than multiplying it, so an already translucent color can
    // become more opaque.
    return this.copy(alpha = alpha)
}

/// Hover/Focus state (white overlay at 4% opacity)
fun Color.hover(alpha: Float = 0.04f): Color {
    // The receiver is ignored; the result is always white at the given alpha, meant to be layered
    // over the base color.
    return Color.White.copy(alpha = alpha)
}

/// Active/Pressed state (white overlay at 12% opacity)
fun Color.pressed(alpha: Float = 0.12f): Color {
    return Color.White.copy(alpha = alpha)
}

// MARK: - Color Utilities

fun Color.lighten(factor: Float): Color {
    val hsv = FloatArray(3)
    // Channels are scaled to 0..255 and truncated, so 0.999 red becomes 254, and the HSV round
    // trip can shift a color by one step per channel.
    val alpha = (255 * this.alpha).toInt()
    val red = (255 * this.red).toInt()
    val green = (255 * this.green).toInt()
    val blue = (255 * this.blue).toInt()
    android.graphics.Color.colorToHSV(android.graphics.Color.argb(alpha, red, green, blue), hsv)
    // Only value (brightness) moves, by an absolute amount: V 0.6 with factor 0.2 gives 0.8;
    // results are clamped to 0..1, so lightening white or darkening black is a no-op.
    hsv[2] = (hsv[2] + factor).coerceIn(0f, 1f)
    // colorToHSV drops alpha and HSVToColor returns an opaque color, so any transparency in the
    // receiver is lost.
    return Color(android.graphics.Color.HSVToColor(hsv))
}

/**
 * A negative factor here lightens, since it is simply negated and passed on.
 */
fun Color.darken(factor: Float): Color {
    return lighten(-factor)
}
