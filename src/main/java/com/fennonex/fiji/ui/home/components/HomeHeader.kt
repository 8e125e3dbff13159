/*
 * Draws a full-width home header bar with a tappable address pill on the left and a round profile
 * button on the right. The caller supplies the address text and two click callbacks. The header
 * only reports taps through those callbacks and keeps no state of its own. The address text and
 * its chevron switch colours when the address equals a placeholder prompt, so an unset address
 * stands out.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.softShadow

@Composable
fun HomeHeader(
    address: String,
    onAddressClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The literal is already lowercase, so the check ignores case, and "Выберите адрес" also
    // counts as the placeholder. Any other text, including an empty string, is treated as a real
    // address.
    val isNoAddress = address.lowercase() == "выберите адрес"
    // There are three outcomes: the placeholder in light theme, the placeholder in dark theme, and
    // any real address, which always uses primaryText.
    val textColor = if (isNoAddress) {
        if (isSystemInDarkTheme()) {
            MaterialTheme.colorScheme.primaryText // белый в dark mode
        } else {
            MaterialTheme.colorScheme.japaneseRed // красный в light mode
        }
    } else {
        MaterialTheme.colorScheme.primaryText
    }
    
    // This mirrors the text colour choice, except that a real address gets the dimmer
    // secondaryText chevron while its text stays primaryText.
    val chevronColor = if (isNoAddress) {
        if (isSystemInDarkTheme()) {
            MaterialTheme.colorScheme.primaryText // белый в dark mode
        } else {
            MaterialTheme.colorScheme.japaneseRed // красный в light mode
        }
    } else {
        MaterialTheme.colorScheme.secondaryText
    }
    
    // The caller's modifier is applied only to this outer surface. The inner rows build fresh
    // modifiers, so outside padding or sizing affects the whole bar.
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        color = MaterialTheme.colorScheme.cardBackground
    ) {
        // The order of modifiers matters here: the status-bar inset is added first, then 14dp
        // above and below, and only then is the content fixed at 42dp. The bar is therefore the
        // inset plus 70dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .height(42.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Adress Button
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .shadow(
                        elevation = 2.dp,
                        shape = RoundedCornerShape(12.dp),
                        ambientColor = MaterialTheme.colorScheme.softShadow,
                        spotColor = MaterialTheme.colorScheme.softShadow
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onAddressClick() },
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.secondaryCardBackground
            ) {
                // Address text followed by a chevron
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all the width left after the chevron, so a long
                    // address is cut to one ellipsized line and the chevron stays visible.
                    Text(
                        text = address,
                        color = textColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    // The chevron has no content description because the surrounding surface
                    // handles the tap.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = chevronColor
                    )
                }
            }

            // The address pill is weighted and takes the width left after this 12dp gap and the
            // 43dp profile circle.
            Spacer(modifier = Modifier.width(12.dp))

            // Profile Button
            Box(
                modifier = Modifier
                    .size(43.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.secondaryCardBackground)
                    .clickable { onProfileClick() },
                contentAlignment = Alignment.Center
            ) {
                    // The box is clipped to a circle before its background and clickable are
                    // applied, so both the fill and the touch ripple stay round. The description
                    // gives screen readers a label for this icon-only button.
                    Icon(
                        imageVector = Icons.Default.Person,
                    contentDescription = "Профиль",
                        modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primaryText
                    )
                }
            }
        }
    }
