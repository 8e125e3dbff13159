/*
 * Lays out the checkout screen as one scrolling column of sections, written as an invoke operator
 * on CheckoutScreenContent so that the receiver's state and viewModel are in scope. Each item
 * reads current values from the receiver, such as the selected delivery type, basket items and
 * kopeck amounts. User actions go back as viewModel method references. State flows one way: the
 * receiver supplies values, the sections render them, and callbacks hand changes to the view
 * model. The one exception is the address-sheet flag, which is set directly.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.ui.checkout.components.DeliveryTypeSelector
import com.fennonex.fiji.ui.checkout.components.OrderSummary

@Composable
operator fun CheckoutScreenContent.invoke(paddingValues: PaddingValues) {
    // The paddingValues parameter is applied as outer padding on the column. This is separate from
    // the 16 dp contentPadding inside the scrollable area, and items are spaced 20 dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Delivery Type
        item {
            DeliveryTypeSelector(
                selectedType = selectedDeliveryType,
                onTypeSelected = viewModel::setDeliveryType
            )
        }

        // Address Selection
        item {
            // The change-address callback only sets the receiver's showAddressListSheet flag to
            // true. Nothing in this function sets it back to false.
            DeliveryAddressSection(
                deliveryType = selectedDeliveryType,
                selectedAddress = selectedAddress,
                workingHours = "${deliverySettings.workingHoursStart}–${deliverySettings.workingHoursEnd}",
                onChangeAddressClicked = { showAddressListSheet = true }
            )
        }

        // Order Items
        item {
            OrderItemsSection(items = basketItems)
        }

        // Payment
        item {
            PaymentMethodSection(
                availablePaymentMethods = availablePaymentMethods,
                selectedPaymentMethod = selectedPaymentMethod,
                onPaymentMethodSelected = viewModel::setPaymentMethod
            )
        }

        // Promocode
        item {
            // Typing calls setPromocodeInput and applying calls validatePromocode. The
            // isValidating and error values reflect the receiver's current validation state.
            PromocodeSection(
                promocodeInput = promocodeInput,
                onPromocodeChange = viewModel::setPromocodeInput,
                onApplyPromocode = viewModel::validatePromocode,
                appliedPromocode = validatedPromocode,
                onRemovePromocode = viewModel::removePromocode,
                isValidating = isValidatingPromocode,
                error = promocodeError
            )
        }

        // Special Instructions
        item {
            SpecialInstructionsSection(
                instructions = specialInstructions,
                onInstructionsChange = viewModel::setSpecialInstructions
            )
        }

        // Free Delivery Progress
        item {
            FreeDeliveryProgressSection(
                freeDeliveryMessage = freeDeliveryMessage,
                minimumOrderMessage = minimumOrderMessage
            )
        }

        // Order Summary
        item {
            CheckoutSection(title = "Итого") {
                OrderSummary(
                    subtotalKopecks = subtotalKopecks,
                    deliveryFeeKopecks = deliveryFeeKopecks,
                    pickupDiscountKopecks = pickupDiscountKopecks,
                    promocodeDiscountKopecks = promocodeDiscountKopecks,
                    totalAmountKopecks = totalAmountKopecks,
                    isPickup = selectedDeliveryType == DeliveryType.PICKUP,
                    baseDeliveryFee = deliverySettings.baseDeliveryFee
                )
            }
        }
    }
}
