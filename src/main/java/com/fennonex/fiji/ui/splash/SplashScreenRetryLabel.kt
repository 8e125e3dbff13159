/*
 * Draws a white, 18 sp, semi-bold caption with a fixed Russian retry text. Because it is a
 * RowScope extension, it can only be called inside a Row's content.
 */
package com.fennonex.fiji.ui.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.SplashScreenRetryLabel() {
    Text(
        text = "Попробовать снова",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold
    )
}
