/*
 * Draws a segmented choice between delivery types, with one equal-width box per DeliveryType entry
 * and a highlight on the box equal to selectedType. It holds no state: a tap only calls
 * onTypeSelected, and the highlight moves when the caller passes the new type back.
 */
package com.fennonex.fiji.ui.checkout.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground

/**
 * Two side-by-side options, "Доставка" and "Самовывоз"; the selected one is filled red.
 */
@Composable
fun DeliveryTypeSelector(
    selectedType: DeliveryType,
    onTypeSelected: (DeliveryType) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // One box per enum entry, in declaration order. The label below maps DELIVERY to
        // "Доставка" and every other entry to "Самовывоз".
        DeliveryType.entries.forEach { type ->
            val selected = type == selectedType
            // Clip comes before background and selectable, so both the fill and the ripple follow
            // the rounded shape. Padding comes last, so the whole padded box is tappable. Role.Tab
            // tells accessibility services that these boxes act as tabs. Tapping the box that is
            // already selected still calls onTypeSelected.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (selected) MaterialTheme.colorScheme.japaneseRed
                        else MaterialTheme.colorScheme.secondaryCardBackground
                    )
                    .selectable(
                        selected = selected,
                        onClick = { onTypeSelected(type) },
                        role = Role.Tab
                    )
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                // White text sits on the red fill of the selected box; the other box uses the
                // theme's primary text color.
                Text(
                    text = if (type == DeliveryType.DELIVERY) "Доставка" else "Самовывоз",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = if (selected) Color.White else MaterialTheme.colorScheme.primaryText
                )
            }
        }
    }
}
