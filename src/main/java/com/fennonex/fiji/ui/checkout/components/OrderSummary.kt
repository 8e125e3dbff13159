/*
 * Lays out the checkout price breakdown as label-value rows, then a divider and a bold total. It
 * does no arithmetic: each amount is formatted with toRubleString exactly as passed in, so
 * totalAmountKopecks must already include the fee and discounts. Rows go through SummaryRow, which
 * puts a secondary-colored label at the start and any composable value at the end. Values use
 * SummaryValue, which renders text in the primary color unless another color is given.
 */
package com.fennonex.fiji.ui.checkout.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.successGreen
import com.fennonex.fiji.utils.toRubleString

/**
 * Price breakdown. Amounts are kopecks; only baseDeliveryFee is in rubles (as in
 * DeliverySettings), shown struck through when delivery is free.
 */
@Composable
fun OrderSummary(
    subtotalKopecks: Int,
    deliveryFeeKopecks: Int,
    pickupDiscountKopecks: Int,
    promocodeDiscountKopecks: Int,
    totalAmountKopecks: Int,
    isPickup: Boolean,
    baseDeliveryFee: Double
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SummaryRow(label = "Сумма заказа") {
            SummaryValue(subtotalKopecks.toRubleString())
        }

        SummaryRow(label = "Доставка") {
            // Branches are checked in order. Pickup wins over any fee, a positive fee is shown as
            // is, and any other fee, zero or below, counts as free.
            when {
                isPickup -> SummaryValue("Самовывоз")
                deliveryFeeKopecks > 0 -> SummaryValue(deliveryFeeKopecks.toRubleString())
                else -> Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Converts the ruble base fee to kopecks for toRubleString; for example, 150.0
                    // becomes 15000. toInt drops any fraction of a kopeck.
                    Text(
                        text = (baseDeliveryFee * 100).toInt().toRubleString(),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.secondaryText,
                        textDecoration = TextDecoration.LineThrough
                    )
                    SummaryValue("Бесплатно", color = MaterialTheme.colorScheme.successGreen)
                }
            }
        }

        // Discount rows appear only for positive amounts and carry a minus sign, so a zero
        // discount leaves no empty row.
        if (pickupDiscountKopecks > 0) {
            SummaryRow(label = "Скидка за самовывоз") {
                SummaryValue("−${pickupDiscountKopecks.toRubleString()}", color = MaterialTheme.colorScheme.successGreen)
            }
        }

        if (promocodeDiscountKopecks > 0) {
            SummaryRow(label = "Скидка по промокоду") {
                SummaryValue("−${promocodeDiscountKopecks.toRubleString()}", color = MaterialTheme.colorScheme.successGreen)
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.divider)

        // Built directly rather than through SummaryRow, because that helper fixes the label to
        // the smaller secondary style; the layout is the same SpaceBetween row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Итого",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primaryText
            )
            Text(
                text = totalAmountKopecks.toRubleString(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primaryText
            )
        }
    }
}

/**
 * value is a composable slot rather than a string, so a row can hold the struck-through fee
 * together with its "Бесплатно" label.
 */
@Composable
private fun SummaryRow(
    label: String,
    value: @Composable () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.secondaryText
        )
        value()
    }
}

/**
 * Defaults to the primary text color; discounts and free delivery pass the success green instead.
 */
@Composable
private fun SummaryValue(
    text: String,
    color: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.primaryText
) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = color
    )
}
