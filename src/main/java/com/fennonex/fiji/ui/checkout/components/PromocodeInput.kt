/*
 * Renders the promocode area in one of two modes, chosen by whether validatedPromocode is null: a
 * card with the applied code's display text and a remove button, or an editable field with an
 * apply button. The component keeps no state. Typed text goes out through onPromocodeChange and
 * must come back as promocode, and the apply and remove buttons only invoke their callbacks. While
 * isValidating is true, the field and the button are disabled and the button shows a spinner
 * instead of its label.
 */
package com.fennonex.fiji.ui.checkout.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.data.models.ValidatedPromocode
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText

/**
 * Applied code with a remove button, or the code field with an apply button; the error, when
 * present, is shown below either.
 */
@Composable
fun PromocodeInput(
    promocode: String,
    onPromocodeChange: (String) -> Unit,
    validatedPromocode: ValidatedPromocode?,
    isValidating: Boolean,
    error: String?,
    onClear: () -> Unit,
    onValidate: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Once a code is applied, the text field is not composed at all, so promocode is not shown
        // again until validatedPromocode returns to null.
        if (validatedPromocode != null) {
            // Start padding is 16.dp and the other sides 4.dp; the TextButton's own padding spaces
            // the remove label from the edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.cardBackground)
                    .padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = validatedPromocode.displayText,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primaryText,
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onClear) {
                    Text("Удалить", color = MaterialTheme.colorScheme.japaneseRed)
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // singleLine keeps the field one row high, in line with the button's 56.dp height,
                // which matches the standard Material 3 text field height. The field is disabled
                // while validation runs, so the code cannot be edited meanwhile.
                OutlinedTextField(
                    value = promocode,
                    onValueChange = onPromocodeChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Промокод") },
                    singleLine = true,
                    enabled = !isValidating,
                    shape = RoundedCornerShape(12.dp)
                )
                // Kept enabled for an empty field: the view model answers it with an error.
                Button(
                    onClick = onValidate,
                    enabled = !isValidating,
                    modifier = Modifier.height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed
                    )
                ) {
                    // The spinner replaces the label, sized 20.dp with a thin white stroke to fit
                    // inside the red button. The button is disabled at the same moment, so further
                    // taps cannot call onValidate again.
                    if (isValidating) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text("Применить")
                    }
                }
            }
        }

        // The error sits below whichever mode is showing, so it can appear with an applied code as
        // well as with the field.
        error?.let { message ->
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
