/*
 * Shows a full-height bottom sheet for editing one stored address and hands the result to
 * AddressViewModel.updateAddress. Every field is seeded once from the given address into local
 * Compose state. Typing in the search field asks the view model for suggestions, passing the
 * current city, and picking one copies street, house and coordinates into that state. The view
 * model's flows drive the suggestion list, both loading indicators, the error text and closing:
 * once the update-success flag becomes true, the sheet resets it and calls onDismiss.
 */
package com.fennonex.fiji.ui.address.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.ui.address.AddressViewModel
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText

/**
 * onDismiss runs both when the user swipes or taps the sheet away and after a successful update.
 * address.id is the only value that ties the saved data back to the record being edited.
 */
@Composable
fun EditAddressSheet(
    address: Address,
    viewModel: AddressViewModel,
    onDismiss: () -> Unit
) {
    // remember has no keys, so these values are read from address only on first composition. If a
    // different address is passed while the sheet stays composed, the fields keep the old values.
    var addressQuery by remember { mutableStateOf(address.formattedAddress) }
    // A null region or city falls back to a fixed default. Region has no input here, so whatever
    // this holds is sent unchanged on save.
    var region by remember { mutableStateOf(address.region ?: "Республика Саха (Якутия)") }
    // City is also passed to searchSuggestions on every search, so suggestions are requested for
    // this city value.
    var city by remember { mutableStateOf(address.city ?: "Якутск") }
    // Street decides the save path. For example, a stored address with a null street starts with
    // street as "", so isPicked is false even if the query is untouched. The whole query is then
    // sent as the street, and lat and lon are sent as null until a suggestion is picked.
    var street by remember { mutableStateOf(address.street ?: "") }
    var house by remember { mutableStateOf(address.house ?: "") }
    // Building keeps its stored value, and it reaches updateAddress only on the picked path.
    var building by remember { mutableStateOf(address.building ?: "") }
    var entrance by remember { mutableStateOf(address.entrance ?: "") }
    var floor by remember { mutableStateOf(address.floor ?: "") }
    var flat by remember { mutableStateOf(address.flat ?: "") }
    var intercom by remember { mutableStateOf(address.intercom ?: "") }
    var purposeName by remember { mutableStateOf(address.purposeName ?: "") }
    // Lat and lon are replaced by the picked suggestion's coordinates. They are sent only when the
    // query still matches pickedQuery, and as null otherwise.
    var lat by remember { mutableStateOf(address.lat) }
    var lon by remember { mutableStateOf(address.lon) }
    // The query that the parts above belong to: the stored address, or the last picked suggestion
    var pickedQuery by remember { mutableStateOf(address.formattedAddress) }
    
    // Each collectAsState recomposes the sheet when the shared view model emits, so the
    // suggestions, the spinners and the error text follow the view model's state.
    val suggestions by viewModel.suggestions.collectAsState()
    val isLoadingSuggestions by viewModel.isLoadingSuggestions.collectAsState()
    // isLoading disables the save button together with the form check. That check requires the
    // trimmed query to be non-blank and not equal to the fixed literal it is compared against.
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // The success flag is read from the same view model the caller owns, so it can outlive this
    // sheet.
    val addressUpdatedSuccess by viewModel.addressUpdatedSuccess.collectAsState()
    
    // Валидация формы
    val isFormValid = addressQuery.trim().isNotEmpty() && 
                     addressQuery.trim() != "Адрес не указан"
    
    // После успешного обновления закрываем модалку
    LaunchedEffect(addressUpdatedSuccess) {
        // The flag is reset before dismissing. If it stayed true, a later sheet using this view
        // model would see true on first composition and close at once.
        if (addressUpdatedSuccess) {
            viewModel.resetAddressUpdatedSuccess()
            onDismiss()
        }
    }
    
    // skipPartiallyExpanded opens the sheet fully expanded. Dismissing without saving drops all
    // local edits, because they live only in this composable's remembered state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        // Only the form column scrolls. The save button below sits outside this scroll state, so
        // it stays in place.
        val innerScrollState = rememberScrollState()
        
        // The Box stacks the fixed save panel over the bottom of the scrolling form instead of
        // placing it after the form.
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The 100.dp bottom padding leaves room beneath the last field and the error text for
            // the overlaid panel. That panel is a 56.dp button plus a 16.dp spacer, 72.dp in all,
            // so the padding keeps that content from being hidden under it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(innerScrollState)
                    .padding(bottom = 100.dp)
            ) {
                // Заголовок и поиск
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 24.dp, bottom = 24.dp)
                ) {
                    Text(
                        text = "Редактировать адрес",
                        color = MaterialTheme.colorScheme.primaryText,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    
                    // Typing changes only addressQuery. Street, house and coordinates from an
                    // earlier pick stay in state, but they are ignored on save once the text no
                    // longer matches pickedQuery.
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    // Поле поиска адреса
                    AddressAutocompleteField(
                        value = addressQuery,
                        onValueChange = { addressQuery = it },
                        suggestions = suggestions,
                        isLoading = isLoadingSuggestions,
                        onSearch = { query -> viewModel.searchSuggestions(query, city) },
                        onSuggestionSelected = { suggestion ->
                            // При выборе подсказки переносим улицу, дом и координаты
                            street = suggestion.data.street ?: ""
                            house = suggestion.data.house ?: ""
                            lat = suggestion.data.lat
                            lon = suggestion.data.lon
                            
                            addressQuery = suggestion.value
                            pickedQuery = suggestion.value
                        },
                        onClearSuggestions = { viewModel.clearSuggestions() },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Улица, дом (например: Ленина 23 к2)"
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Text typed by hand without picking a suggestion is saved as the street, with
                    // house, building and coordinates sent as null.
                    Text(
                        text = "Или введите адрес вручную",
                        color = MaterialTheme.colorScheme.secondaryText,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp)
                    )
                }
                
                // Остальные поля
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.cardBackground)
                ) {
                    // Each MinimalFormField writes straight into its own state. An emptied field
                    // is turned into null on save, so clearing it sends null rather than "".
                    MinimalFormField(
                        label = "Квартира или офис",
                        value = flat,
                        onValueChange = { flat = it }
                    )
                    
                    MinimalFormField(
                        label = "Подъезд",
                        value = entrance,
                        onValueChange = { entrance = it }
                    )
                    
                    MinimalFormField(
                        label = "Этаж",
                        value = floor,
                        onValueChange = { floor = it }
                    )
                    
                    // Intercom, like entrance and floor, is free text with no format check before
                    // it is sent.
                    MinimalFormField(
                        label = "Домофон",
                        value = intercom,
                        onValueChange = { intercom = it }
                    )
                    
                    // purposeName is edited under the comment label. isLast is set only on this
                    // final field of the card.
                    MinimalFormField(
                        label = "Комментарий",
                        value = purposeName,
                        onValueChange = { purposeName = it },
                        isLast = true
                    )
                }
                
                // Ошибка
                errorMessage?.let { error ->
                    Text(
                        text = error,
                        color = MaterialTheme.colorScheme.japaneseRed,
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp),
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .padding(top = 20.dp)
                    )
                }
            }
            
            // Кнопка СОХРАНИТЬ внизу (фиксированная)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(MaterialTheme.colorScheme.cardBackground)
            ) {
                // Street, house, building and coordinates are sent as structured parts only when
                // the trimmed query is still the stored address or the picked suggestion, for
                // example "Ленина, 23". In any other case the whole query goes as the street, and
                // house, building, lat and lon are sent as null, so stale parts from an earlier
                // suggestion are not attached to hand-typed text.
                Button(
                    onClick = {
                        // Если запрос не изменён после выбора, отправляем улицу, дом, корпус и координаты отдельно
                        val isPicked = street.isNotEmpty() && addressQuery.trim() == pickedQuery.trim()
                        val finalStreet = addressQuery.trim().let { query -> if (isPicked) street else query }
                        val finalHouse = if (isPicked) house.ifEmpty { null } else null
                        val finalBuilding = if (isPicked) building.ifEmpty { null } else null
                        
                        viewModel.updateAddress(
                            addressId = address.id,
                            region = region.ifEmpty { null },
                            city = city.ifEmpty { null },
                            street = finalStreet.ifEmpty { null },
                            house = finalHouse,
                            building = finalBuilding,
                            entrance = entrance.ifEmpty { null },
                            floor = floor.ifEmpty { null },
                            flat = flat.ifEmpty { null },
                            intercom = intercom.ifEmpty { null },
                            purposeName = purposeName.ifEmpty { null },
                            lat = if (isPicked) lat else null,
                            lon = if (isPicked) lon else null,
                            isSilentDelivery = false
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 0.dp),
                    enabled = isFormValid && !isLoading,
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed,
                        disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
                    )
                ) {
                    // While an update runs, the spinner replaces the label. Because the button is
                    // also disabled then, a second tap cannot start a second updateAddress call.
                    if (isLoading) {
                        // The spinner is white so it shows against the button's container colour.
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 8.dp),
                            color = Color.White
                        )
                    } else {
                        // The label is shown whenever no update is running, including while the
                        // button is disabled by the form check.
                        Text(
                            text = "Сохранить",
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                }
                
                // Дополнительный отступ снизу для контента
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
