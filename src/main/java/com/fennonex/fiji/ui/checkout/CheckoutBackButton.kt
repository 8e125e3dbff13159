/*
 * Shows a back-arrow icon button that calls onBackPressed when tapped, with a spoken content
 * description. The auto-mirrored icon flips in right-to-left layouts.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun CheckoutBackButton(
    onBackPressed: () -> Unit
) {
    IconButton(onClick = onBackPressed) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад")
    }
}
