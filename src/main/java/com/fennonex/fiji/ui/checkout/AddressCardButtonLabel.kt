/*
 * Picks the label for an address card's action from whether an address is already selected, tinted
 * JapaneseRed.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.ui.theme.JapaneseRed

@Composable
fun RowScope.AddressCardButtonLabel(
    selectedAddress: Address?
) {
    // A null address shows the select wording, and any non-null address shows the change wording.
    Text(
        text = if (selectedAddress != null) "Изменить" else "Выбрать",
        color = JapaneseRed
    )
}
