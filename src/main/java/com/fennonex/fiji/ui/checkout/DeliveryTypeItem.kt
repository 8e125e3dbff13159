/*
 * Shows the delivery-type choice in a titled checkout section, passes the current type down, and
 * sends each selection to viewModel.setDeliveryType.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.ui.checkout.components.DeliveryTypeSelector

@Composable
fun LazyItemScope.DeliveryTypeItem(
    viewModel: CheckoutViewModel,
    selectedDeliveryType: State<DeliveryType>
) {
    CheckoutSection(title = "Способ получения") {
        // The shown selection comes from selectedDeliveryType and not from the click itself.
        DeliveryTypeSelector(
            selectedType = selectedDeliveryType.value,
            onTypeSelected = viewModel::setDeliveryType
        )
    }
}
