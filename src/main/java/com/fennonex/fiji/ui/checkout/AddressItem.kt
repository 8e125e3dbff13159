/*
 * Puts the address card in a checkout section whose title and card content follow the selected
 * delivery type. Tapping the card only sets a flag asking for the address list sheet.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.DeliverySettings
import com.fennonex.fiji.data.models.DeliveryType

@Composable
fun LazyItemScope.AddressItem(
    selectedDeliveryType: State<DeliveryType>,
    selectedAddress: State<Address?>,
    deliverySettings: State<DeliverySettings>,
    showAddressListSheet: MutableState<Boolean>
) {
    // Only DeliveryType.DELIVERY gets the delivery title, and every other type gets the pickup
    // title.
    CheckoutSection(
        title = if (selectedDeliveryType.value == DeliveryType.DELIVERY)
            "Адрес доставки" else "Адрес самовывоза"
    ) {
        // All three States are read here, so a change to any of them recomposes this item.
        AddressCard(
            deliveryType = selectedDeliveryType.value,
            selectedAddress = selectedAddress.value,
            pickupAddress = deliverySettings.value.pickupAddress,
            pickupTimeMinutes = deliverySettings.value.pickupTimeMinutes,
            onClick = { showAddressListSheet.value = true }
        )
    }
}
