package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Special instructions field section.
 *
 * @param viewModel The CheckoutViewModel instance.
 * @param specialInstructions Current special instructions.
 */
@Composable
internal fun LazyItemScope.SpecialInstructionsSectionItem(
    viewModel: CheckoutViewModel,
    specialInstructions: State<String>
) {
    // Section title is a fixed string. The State is passed unread so edits recompose only the text
    // field.
    CheckoutSection(title = "Комментарий к заказу") {
        SpecialInstructionsField(viewModel, specialInstructions)
    }
}
