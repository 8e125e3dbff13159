package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * Label of the product card's price button: the default size's price ("от" when several sizes
 * exist) and a check once the product is in the basket, otherwise a plus.
 */
@Composable
fun ProductPriceLabel(
    product: ProductDetail,
    isProductInBasket: Boolean,
    hasMultipleSizes: Boolean
) {
    // The same formatted price is used with or without the "от" prefix; only hasMultipleSizes
    // decides which.
    val price = product.displayPrice.toRubleString()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (hasMultipleSizes) "от $price" else price,
            color = MaterialTheme.colorScheme.primaryText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.size(6.dp))
        // The icon and its content description switch together, so screen readers also hear
        // whether the product is already in the basket.
        Icon(
            imageVector = if (isProductInBasket) Icons.Default.Check else Icons.Default.Add,
            contentDescription = if (isProductInBasket) "В корзине" else "Добавить в корзину",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.japaneseRed
        )
    }
}

/**
 * Last item of the product lists: leaves room so the floating buttons don't cover the last row.
 */
@Composable
fun bottomSpacer() {
    // 120 dp is more than the 88 dp the floating row takes (56 dp buttons plus 16 dp padding above
    // and below), not counting the navigation bar inset.
    Spacer(modifier = Modifier.height(120.dp))
}
