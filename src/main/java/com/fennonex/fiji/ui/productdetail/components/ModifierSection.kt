/*
 * Renders quantity pickers for product modifiers, grouped under their group names. The caller owns
 * all state: selectedModifiers maps a modifier uuid to its quantity, and each tap reports a new
 * absolute quantity through onModifierUpdate(uuid, quantity) instead of changing anything locally,
 * so the counts shown only change when the caller passes back an updated map. Data flows from
 * ModifierSection through one section per group down to one row per modifier, whose minus and plus
 * controls compute the next value.
 */
package com.fennonex.fiji.ui.productdetail.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.data.models.ModifierGroup
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import kotlin.math.max

// "+" icon used to increase a modifier's quantity.
private val increaseIcon = @Composable {
    // Shared composable lambda, so every plus button draws the same 18dp red add icon when invoked
    // from inside the button's content.
    Icon(
        imageVector        = Icons.Default.Add,
        contentDescription = "Increase",
        modifier           = Modifier.size(18.dp),
        tint               = MaterialTheme.colorScheme.japaneseRed,
    )
}

/**
 * Stateless entry point; groups are laid out top to bottom, 16dp apart, in list order.
 */
@Composable
fun ModifierSection(
    modifierGroups: List<ModifierGroup>,
    selectedModifiers: Map<String, Int>,
    onModifierUpdate: (String, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        modifierGroups.forEach { group ->
            ModifierGroupSection(
                group = group,
                selectedModifiers = selectedModifiers,
                onModifierUpdate = onModifierUpdate
            )
        }
    }
}

@Composable
private fun ModifierGroupSection(
    group: ModifierGroup,
    selectedModifiers: Map<String, Int>,
    onModifierUpdate: (String, Int) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = group.name,
            color = MaterialTheme.colorScheme.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        
        // Modifiers missing from the map count as 0, so an empty map shows every quantity as zero.
        group.modifiers.forEach { modifier ->
            val quantity = selectedModifiers[modifier.uuid] ?: 0
            // The lambda binds this modifier's uuid, so the row only has to supply the new count.
            ModifierItem(
                modifier = modifier,
                quantity = quantity,
                onQuantityChange = { onModifierUpdate(modifier.uuid, it) }
            )
        }
    }
}

@Composable
private fun ModifierItem(
    modifier: com.fennonex.fiji.data.models.Modifier,
    quantity: Int,
    onQuantityChange: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = modifier.name,
                color = MaterialTheme.colorScheme.primaryText,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
            // The price line appears only for positive prices, and the stored value is divided by
            // 100 for display.
            if (modifier.price > 0) {
                Text(
                    text = "+${modifier.price / 100} ₽",
                    color = MaterialTheme.colorScheme.secondaryText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        
        // Decrement is clamped at 0, so a quantity of 0 would still report 0; increment has no
        // upper bound here, so 5 reports 6.
        ModifierQuantityControls(
            quantity = quantity,
            onDecrement = { onQuantityChange(max(0, quantity - 1)) },
            onIncrement = { onQuantityChange(quantity + 1) }
        )
    }
}

@Composable
private fun ModifierQuantityControls(
    quantity: Int,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Disabled at zero, so the callback is not fired when there is nothing to remove; the
        // glyph below turns grey at half alpha to match.
        IconButton(
            onClick = onDecrement,
            modifier = Modifier.size(32.dp),
            enabled = quantity > 0
        ) {
            // A text minus sign is used instead of an icon, and its colour follows the same
            // quantity > 0 test as enabled.
            Text(
                text = "−",
                color = if (quantity > 0) MaterialTheme.colorScheme.japaneseRed 
                       else MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.5f),
                style = MaterialTheme.typography.titleLarge
            )
        }
        
        // The 24dp minimum width keeps a single-digit count from narrowing the space between the
        // two buttons.
        Text(
            text = quantity.toString(),
            modifier = Modifier.widthIn(min = 24.dp),
            color = MaterialTheme.colorScheme.primaryText,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
        
        IconButton(
            onClick = onIncrement,
            modifier = Modifier.size(32.dp)
        ) {
            increaseIcon()
        }
    }
}
