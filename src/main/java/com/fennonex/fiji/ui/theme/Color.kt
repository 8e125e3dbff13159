/*
 * Defines the app palette as top-level Compose colors: paired light and dark variants for text,
 * backgrounds, dividers, borders and shadows, plus the red accent, status colors and a red glow.
 * The translucent entries take a base color and replace only its alpha through copy, and ErrorRed
 * reuses JapaneseRed. fromHex is an extension on Color's companion that builds a color from a hex
 * string.
 */
package com.fennonex.fiji.ui.theme

import androidx.compose.ui.graphics.Color

// Основной красный - Japanese Red
val JapaneseRed = Color(0.78f, 0.06f, 0.18f)           // Основной красный
val JapaneseRedBright = Color(0.91f, 0.22f, 0.31f)      // Яркий красный

// Текстовые цвета - Light Theme
val LightPrimaryText = Color(0.10f, 0.10f, 0.10f)       // #1A1A1A
val LightSecondaryText = Color(0.50f, 0.50f, 0.50f)     // Серый
val LightTertiaryText = Color(0.63f, 0.63f, 0.63f)

// Фоны - Light Theme
val LightBackground = Color(0.97f, 0.97f, 0.97f)        // #F7F7F7
val LightCardBackground = Color.White                     // #FFFFFF
val LightSecondaryCardBackground = Color(0.98f, 0.98f, 0.98f) // Светло-серый
/**
 * copy keeps the gray's RGB and sets alpha to 0.2, giving a 20 percent opaque divider.
 */
val LightDivider = Color.Gray.copy(alpha = 0.2f)
val LightBorder = Color(0.1f, 0.1f, 0.1f).copy(alpha = 0.1f)
val LightSoftShadow = Color.Black.copy(alpha = 0.08f)

// Текстовые цвета - Dark Theme
val DarkPrimaryText = Color(0.96f, 0.96f, 0.96f)
val DarkSecondaryText = Color(0.67f, 0.67f, 0.67f)
val DarkTertiaryText = Color(0.47f, 0.47f, 0.47f)

// Фоны - Dark Theme
val DarkBackground = Color(0.07f, 0.07f, 0.07f)
val DarkCardBackground = Color(0.11f, 0.11f, 0.12f)
val DarkSecondaryCardBackground = Color(0.15f, 0.15f, 0.16f)
val DarkDivider = Color.Gray.copy(alpha = 0.15f)
val DarkBorder = Color.White.copy(alpha = 0.2f)
val DarkSoftShadow = Color.Black.copy(alpha = 0.4f)
val RedGlow = Color.Red.copy(alpha = 0.3f)

// Статусные цвета
val LightSuccessGreen = Color(0.20f, 0.78f, 0.35f)
val DarkSuccessGreen = Color(0.27f, 0.86f, 0.43f)
val WarningOrange = Color(1.0f, 0.62f, 0.04f)
val ErrorRed = JapaneseRed

// Helper function для hex colors
fun Color.Companion.fromHex(hex: String): Color {
    // Only one leading "#" is removed, so "#FF0000" and "FF0000" parse the same. The remaining
    // length then picks the format.
    val cleanHex = hex.removePrefix("#")
    // Lengths other than 3, 6 or 8 fall through to opaque black. A non-hex character in a matching
    // length throws NumberFormatException from toInt(16).
    return when (cleanHex.length) {
        6 -> {
            val r = cleanHex.substring(0, 2).toInt(16)
            val g = cleanHex.substring(2, 4).toInt(16)
            val b = cleanHex.substring(4, 6).toInt(16)
            // The 6-digit and 3-digit forms are always fully opaque, with alpha 255.
            Color(r, g, b, 255)
        }
        3 -> {
            // Multiplying by 17 repeats the digit: "A" (10) becomes 170, which is 0xAA, and "F"
            // becomes 255.
            val r = cleanHex.substring(0, 1).toInt(16) * 17
            val g = cleanHex.substring(1, 2).toInt(16) * 17
            val b = cleanHex.substring(2, 3).toInt(16) * 17
            Color(r, g, b, 255)
        }
        8 -> { // ARGB format
            // Alpha comes first here, so "80FF0000" gives red with alpha 128.
            val a = cleanHex.substring(0, 2).toInt(16)
            val r = cleanHex.substring(2, 4).toInt(16)
            val g = cleanHex.substring(4, 6).toInt(16)
            val b = cleanHex.substring(6, 8).toInt(16)
            Color(r, g, b, a)
        }
        else -> Color.Black
    }
}
