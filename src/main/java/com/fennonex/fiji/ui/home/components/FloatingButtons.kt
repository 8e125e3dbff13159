/*
 * Draws two floating controls along the bottom edge of the area given by the caller's modifier: a
 * round search button on the left and a red pill-shaped basket button on the right. Each control
 * forwards its tap to a callback and keeps no state. The basket pill always shows its icon. It
 * adds the item count and the formatted total only when basketItemCount is above zero.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * Search and basket buttons pinned to the bottom of the screen. The modifier is expected to fill
 * the screen; only the buttons themselves take touches.
 */
@Composable
fun FloatingButtons(
    basketItemCount: Int,
    totalAmount: Int,
    onSearchClick: () -> Unit,
    onBasketClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier sizes this Box, and the row is pinned to its bottom centre, so a Box
    // that fills the screen puts the buttons at the screen's bottom.
    Box(modifier = modifier) {
        // navigationBarsPadding lifts the row above the system navigation bar before the 16dp
        // margin is added, and SpaceBetween pushes the two buttons to opposite edges.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Surface with onClick makes the whole 56dp circle the touch target.
            Surface(
                onClick = onSearchClick,
                modifier = Modifier.size(56.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.cardBackground,
                shadowElevation = 6.dp
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Поиск",
                        tint = MaterialTheme.colorScheme.primaryText
                    )
                }
            }

            // Shown even when empty, so a signed-out user can tap it and be asked to sign in
            Surface(
                onClick = onBasketClick,
                modifier = Modifier.height(56.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.japaneseRed,
                contentColor = Color.White,
                shadowElevation = 6.dp
            ) {
                // Only the height is fixed, so the pill widens as the count and the total appear
                // or grow longer.
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.ShoppingCart,
                        contentDescription = "Корзина"
                    )
                    // A count of zero or less shows the bare icon. totalAmount is not checked on
                    // its own, so a non-zero total with a zero count stays hidden.
                    if (basketItemCount > 0) {
                        Text(
                            text = basketItemCount.toString(),
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        Text(
                            text = totalAmount.toRubleString(),
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                }
            }
        }
    }
}
