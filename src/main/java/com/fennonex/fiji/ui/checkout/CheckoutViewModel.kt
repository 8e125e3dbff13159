/*
 * Drives the checkout screen: repository flows for basket, addresses, delivery settings and
 * payment methods are held as eagerly started StateFlows, and combine chains derive amounts in
 * kopecks (subtotal, delivery fee, pickup discount, promocode discount, total) plus flags and
 * messages for the UI. Delivery settings compute fees and thresholds in rubles, so ruble results
 * are multiplied by 100 and rounded back into kopecks. Promocodes are validated against the
 * backend with the current amounts, and a collector started in init validates an applied code
 * again whenever those amounts change. placeOrder checks the same conditions as canPlaceOrder,
 * builds a CreateOrderRequest from the current selections and clears the basket after a successful
 * order.
 */
package com.fennonex.fiji.ui.checkout

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennonex.fiji.data.models.CreateOrderRequest
import com.fennonex.fiji.data.models.DeliverySettings
import com.fennonex.fiji.data.models.DeliveryType
import com.fennonex.fiji.data.models.DiscountType
import com.fennonex.fiji.data.models.PaymentMethodModel
import com.fennonex.fiji.data.models.ValidatedPromocode
import com.fennonex.fiji.data.models.toOrderItemRequest
import com.fennonex.fiji.data.repository.BasketRepository
import com.fennonex.fiji.data.repository.DeliveryRepository
import com.fennonex.fiji.data.repository.OrderRepository
import com.fennonex.fiji.data.repository.PaymentMethodsRepository
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.data.repository.PromocodeRepository
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * ViewModel for the checkout screen
 */
