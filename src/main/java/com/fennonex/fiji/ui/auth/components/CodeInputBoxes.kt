package com.fennonex.fiji.ui.auth.components

import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.ui.theme.border
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.successGreen
import kotlinx.coroutines.delay

/**
 * Composant de saisie du code de vérification
 * Style: cases individuelles, une par chiffre
 */
@Composable
fun CodeInputBoxes(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = 4,
    isError: Boolean = false,
    isSuccess: Boolean = false,
    shake: Boolean = false,
    enabled: Boolean = true
) {
    // The single requester ties the tap handler and the startup effect to the hidden text field,
    // which is the only focusable input here; the drawn boxes never take focus themselves.
    val focusRequester = remember { FocusRequester() }
    // The host view is read once so the input callback can trigger haptic feedback on it.
    val view = LocalView.current

    // Animation de shake
    val shakeOffset by animateFloatAsState(
        targetValue = if (shake) 1f else 0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessHigh
        ),
        label = "shake"
    )

    // Keyed on Unit, the effect runs once when the component enters composition, not on each
    // recomposition or code change.
    LaunchedEffect(Unit) {
        // Focus is requested after a 500 ms pause rather than at once, so the keyboard opens only
        // after that pause.
        delay(500)
        focusRequester.requestFocus()
    }

    // A tap anywhere across the full width focuses the hidden field again, which lets the user
    // reopen the keyboard after dismissing it. The indication is null, so the tap shows no ripple.
    // When shake becomes true, shakeOffset springs from 0 to 1 and bounces past it, which shifts
    // the row about 8dp sideways.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() }
            ) {
                focusRequester.requestFocus()
            },
        contentAlignment = Alignment.Center
    ) {
        // Cases visuelles
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .offset(x = (shakeOffset * 8f).dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One box is drawn per position up to length. Positions past the typed code get a null
            // digit and show the placeholder dot.
            repeat(length) { index ->
                val digit = code.getOrNull(index)?.toString()
                // At most one box is current: the first empty one. With length 4 and code "12",
                // index 2 is current. Once the code holds 4 digits, no box is current.
                val isCurrentIndex = index == code.length && code.length < length

                CodeInputBox(
                    digit = digit,
                    isCurrent = isCurrentIndex,
                    isError = isError,
                    isSuccess = isSuccess,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // BasicTextField invisible pour capturer les entrées
        BasicTextField(
            value = code,
            onValueChange = { newValue ->
                // Autoriser uniquement les chiffres
                if (newValue.all { it.isDigit() } && newValue.length <= length) {
                    // The parent owns the code string, and this field only proposes changes, so
                    // the boxes update only when the parent passes the new code back in. An edit
                    // containing any non-digit, or longer than length, is dropped without notice.
                    // For example, with length 4, typing "12a" or pasting "12345" leaves the code
                    // unchanged.
                    onCodeChange(newValue)
                    if (newValue.length <= length && !isError) {
                        // A key-tap vibration accompanies each accepted edit, deletions included,
                        // but it is suppressed while isError is true.
                        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    }
                }
            },
            modifier = Modifier
                .size(1.dp)
                .focusRequester(focusRequester),
            enabled = enabled,
            textStyle = TextStyle(color = Color.Transparent, textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            cursorBrush = SolidColor(Color.Transparent)
        )
    }
}

/**
 * Draws one box. Its look comes only from the flags passed in; it keeps no state of its own.
 */
@Composable
private fun CodeInputBox(
    digit: String?,
    isCurrent: Boolean,
    isError: Boolean,
    isSuccess: Boolean,
    modifier: Modifier = Modifier
) {
    // The order of the checks sets precedence: success overrides error, and error overrides the
    // current-box highlight. In error every box is red, the same red the current box uses.
    val borderColor = when {
        isSuccess -> MaterialTheme.colorScheme.successGreen
        isError -> MaterialTheme.colorScheme.japaneseRed
        isCurrent -> MaterialTheme.colorScheme.japaneseRed
        else -> MaterialTheme.colorScheme.border
    }

    val borderWidth = when {
        // The current box keeps its thicker border even when the success or error colour applies.
        isCurrent -> 2.5.dp
        else -> 1.5.dp
    }

    // Only success tints the fill; error changes just the border.
    val backgroundColor = if (isSuccess) {
        MaterialTheme.colorScheme.successGreen.copy(alpha = 0.1f)
    } else {
        MaterialTheme.colorScheme.cardBackground
    }

    // The same 16dp rounded shape is used for the fill, the border and the clip so they line up.
    // aspectRatio(1f) makes each weighted box square, with its side set by its share of the row
    // width.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(16.dp)
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(16.dp)
            )
            .clip(RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center
    ) {
        // A null digit means nothing has been typed at this position yet.
        if (digit != null) {
            Text(
                text = digit,
                style = TextStyle(
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (isSuccess) {
                        // On success the digit turns green along with the border and the fill.
                        MaterialTheme.colorScheme.successGreen
                    } else {
                        MaterialTheme.colorScheme.primaryText
                    },
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.animateContentSize()
            )
        } else {
            // Point central pour une case vide
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        color = MaterialTheme.colorScheme.divider,
                        shape = CircleShape
                    )
            )
        }
    }
}
