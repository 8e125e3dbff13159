/*
 * Renders a phone entry row with a fixed "+7" prefix and a number field, and reduces whatever the
 * user types or pastes to at most ten digits before reporting it. The caller owns the value: the
 * field shows phoneNumber and sends each edit through onPhoneNumberChange, so the text on screen
 * changes only when the caller passes the new string back. Display grouping is left to
 * PhoneVisualTransformation. The placeholder is drawn in the same Box beneath the field while the
 * value is empty.
 */
package com.fennonex.fiji.ui.auth.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.tertiaryText

@Composable
fun PhoneInputField(
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Read once, so every color below comes from the current theme's scheme.
    val colorScheme = MaterialTheme.colorScheme
    
    // The card background, corner radius and padding wrap the whole row, so the prefix and the
    // field share one surface.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = colorScheme.cardBackground,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(horizontal = 24.dp, vertical = 20.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Country code with dropdown indicator
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "+7",
                    style = TextStyle(
                        color = colorScheme.primaryText,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                
                // Dropdown arrow
                Icon(
                    imageVector = Icons.Default.KeyboardArrowDown,
                    contentDescription = "Country code selector",
                    modifier = Modifier.size(14.dp),
                    tint = colorScheme.secondaryText
                )
            }
            
            Spacer(modifier = Modifier.width(16.dp))
            
            // Phone number input with mask
            Box(modifier = Modifier.weight(1f)) {
                // Show placeholder when no input
                if (phoneNumber.isEmpty()) {
                    // This uses the same 26 sp bold style as the field text, so the hint sits
                    // where typed digits will appear. It is drawn before the field, so the field
                    // lies on top of it.
                    Text(
                        text = "900 000 00 00",
                        style = TextStyle(
                            color = colorScheme.tertiaryText,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
                
                // Digits are filtered before the prefix check, so a "+", spaces or brackets cannot
                // hide a leading 7 or 8. The ten-digit cut comes after the prefix is dropped.
                // Example: pasting "+7 (900) 123-45-67" gives "79001234567", then "9001234567",
                // which already fits in ten digits.
                BasicTextField(
                    value = phoneNumber,
                    onValueChange = { newValue ->
                        val digitsOnly = newValue.filter { it.isDigit() }
                        // Strip a leading "7" or "8" prefix and keep at most 10 digits
                        val cleaned = if (digitsOnly.startsWith("7") || digitsOnly.startsWith("8")) {
                            // Only one leading digit is removed, so "8800…" becomes "800…".
                            digitsOnly.drop(1)
                        } else {
                            // Input that starts with neither 7 nor 8, such as "900", passes
                            // through unchanged apart from the ten-digit limit.
                            digitsOnly
                        }
                        onPhoneNumberChange(cleaned.take(10))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    textStyle = TextStyle(
                        color = colorScheme.primaryText,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    visualTransformation = PhoneVisualTransformation(),
                    cursorBrush = SolidColor(colorScheme.primaryText)
                )
            }
        }
    }
}
