package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.data.models.DeliverySettings
import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.data.models.PaymentMethodModel
import com.fennonex.fiji.data.models.ValidatedPromocode
import com.fennonex.fiji.ui.address.AddressViewModel
import com.fennonex.fiji.ui.address.components.AddressListSheet
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import org.koin.compose.viewmodel.koinViewModel

/**
 * Snapshot of the checkout state for one composition, drawn by [CheckoutScreenContent.invoke].
 * Only showAddressListSheet is writable; it is backed by the screen's remembered state.
 */
class CheckoutScreenContent(
    val viewModel: CheckoutViewModel,
    val selectedDeliveryType: DeliveryType,
    val selectedAddress: Address?,
    val deliverySettings: DeliverySettings,
    showAddressListSheetState: MutableState<Boolean>,
    val basketItems: List<BasketItem>,
    val availablePaymentMethods: List<PaymentMethodModel>,
    val selectedPaymentMethod: PaymentMethodModel?,
    val promocodeInput: String,
    val validatedPromocode: ValidatedPromocode?,
    val isValidatingPromocode: Boolean,
    val promocodeError: String?,
    val specialInstructions: String,
    val freeDeliveryMessage: String?,
    val minimumOrderMessage: String?,
    val subtotalKopecks: Int,
    val deliveryFeeKopecks: Int,
    val pickupDiscountKopecks: Int,
    val promocodeDiscountKopecks: Int,
    val totalAmountKopecks: Int
) {
    var showAddressListSheet: Boolean by showAddressListSheetState
}

/**
 * Checkout screen. The view model has no payment step, so onPaymentFailed is never called.
 */
@Composable
fun CheckoutScreen(
    onBackToHome: () -> Unit,
    onOrderCompleted: () -> Unit,
    onPaymentFailed: () -> Unit
) {
    val viewModel: CheckoutViewModel = koinViewModel()

    val basketItems by viewModel.basketItems.collectAsState()
    val selectedAddress by viewModel.selectedAddress.collectAsState()
    val deliverySettings by viewModel.deliverySettings.collectAsState()
    val selectedDeliveryType by viewModel.selectedDeliveryType.collectAsState()
    val availablePaymentMethods by viewModel.availablePaymentMethods.collectAsState()
    val selectedPaymentMethod by viewModel.selectedPaymentMethod.collectAsState()
    val specialInstructions by viewModel.specialInstructions.collectAsState()
    val promocodeInput by viewModel.promocodeInput.collectAsState()
    val validatedPromocode by viewModel.validatedPromocode.collectAsState()
    val isValidatingPromocode by viewModel.isValidatingPromocode.collectAsState()
    val promocodeError by viewModel.promocodeError.collectAsState()
    val freeDeliveryMessage by viewModel.freeDeliveryMessage.collectAsState()
    val minimumOrderMessage by viewModel.minimumOrderMessage.collectAsState()
    val subtotalKopecks by viewModel.subtotalKopecks.collectAsState()
    val deliveryFeeKopecks by viewModel.deliveryFeeKopecks.collectAsState()
    val pickupDiscountKopecks by viewModel.pickupDiscountKopecks.collectAsState()
    val promocodeDiscountKopecks by viewModel.promocodeDiscountKopecks.collectAsState()
    val totalAmountKopecks by viewModel.totalAmountKopecks.collectAsState()
    val canPlaceOrder by viewModel.canPlaceOrder.collectAsState()
    val isProcessing by viewModel.isProcessing.collectAsState()
    val orderNumber by viewModel.orderNumber.collectAsState()
    val showSuccessDialog by viewModel.showSuccessDialog.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    val showAddressListSheetState = remember { mutableStateOf(false) }
    var showAddressListSheet by showAddressListSheetState

    val content = CheckoutScreenContent(
        viewModel = viewModel,
        selectedDeliveryType = selectedDeliveryType,
        selectedAddress = selectedAddress,
        deliverySettings = deliverySettings,
        showAddressListSheetState = showAddressListSheetState,
        basketItems = basketItems,
        availablePaymentMethods = availablePaymentMethods,
        selectedPaymentMethod = selectedPaymentMethod,
        promocodeInput = promocodeInput,
        validatedPromocode = validatedPromocode,
        isValidatingPromocode = isValidatingPromocode,
        promocodeError = promocodeError,
        specialInstructions = specialInstructions,
        freeDeliveryMessage = freeDeliveryMessage,
        minimumOrderMessage = minimumOrderMessage,
        subtotalKopecks = subtotalKopecks,
        deliveryFeeKopecks = deliveryFeeKopecks,
        pickupDiscountKopecks = pickupDiscountKopecks,
        promocodeDiscountKopecks = promocodeDiscountKopecks,
        totalAmountKopecks = totalAmountKopecks
    )

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Оформление заказа",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primaryText
                    )
                },
                navigationIcon = { CheckoutBackButton(onBackPressed = onBackToHome) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.background) {
                Button(
                    onClick = viewModel::placeOrder,
                    enabled = canPlaceOrder,
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(16.dp)
                        .height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed,
                        disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
                    )
                ) {
                    // Counted like the basket sheet's order button: one per basket line.
                    CheckoutBottomBarContent(
                        isProcessing = isProcessing,
                        totalItemsCount = basketItems.size
                    )
                }
            }
        }
    ) { paddingValues ->
        content(paddingValues)
    }

    if (showAddressListSheet) {
        AddressListSheet(
            viewModel = koinViewModel<AddressViewModel>(),
            onDismiss = { showAddressListSheet = false }
        )
    }

    if (showSuccessDialog) {
        // Dismissing from outside the dialog is ignored: the order is placed, so the only way on
        // is back to the home screen.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Спасибо!") },
            text = { Text("Заказ №${orderNumber.orEmpty()} оформлен") },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.dismissSuccessDialog()
                        onOrderCompleted()
                    }
                ) {
                    Text("На главную", color = MaterialTheme.colorScheme.japaneseRed)
                }
            }
        )
    }

    errorMessage?.let { message ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            title = { Text("Ошибка") },
            text = { Text(message) },
            confirmButton = {
                TextButton(onClick = viewModel::clearError) {
                    Text("OK", color = MaterialTheme.colorScheme.japaneseRed)
                }
            }
        )
    }
}
