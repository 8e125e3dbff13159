package com.fennonex.fiji.ui.checkout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.fennonex.fiji.data.models.ValidatedPromocode
import com.fennonex.fiji.ui.checkout.components.PromocodeInput

/**
 * Promocode input component.
 *
 * Passes the current promocode state and the view model callbacks to [PromocodeInput].
 *
 * @param viewModel The CheckoutViewModel instance.
 * @param promocodeInput Current promocode input.
 * @param validatedPromocode Validated promocode state.
 * @param isValidatingPromocode Promocode validation loading state.
 * @param promocodeError Promocode validation error.
 */
@Composable
internal fun PromocodeInputContent(
    viewModel: CheckoutViewModel,
    promocodeInput: State<String>,
    validatedPromocode: State<ValidatedPromocode?>,
    isValidatingPromocode: State<Boolean>,
    promocodeError: State<String?>
) {
    // State values are read here, not in the caller, so a change in any one of them recomposes
    // only this call. Callbacks are remembered per view model so the references stay equal across
    // recompositions and do not force PromocodeInput to recompose.
    PromocodeInput(
        promocode = promocodeInput.value,
        onPromocodeChange = remember(viewModel) { viewModel::setPromocodeInput },
        validatedPromocode = validatedPromocode.value,
        isValidating = isValidatingPromocode.value,
        error = promocodeError.value,
        onClear = remember(viewModel) { viewModel::removePromocode },
        onValidate = remember(viewModel) { viewModel::validatePromocode }
    )
}
