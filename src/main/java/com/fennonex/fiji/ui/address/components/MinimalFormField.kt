package com.fennonex.fiji.ui.address.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText

/**
 * Borderless full-width form row used by the address sheets. [label] and [placeholder] are both
 * the hint shown while the field is empty; callers pass one or the other.
 */
@Composable
fun MinimalFormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    isMultiline: Boolean = false,
    isLast: Boolean = false
) {
    val hint = placeholder ?: label

    Column(modifier = Modifier.fillMaxWidth()) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.primaryText,
                fontSize = 16.sp
            ),
            singleLine = !isMultiline,
            maxLines = if (isMultiline) 4 else 1,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primaryText),
            decorationBox = { innerTextField ->
                Box {
                    if (value.isEmpty() && hint != null) {
                        Text(
                            text = hint,
                            style = TextStyle(
                                color = MaterialTheme.colorScheme.secondaryText,
                                fontSize = 16.sp
                            )
                        )
                    }
                    innerTextField()
                }
            }
        )

        if (!isLast) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 20.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.divider
            )
        }
    }
}
