/*
 * Builds the checkout screen's content blocks as stateless composables. Every value arrives as a
 * parameter and every user action leaves through a callback, so the caller owns all state and must
 * pass updated values back for anything on screen to change. Most blocks wrap their content in
 * CheckoutSection, which supplies the bold title and the gap below it. The address block is an
 * extension on CheckoutScreenContent and reads the pickup address and ready time from that
 * receiver's deliverySettings. The promocode block only forwards its arguments to PromocodeInput,
 * and the free-delivery block has no title.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.data.models.PaymentMethodModel
import com.fennonex.fiji.data.models.ValidatedPromocode
import com.fennonex.fiji.ui.checkout.components.InfoBanner
import com.fennonex.fiji.ui.checkout.components.InfoBannerType
import com.fennonex.fiji.ui.checkout.components.PromocodeInput
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.utils.toRubleString

/**
 * A titled block of the checkout list.
 */
@Composable
fun CheckoutSection(
    title: String,
    content: @Composable () -> Unit
) {
    // Full width, so cards and text fields in the content can stretch across the screen.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primaryText
        )
        // Fixed 12.dp gap between the title and the content; each content lambda sets its own
        // inner spacing.
        Spacer(modifier = Modifier.height(12.dp))
        content()
    }
}

/**
 * Delivery shows the selected address with a change button; pickup shows the shop address and
 * the ready time, with nothing to change.
 */
@Composable
fun AddressCard(
    deliveryType: DeliveryType,
    selectedAddress: Address?,
    pickupAddress: String,
    pickupTimeMinutes: Double,
    onClick: () -> Unit
) {
    // Clip comes before background so the card fill takes the rounded shape, and padding comes
    // last so it sits inside the fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.cardBackground)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Any DeliveryType other than DELIVERY takes the pickup branch, and that branch never uses
        // onClick, so the card offers no action for pickup.
        if (deliveryType == DeliveryType.DELIVERY) {
            // weight(1f) gives the address all the width the button leaves, which keeps the button
            // at the end even for a long address. With no address selected, the prompt is shown in
            // the secondary color.
            Text(
                text = selectedAddress?.formattedAddress ?: "Выберите адрес доставки",
                style = MaterialTheme.typography.bodyLarge,
                color = if (selectedAddress != null) MaterialTheme.colorScheme.primaryText
                else MaterialTheme.colorScheme.secondaryText,
                modifier = Modifier.weight(1f)
            )
            // The button label depends on whether an address is already selected.
            TextButton(onClick = onClick) {
                AddressCardButtonLabel(selectedAddress)
            }
        } else {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = pickupAddress,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.primaryText
                )
                // toInt drops the fraction, so 15.7 minutes is shown as "15 мин".
                Text(
                    text = "Будет готов через ${pickupTimeMinutes.toInt()} мин",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondaryText
                )
            }
        }
    }
}

/**
 * Address block of the checkout list; the pickup address comes from the content's delivery
 * settings.
 */
@Composable
fun CheckoutScreenContent.DeliveryAddressSection(
    deliveryType: DeliveryType,
    selectedAddress: Address?,
    workingHours: String,
    onChangeAddressClicked: () -> Unit
) {
    // The title follows the delivery type, so switching type relabels the section as well as the
    // card.
    CheckoutSection(
        title = if (deliveryType == DeliveryType.DELIVERY) "Адрес доставки" else "Адрес самовывоза"
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // pickupAddress and pickupTimeMinutes come from the receiver's deliverySettings, not
            // from this function's parameters. The card ignores selectedAddress in pickup mode.
            AddressCard(
                deliveryType = deliveryType,
                selectedAddress = selectedAddress,
                pickupAddress = deliverySettings.pickupAddress,
                pickupTimeMinutes = deliverySettings.pickupTimeMinutes,
                onClick = onChangeAddressClicked
            )
            // Working hours appear under the card in both delivery and pickup modes.
            Text(
                text = "Часы работы: $workingHours",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.secondaryText
            )
        }
    }
}

/**
 * Read-only list of the basket lines; an empty list leaves just the title. Each line shows the
 * name, optional details, quantity and line total.
 */
