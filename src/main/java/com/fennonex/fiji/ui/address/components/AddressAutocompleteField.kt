/*
 * Renders an address text field with a dropdown of suggestions and decides when the caller should
 * fetch new ones. Text edits go out through onValueChange, and the effect keyed on value then asks
 * the caller to search or to clear. The suggestions and the loading state come back in as
 * parameters. Two local states are kept: whether the field has focus, which controls the dropdown,
 * and a flag that makes the effect skip the search caused by the caller's own update after a pick.
 * Picking an entry that has a house clears the list and drops focus, while picking an entry
 * without one leaves the list open.
 */
package com.fennonex.fiji.ui.address.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.data.models.AddressSuggestion
import com.fennonex.fiji.ui.theme.JapaneseRed
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText

/**
 * Поле ввода адреса с автоподстановкой.
 *
 * @param value Текущее значение поля
 * @param onValueChange Callback при изменении значения
 * @param suggestions Список подсказок
 * @param isLoading Идет ли загрузка
 * @param onSearch Callback для запроса подсказок
 * @param onSuggestionSelected Callback при выборе адреса из списка
 * @param onClearSuggestions Callback для очистки подсказок
 * @param modifier Modifier
 * @param placeholder Подпись в пустом поле
 *
 * Поле остаётся доступным для редактирования после выбора адреса.
 */
@Composable
fun AddressAutocompleteField(
    value: String,
    onValueChange: (String) -> Unit,
    suggestions: List<AddressSuggestion>,
    isLoading: Boolean,
    onSearch: (String) -> Unit,
    onSuggestionSelected: (AddressSuggestion) -> Unit,
    onClearSuggestions: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Начните вводить адрес"
) {
    // Updated only by the text field's onFocusChanged, and read only by the AnimatedVisibility
    // condition, so the dropdown can show only while the field has focus.
    var isFocused by remember { mutableStateOf(false) }
    // Read during composition because clearFocus is later called from a click callback, where
    // composition locals cannot be read.
    val focusManager = LocalFocusManager.current
    // The click handler sets this before it calls onSuggestionSelected, so that the next run of
    // the effect below can tell that a pick caused the value change and not typing.
    var isSelectingFromDropdown by remember { mutableStateOf(false) } // Флаг выбора из списка

    // Запрос подсказок при изменении текста
    LaunchedEffect(value) {
        // Если выбираем из списка - не делаем запрос
        if (isSelectingFromDropdown) {
            // Reset right away, so that only the one effect run that follows a pick is skipped and
            // normal searching resumes on the next keystroke.
            isSelectingFromDropdown = false
            return@LaunchedEffect
        }

        // Если введено минимум 3 символа - делаем запрос
        if (value.length >= 3) {
            // The search runs only at three or more characters: for "abc" (length 3) onSearch is
            // called, while for "ab" or an empty field onClearSuggestions runs instead, so old
            // suggestions do not stay after deleting text.
            onSearch(value)
        } else {
            // Иначе очищаем подсказки
            onClearSuggestions()
        }
    }

    // The caller's modifier applies to this outer column only, which holds the input box with the
    // dropdown placed directly below it in the layout.
    Column(modifier = modifier) {
        // Поле ввода
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.1f),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(16.dp)
        ) {
            // The text field takes weight(1f), so it fills the row width that the 20 dp spinner
            // does not use.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Поле ввода (всегда активно)
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .weight(1f)
                        .onFocusChanged { focusState ->
                            isFocused = focusState.isFocused
                        },
                    textStyle = TextStyle(
                        color = MaterialTheme.colorScheme.primaryText,
                        fontSize = 16.sp
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primaryText),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier
                        ) {
                            // Placeholder
                            if (value.isEmpty()) {
                                // The placeholder is drawn in the same Box as innerTextField and
                                // only while value is empty, so it disappears as soon as the first
                                // character arrives.
                                Text(
                                    text = placeholder,
                                    style = TextStyle(
                                        color = MaterialTheme.colorScheme.secondaryText,
                                        fontSize = 16.sp
                                    )
                                )
                            }
                            // Текстовое поле
                            innerTextField()
                        }
                    }
                )

                // Индикатор загрузки
                if (isLoading) {
                    // This is shown only while the caller reports isLoading and does not depend on
                    // focus or on whether any suggestions exist.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = JapaneseRed,
                        strokeWidth = 2.dp
                    )
                }
            }


        }

        // Список подсказок (виден, пока поле в фокусе и есть подсказки)
        AnimatedVisibility(visible = isFocused && suggestions.isNotEmpty()) {
            // Shadow comes before background in the chain, so the elevation is drawn under the
            // rounded card, and the top padding separates it from the input.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(12.dp)
                    )
                    .background(
                        color = MaterialTheme.colorScheme.cardBackground,
                        shape = RoundedCornerShape(12.dp)
                    )
            ) {
                // Each suggestion becomes one clickable row, and its click handler is built here
                // so that it can use the local flag and focusManager.
                suggestions.forEachIndexed { index, suggestion ->
                    SuggestionItem(
                        suggestion = suggestion,
                        onClick = {
                            isSelectingFromDropdown = true // Устанавливаем флаг
                            onSuggestionSelected(suggestion)

                            // Если выбран адрес с домом - очищаем подсказки и снимаем фокус
                            if (suggestion.data.house != null) {
                                // An entry with a house is treated as a full address: the list is
                                // emptied and focus is cleared, which hides the dropdown. An entry
                                // without a house keeps focus and its suggestions, so the user can
                                // go on typing the house.
                                onClearSuggestions()
                                // The field loses its focus too, so focusing it again shows the
                                // list for further typing.
                                focusManager.clearFocus()
                            }
                        }
                    )
                    // Dividers go only between rows: with three suggestions, indices 0 and 1 get
                    // one and index 2, the lastIndex, does not.
                    if (index < suggestions.lastIndex) {
                        HorizontalDivider(
                            modifier = Modifier.padding(start = 16.dp),
                            thickness = 0.5.dp,
                            color = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.2f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Элемент списка подсказок.
 */
@Composable
private fun SuggestionItem(
    suggestion: AddressSuggestion,
    onClick: () -> Unit
) {
    // The padding is applied after clickable, so the touch target and ripple cover the whole
    // padded row and not just the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // Основная строка адреса
        Text(
            text = suggestion.value,
            style = TextStyle(
                color = MaterialTheme.colorScheme.primaryText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )
        )

        // Город и регион, если оба известны
        if (suggestion.data.city != null && suggestion.data.region != null) {
            // The second line is added only when city and region are both non-null; a suggestion
            // with a city but no region shows just its main value line.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "${suggestion.data.city}, ${suggestion.data.region}",
                style = TextStyle(
                    color = MaterialTheme.colorScheme.secondaryText,
                    fontSize = 13.sp
                )
            )
        }
    }
}
