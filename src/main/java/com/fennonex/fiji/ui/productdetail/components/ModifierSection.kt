package com.fennonex.fiji.ui.productdetail.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.ui.theme.japaneseRed

// "+" icon used to increase a modifier's quantity.
private val increaseIcon = @Composable {
    // The 18.dp size and red tint are fixed here, so every use of this lambda renders the same
    // icon; callers cannot restyle it.
    Icon(
        imageVector        = Icons.Default.Add,
        contentDescription = "Increase",
        modifier           = Modifier.size(18.dp),
        tint               = MaterialTheme.colorScheme.japaneseRed,
    )
}
