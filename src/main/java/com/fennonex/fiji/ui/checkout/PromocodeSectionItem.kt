package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.fennonex.fiji.data.models.ValidatedPromocode

/**
 * Promocode section.
 *
 * Displays section title and promocode input with validation.
 *
 * @param viewModel The CheckoutViewModel instance.
 * @param promocodeInput Current promocode input.
 * @param validatedPromocode Validated promocode state.
 * @param isValidatingPromocode Promocode validation loading state.
 * @param promocodeError Promocode validation error.
 */
@Composable
internal fun LazyItemScope.PromocodeSectionItem(
    viewModel: CheckoutViewModel,
    promocodeInput: State<String>,
    validatedPromocode: State<ValidatedPromocode?>,
    isValidatingPromocode: State<Boolean>,
    promocodeError: State<String?>
) {
    // Title text is fixed and not localized here. The State holders are passed down unread, so
    // typing in the promocode field does not recompose the section wrapper itself.
    CheckoutSection(title = "Промокод") {
        // Arguments are positional and follow the parameter order of PromocodeInputContent;
        // reordering either signature shifts them silently when types match.
        PromocodeInputContent(viewModel, promocodeInput, validatedPromocode, isValidatingPromocode, promocodeError)
    }
}
