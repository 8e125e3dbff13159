/*
 * Draws a full-width, rounded strip of small text whose colors depend on the banner type. INFO
 * uses a faint tint of the theme's primary container, while SUCCESS and WARNING use faint tints of
 * fixed green or orange with text in the matching solid color.
 */
package com.fennonex.fiji.ui.checkout.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.ui.theme.LightSuccessGreen
import com.fennonex.fiji.ui.theme.WarningOrange

@Composable
fun InfoBanner(
    message: String,
    type: InfoBannerType = InfoBannerType.INFO,
    modifier: Modifier = Modifier
) {
    // INFO's background keeps alpha 0.3, but the fixed colors drop to 0.1 so the fill stays pale
    // behind text of the same hue.
    val backgroundColor = when (type) {
        InfoBannerType.INFO -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
        InfoBannerType.SUCCESS -> LightSuccessGreen.copy(alpha = 0.1f)
        InfoBannerType.WARNING -> WarningOrange.copy(alpha = 0.1f)
    }

    val contentColor = when (type) {
        InfoBannerType.INFO -> MaterialTheme.colorScheme.onPrimaryContainer
        InfoBannerType.SUCCESS -> LightSuccessGreen
        InfoBannerType.WARNING -> WarningOrange
    }

    // Clip comes before background so the fill follows the rounded corners, and padding comes
    // after it so the 12dp inset stays tinted.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight(1f), the text takes the row's remaining width and wraps.
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = contentColor,
            modifier = Modifier.weight(1f)
        )
    }
}