@Composable
fun OrderItemsSection(items: List<BasketItem>) {
    CheckoutSection(title = "Ваш заказ") {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Rows are emitted in list order without keys, and the list is not sorted or grouped
            // here.
            items.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name column takes weight(1f), so long names wrap while the quantity and
                    // price stay at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = item.productName,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.primaryText
                        )
                        // The details line appears only when formattedDetails is not null.
                        item.formattedDetails?.let { details ->
                            Text(
                                text = details,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.secondaryText
                            )
                        }
                    }
                    Text(
                        text = "× ${item.quantity}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                    Text(
                        text = item.totalPrice.toRubleString(),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.primaryText
                    )
                }
            }
        }
    }
}

/**
 * Radio group of payment methods. A null selection leaves every button off. Tapping a row only
 * reports the method upward; the mark moves when the caller passes it back as
 * selectedPaymentMethod. Methods that share a code are all marked together.
 */
@Composable
fun PaymentMethodSection(
    availablePaymentMethods: List<PaymentMethodModel>,
    selectedPaymentMethod: PaymentMethodModel?,
    onPaymentMethodSelected: (PaymentMethodModel) -> Unit
) {
    CheckoutSection(title = "Способ оплаты") {
        Column {
            availablePaymentMethods.forEach { method ->
                // Compared by code, so a reloaded list keeps the selection.
                val selected = method.code == selectedPaymentMethod?.code
                // The whole row is the selectable target with radio-button semantics, so tapping
                // the label selects too. Padding is applied after selectable, so the padded area
                // is clickable as well.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = selected,
                            onClick = { onPaymentMethodSelected(method) },
                            role = Role.RadioButton
                        )
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick = null leaves the click to the row's selectable, so the button adds
                    // no second touch target of its own.
                    RadioButton(
                        selected = selected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = MaterialTheme.colorScheme.japaneseRed
                        )
                    )
                    Text(
                        text = method.label,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.primaryText,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
            }
        }
    }
}

/**
 * Forwards its arguments to PromocodeInput under other names: appliedPromocode becomes
 * validatedPromocode, onRemovePromocode becomes onClear, and onApplyPromocode becomes onValidate.
 */
@Composable
fun PromocodeSection(
    promocodeInput: String,
    onPromocodeChange: (String) -> Unit,
    onApplyPromocode: () -> Unit,
    appliedPromocode: ValidatedPromocode?,
    onRemovePromocode: () -> Unit,
    isValidating: Boolean,
    error: String?
) {
    CheckoutSection(title = "Промокод") {
        PromocodeInput(
            promocode = promocodeInput,
            onPromocodeChange = onPromocodeChange,
            validatedPromocode = appliedPromocode,
            isValidating = isValidating,
            error = error,
            onClear = onRemovePromocode,
            onValidate = onApplyPromocode
        )
    }
}

/**
 * Controlled text field. Typed text shows only after the caller feeds the new value back through
 * instructions.
 */
@Composable
fun SpecialInstructionsSection(
    instructions: String,
    onInstructionsChange: (String) -> Unit
) {
    CheckoutSection(title = "Комментарий к заказу") {
        // Starts three lines tall and grows to five; beyond that, text scrolls inside the field.
        OutlinedTextField(
            value = instructions,
            onValueChange = onInstructionsChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Добавить комментарий...") },
            maxLines = 5,
            minLines = 3,
            shape = RoundedCornerShape(12.dp)
        )
    }
}

/**
 * Free-delivery info and minimum-order warning, each shown only when its message is not null.
 */
@Composable
fun FreeDeliveryProgressSection(
    freeDeliveryMessage: String?,
    minimumOrderMessage: String?
) {
    // With both messages null, the column is empty and takes no height. When both are present, the
    // info banner comes before the warning.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        freeDeliveryMessage?.let { message ->
            InfoBanner(message = message, type = InfoBannerType.INFO)
        }
        minimumOrderMessage?.let { message ->
            InfoBanner(message = message, type = InfoBannerType.WARNING)
        }
    }
}
