/*
 * Shows the order comment in a full-width outlined field that reads its text from the passed State
 * and sends each edit to setSpecialInstructions, so typed text appears only once the view model
 * updates that State.
 */
package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Multi-line text field for the order comment.
 *
 * @param viewModel The CheckoutViewModel instance.
 * @param specialInstructions Current special instructions.
 */
@Composable
internal fun SpecialInstructionsField(
    viewModel: CheckoutViewModel,
    specialInstructions: State<String>
) {
    // The remembered method reference keeps one callback per view model across recompositions; the
    // field stays three to five lines tall.
    OutlinedTextField(
        value = specialInstructions.value,
        onValueChange = remember(viewModel) { viewModel::setSpecialInstructions },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Добавить комментарий...") },
        maxLines = 5,
        minLines = 3,
        shape = RoundedCornerShape(12.dp)
    )
}