@OptIn(FlowPreview::class)
class CheckoutViewModel(
    private val basketRepository: BasketRepository,
    private val deliveryRepository: DeliveryRepository,
    private val paymentMethodsRepository: PaymentMethodsRepository,
    private val promocodeRepository: PromocodeRepository,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository
) : ViewModel() {

    // Basket state
    val basketItems = basketRepository.items.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    // Addresses
    val addresses = profileRepository.addresses.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    // Profile info
    val selectedAddress = profileRepository.selectedAddress.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    // Delivery settings
    val deliverySettings = deliveryRepository.deliverySettings.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = DeliverySettings.default()
    )

    // Payment methods
    private val paymentMethods = paymentMethodsRepository.paymentMethods.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    // Checkout state
    private val _selectedDeliveryType = MutableStateFlow(DeliveryType.DELIVERY)
    /**
     * Starts as DELIVERY, so an address is required until the user switches to pickup; changing it
     * recomputes the fee, the pickup discount and the free delivery message.
     */
    val selectedDeliveryType: StateFlow<DeliveryType> = _selectedDeliveryType.asStateFlow()

    /**
     * Stays null until loadCheckoutData picks the first enabled method or the user calls
     * setPaymentMethod; while null, canPlaceOrder is false and placeOrder refuses.
     */
    private val _selectedPaymentMethod = MutableStateFlow<PaymentMethodModel?>(null)
    val selectedPaymentMethod: StateFlow<PaymentMethodModel?> = _selectedPaymentMethod.asStateFlow()

    /**
     * Sent as the order notes only when it is not blank.
     */
    private val _specialInstructions = MutableStateFlow("")
    val specialInstructions: StateFlow<String> = _specialInstructions.asStateFlow()

    // Promocode
    private val _promocodeInput = MutableStateFlow("")
    /**
     * Text field contents; a successful validation empties it, and the revalidation in init
     * refills it with the applied code before calling validatePromocode.
     */
    val promocodeInput: StateFlow<String> = _promocodeInput.asStateFlow()

    /**
     * The applied code with its discount in kopecks; null means no code is applied and the
     * promocode discount is 0.
     */
    private val _validatedPromocode = MutableStateFlow<ValidatedPromocode?>(null)
    val validatedPromocode: StateFlow<ValidatedPromocode?> = _validatedPromocode.asStateFlow()

    private val _isValidatingPromocode = MutableStateFlow(false)
    val isValidatingPromocode: StateFlow<Boolean> = _isValidatingPromocode.asStateFlow()

    /**
     * Cleared whenever the input changes or a new validation starts.
     */
    private val _promocodeError = MutableStateFlow<String?>(null)
    val promocodeError: StateFlow<String?> = _promocodeError.asStateFlow()

    // Order processing state
    private val _isProcessing = MutableStateFlow(false)
    /**
     * Set synchronously in placeOrder before launching, reset in finally; it also disables
     * canPlaceOrder while an order is in flight.
     */
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    /**
     * Set only after createOrder succeeds and cleared again by dismissSuccessDialog.
     */
    private val _orderNumber = MutableStateFlow<String?>(null)
    val orderNumber: StateFlow<String?> = _orderNumber.asStateFlow()

    private val _showSuccessDialog = MutableStateFlow(false)
    val showSuccessDialog: StateFlow<Boolean> = _showSuccessDialog.asStateFlow()

    /**
     * Written by loadCheckoutData and placeOrder failures and by the placeOrder guards; only
     * clearError or a new placeOrder attempt clears it.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Computed properties

    val availablePaymentMethods: StateFlow<List<PaymentMethodModel>> = combine(
        paymentMethods,
        _selectedDeliveryType
    ) { methods, deliveryType ->
        methods.filter { method ->
            method.enabled
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    /**
     * Basket total in kopecks as reported by the repository; 0 until it emits.
     */
    val subtotalKopecks: StateFlow<Int> = basketRepository.totalPrice.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0
    )

    /**
     * Converts to rubles for the delivery settings calculations, e.g. 12345 kopecks become 123.45;
     * settings are combined only so the value re-emits when they change.
     */
    val subtotalRubles: StateFlow<Double> = combine(
        subtotalKopecks,
        deliverySettings
    ) { kopecks, _ ->
        kopecks / 100.0
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0.0
    )

    /**
     * The fee is computed in rubles from the ruble subtotal, then rounded to whole kopecks.
     * Example: fee 199.99 becomes 19999.
     */
    val deliveryFeeKopecks: StateFlow<Int> = combine(
        subtotalRubles,
        _selectedDeliveryType,
        deliverySettings
    ) { subtotal, deliveryType, settings ->
        val fee = settings.calculateDeliveryFee(subtotal, deliveryType.value)
        (fee * 100).roundToInt()
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0
    )

    /**
     * Nonzero only for pickup; the ruble discount is rounded to kopecks, e.g. 50.5 rubles become
     * 5050.
     */
    val pickupDiscountKopecks: StateFlow<Int> = combine(
        subtotalRubles,
        _selectedDeliveryType,
        deliverySettings
    ) { subtotal, deliveryType, settings ->
        if (deliveryType == DeliveryType.PICKUP) {
            val discount = settings.calculatePickupDiscount(subtotal)
            (discount * 100).roundToInt()
        } else {
            0
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0
    )

    /**
     * A fixed amount stored at validation time, not recomputed from the current subtotal; 0 when
     * no code is applied.
     */
    val promocodeDiscountKopecks: StateFlow<Int> = combine(
        _validatedPromocode,
        deliverySettings
    ) { promocode, _ ->
        promocode?.discountAmountKopecks ?: 0
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0
    )

    /**
     * Clamped at 0 so discounts can never make the total negative. Example: 30000 + 0 delivery -
     * 1500 pickup - 2000 promo = 26500; with a 40000 promo it would be -11500 and becomes 0.
     */
    val totalAmountKopecks: StateFlow<Int> = combine(
        subtotalKopecks,
        deliveryFeeKopecks,
        pickupDiscountKopecks,
        promocodeDiscountKopecks
    ) { subtotal, delivery, pickup, promo ->
        maxOf(0, subtotal + delivery - pickup - promo)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = 0
    )

    /**
     * Starts false, so canPlaceOrder is false until the first combination is computed.
     */
    val meetsMinimumOrder: StateFlow<Boolean> = combine(
        subtotalRubles,
        deliverySettings
    ) { subtotal, settings ->
        settings.meetsMinimumOrder(subtotal)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    /**
     * Only delivery orders get a free delivery hint; pickup always yields null.
     */
    val freeDeliveryMessage: StateFlow<String?> = combine(
        subtotalRubles,
        _selectedDeliveryType,
        deliverySettings
    ) { subtotal, deliveryType, settings ->
        if (deliveryType == DeliveryType.DELIVERY) {
            settings.freeDeliveryMessage(subtotal)
        } else {
            null
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    val minimumOrderMessage: StateFlow<String?> = combine(
        subtotalRubles,
        deliverySettings
    ) { subtotal, settings ->
        settings.minimumOrderMessage(subtotal)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = null
    )

    /**
     * The six-flow combine overload passes an Array<Any?>, so each value is cast back by position;
     * the order below must match the order of the flows above.
     */
    val canPlaceOrder: StateFlow<Boolean> = combine(
        basketItems,
        selectedAddress,
        _selectedPaymentMethod,
        _selectedDeliveryType,
        _isProcessing,
        meetsMinimumOrder
    ) { values ->
        val items = values[0] as List<*>
        val address = values[1]
        val paymentMethod = values[2]
        val deliveryType = values[3] as DeliveryType
        val isProcessing = values[4] as Boolean
        val meetsMinOrder = values[5] as Boolean

        val basketNotEmpty = items.isNotEmpty()
        val notProcessing = !isProcessing
        // Pickup needs no address; delivery needs a selected one.
        val hasValidDeliveryInfo = deliveryType == DeliveryType.PICKUP || address != null
        val hasPaymentMethod = paymentMethod != null

        // The same conditions placeOrder enforces before sending, so the button state and the
        // guards agree.
        basketNotEmpty && notProcessing && hasValidDeliveryInfo && hasPaymentMethod && meetsMinOrder
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )

    init {
        // Launched before the revalidation collector is set up; both run in viewModelScope.
        loadCheckoutData()
        // The shop prices a promocode for the amounts sent with it, so once they have changed an
        // applied code is validated again, and dropped if it no longer applies.
        viewModelScope.launch {
            // Only subtotal, pickup discount and delivery fee are watched; clearing the promocode
            // changes just the promocode discount, so the collector does not retrigger itself.
            // Debounce waits 300 ms for changes to settle and distinctUntilChanged skips unchanged
            // triples.
            combine(subtotalKopecks, pickupDiscountKopecks, deliveryFeeKopecks) { s, p, d -> listOf(s, p, d) }
                .debounce(300).distinctUntilChanged().collect {
                    // Nothing to revalidate when no code is applied.
                    val applied = _validatedPromocode.value ?: return@collect
                    // Clearing first removes the old discount from the total while the new
                    // validation runs; if the code no longer applies it stays removed and
                    // promocodeError explains why.
                    _validatedPromocode.value = null
                    _promocodeInput.value = applied.code
                    // validatePromocode reads the code from the input, which is why it was put
                    // back just before.
                    validatePromocode()
                }
        }
    }

    // Actions

    /**
     * Load checkout data (delivery settings, payment methods, profile)
     */
    fun loadCheckoutData() {
        // Steps run in order and any exception skips the remaining ones, e.g. a failing payment
        // methods load also skips the profile load.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Load delivery settings
                deliveryRepository.loadDeliverySettings()

                // Load payment methods
                paymentMethodsRepository.loadPaymentMethods()

                // Set default payment method if not set
                if (_selectedPaymentMethod.value == null) {
                    // A default is picked only when nothing is selected, so a user's choice
                    // survives a reload; with no enabled methods the selection stays null.
                    val enabledMethods = paymentMethodsRepository.getEnabledMethods()
                    _selectedPaymentMethod.value = enabledMethods.firstOrNull()
                }

                // Load profile to get selected address
                profileRepository.loadProfile()

                Log.d(TAG, "Checkout data loaded successfully")
            } catch (e: Exception) {
                // The exception message is shown to the user as part of the error text.
                _errorMessage.value = "Ошибка загрузки данных: ${e.message}"
                Log.e(TAG, "Error loading checkout data", e)
            } finally {
                // Runs on success and failure alike, so the loading indicator never stays on.
                _isLoading.value = false
            }
        }
    }

    /**
     * Set delivery type
     */
    fun setDeliveryType(deliveryType: DeliveryType) {
        _selectedDeliveryType.value = deliveryType
        Log.d(TAG, "Delivery type changed to: ${deliveryType.value}")
    }

    /**
     * Set payment method
     */
    fun setPaymentMethod(paymentMethod: PaymentMethodModel) {
        _selectedPaymentMethod.value = paymentMethod
        Log.d(TAG, "Payment method selected: ${paymentMethod.code}")
    }

    /**
     * Set special instructions
     */
    fun setSpecialInstructions(instructions: String) {
        _specialInstructions.value = instructions
    }

    /**
     * Set promocode input
     */
    fun setPromocodeInput(input: String) {
        _promocodeInput.value = input
        // Typing clears a stale error but leaves any applied code in place.
        _promocodeError.value = null // Clear error when typing
    }

    /**
     * Validate and apply promocode
     */
    fun validatePromocode() {
        // Surrounding spaces are ignored; an empty code fails immediately without a network call.
        val code = _promocodeInput.value.trim()
        if (code.isEmpty()) {
            _promocodeError.value = "Введите промокод"
            return
        }

        viewModelScope.launch {
            _isValidatingPromocode.value = true
            _promocodeError.value = null

            // The backend receives the subtotal minus the pickup discount, without any promocode
            // discount, plus the delivery fee separately. Example: subtotal 50000 and pickup
            // discount 2500 send 47500.
            try {
                // Calculate current order total (without promocode discount)
                val orderTotal = subtotalKopecks.value - pickupDiscountKopecks.value
                val deliveryFee = deliveryFeeKopecks.value

                // Validate promocode with backend
                val response = promocodeRepository.validatePromocode(
                    code = code,
                    subtotalKopecks = orderTotal,
                    deliveryFeeKopecks = deliveryFee
                )

                // All three fields must be present for the code to apply; an unknown discount type
                // throws and lands in the catch with the generic error. The discount amount
                // arrives in rubles and is stored as kopecks, e.g. 150.25 becomes 15025.
                if (response.valid && response.discountType != null && response.discountAmount != null) {
                    // Convert response to ValidatedPromocode
                    val discountType = DiscountType.fromString(response.discountType)
                        ?: throw Exception("Invalid discount type")

                    // The stored discount is the server's amount at validation time; when the
                    // basket, delivery type or pickup discount change afterwards, init validates
                    // the code again.
                    _validatedPromocode.value = ValidatedPromocode(
                        code = code.uppercase(),
                        discountType = discountType,
                        discountValue = response.discountValue?.toDoubleOrNull() ?: 0.0,
                        discountAmountKopecks = (response.discountAmount * 100).roundToInt(),
                        description = response.description ?: ""
                    )

                    // The input is emptied on success while the applied code is kept uppercase in
                    // validatedPromocode.
                    _promocodeInput.value = ""
                    Log.d(TAG, "Promocode applied: $code, discount: ${(response.discountAmount * 100).roundToInt()} kopecks")
                } else {
                    // Falls back to a default message when the backend gives no error text.
                    _promocodeError.value = response.error ?: "Промокод недействителен"
                    Log.d(TAG, "Promocode invalid: ${response.error}")
                }
            } catch (e: Exception) {
                _promocodeError.value = "Ошибка проверки промокода"
                Log.e(TAG, "Error validating promocode", e)
            } finally {
                // Resets the spinner whatever the outcome.
                _isValidatingPromocode.value = false
            }
        }
    }

    /**
     * Remove validated promocode
     */
    fun removePromocode() {
        // Setting this to null makes the promocode discount 0 and stops the revalidation collector
        // from acting on later amount changes.
        _validatedPromocode.value = null
        _promocodeInput.value = ""
        _promocodeError.value = null
        Log.d(TAG, "Promocode removed")
    }

    /**
     * Place order
     */
    fun placeOrder() {
        // An order already being placed takes no second tap.
        if (_isProcessing.value) return

        // Guards run in the same order as the canPlaceOrder conditions, and each one stops at the
        // first failure with its own message.
        if (basketItems.value.isEmpty()) {
            _errorMessage.value = "Корзина пуста"
            return
        }

        // Validate address for delivery
        if (_selectedDeliveryType.value == DeliveryType.DELIVERY && selectedAddress.value == null) {
            _errorMessage.value = "Выберите адрес доставки"
            return
        }

        // Validate payment method
        val paymentMethod = _selectedPaymentMethod.value
        if (paymentMethod == null) {
            _errorMessage.value = "Выберите способ оплаты"
            return
        }

        // Validate minimum order
        if (!meetsMinimumOrder.value) {
            _errorMessage.value = "Не достигнута минимальная сумма заказа"
            return
        }

        // isProcessing is set before the coroutine starts, so a second rapid call stops above.
        _isProcessing.value = true
        // paymentMethod was captured as non-null above; the delivery type, address, notes and
        // promocode are read again inside the coroutine.
        viewModelScope.launch {
            _errorMessage.value = null

            try {
                // Build order request
                val deliveryType = _selectedDeliveryType.value

                // addressId is sent only for delivery, notes only when not blank, and the
                // promocode only when one is applied.
                val orderRequest = CreateOrderRequest(
                    deliveryType = deliveryType.value,
                    paymentMethod = paymentMethod.code,
                    addressId = if (deliveryType == DeliveryType.DELIVERY) {
                        selectedAddress.value?.id
                    } else {
                        null
                    },
                    notes = _specialInstructions.value.takeIf { it.isNotBlank() },
                    promocode = _validatedPromocode.value?.code,
                    items = basketItems.value.map { it.toOrderItemRequest() }
                )

                // Create order
                val order = orderRepository.createOrder(orderRequest)

                // Success!
                _orderNumber.value = order.orderNumber
                // orderNumber is set before the dialog flag, so the dialog can read it as soon as
                // it is shown.
                _showSuccessDialog.value = true

                Log.d(TAG, "Order placed successfully: ${order.orderNumber}")

                // Clear basket after successful order
                basketRepository.clear()

            } catch (e: Exception) {
                _errorMessage.value = "Ошибка оформления заказа: ${e.message}"
                Log.e(TAG, "Error placing order", e)
            } finally {
                // Re-enables placing orders after success or failure.
                _isProcessing.value = false
            }
        }
    }

    /**
     * Dismiss success dialog
     */
    fun dismissSuccessDialog() {
        // Clears the order number together with the dialog so a later order starts without a stale
        // number.
        _showSuccessDialog.value = false
        _orderNumber.value = null
    }

    /**
     * Clear error message
     */
    fun clearError() {
        _errorMessage.value = null
    }

    /**
     * TAG labels every log line written by this ViewModel.
     */
    companion object {
        private const val TAG = "CheckoutViewModel"
    }
}
