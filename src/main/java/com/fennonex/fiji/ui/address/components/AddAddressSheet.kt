/*
 * Collects a new delivery address in a modal bottom sheet and passes it to the view model's
 * createAddress. Typing in the autocomplete field asks the view model for suggestions for the
 * fixed city. Picking a suggestion fills the street, house and coordinates and records the picked
 * text. Every form field is local remembered state, while suggestions, the two loading flags, the
 * error and the success flag are StateFlows collected from the view model. On save the sheet
 * checks whether the structured parts still match the query text, and when the view model raises
 * its success flag the sheet resets that flag and closes itself.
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fennonex.fiji.ui.address.AddressViewModel
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText

/**
 * Minimal address creation sheet with autocomplete
 * Features:
 * - Address search with suggestions
 * - City restricted to Yakutsk
 * - Extended fields: intercom, comment
 * - Apartment/office field
 */
@Composable
fun AddAddressSheet(
    viewModel: AddressViewModel,
    onDismiss: () -> Unit
) {
    // Form fields
    var addressQuery by remember { mutableStateOf("") }
    // No control in this sheet edits region or city, so each save sends these two starting values,
    // and they always pass the non-empty check rather than becoming null.
    var region by remember { mutableStateOf("Республика Саха (Якутия)") }
    // The city goes with every suggestion search as well as with the save, so autocomplete results
    // are asked for this one city only.
    var city by remember { mutableStateOf("Якутск") }  // Always Yakutsk
    // A non-empty street marks a usable pick. If a suggestion has a house but no street (street
    // null, house "5"), street stays empty, the save does not count it as picked, and the trimmed
    // query is sent as the street with no house or coordinates.
    var street by remember { mutableStateOf("") }
    var house by remember { mutableStateOf("") }
    var building by remember { mutableStateOf("") }
    // Entrance, floor, flat and intercom are typed freely and sent whether or not a pick is still
    // valid. An empty string becomes null on save.
    var entrance by remember { mutableStateOf("") }
    var floor by remember { mutableStateOf("") }
    var flat by remember { mutableStateOf("") }
    var intercom by remember { mutableStateOf("") }
    // Holds the text of the multiline comment field, which is sent as purposeName.
    var purposeName by remember { mutableStateOf("") }
    
    // Coordinates from the selected suggestion
    var lat by remember { mutableStateOf<Double?>(null) }
    // Coordinates stay null until a pick and then take whatever the suggestion carries. The pick
    // check compares trimmed text, so "Ленина, 5 " with a trailing space still counts as the pick
    // "Ленина, 5".
    var lon by remember { mutableStateOf<Double?>(null) }
    // The query as the last picked suggestion set it; the parts above belong to that text only
    var pickedQuery by remember { mutableStateOf("") }
    
    // StateFlows
    val suggestions by viewModel.suggestions.collectAsState()
    // This flag only drives the spinner inside the autocomplete field. It is separate from
    // isLoading, which covers the save request.
    val isLoadingSuggestions by viewModel.isLoadingSuggestions.collectAsState()
    // While a save is running, this flag disables the save button and swaps its label for a
    // spinner. Together with the non-blank query check, it decides when the button can be tapped.
    val isLoading by viewModel.isLoading.collectAsState()
    // Shown in red under the form while it is non-null. No code in this sheet clears it, so it
    // stays until the view model changes it.
    val errorMessage by viewModel.errorMessage.collectAsState()
    // This is the only signal that closes the sheet after a save. A failed save leaves the sheet
    // open with errorMessage shown.
    val addressCreatedSuccess by viewModel.addressCreatedSuccess.collectAsState()
    
    // Valid if address query is filled (mandatory field)
    val isFormValid = addressQuery.trim().isNotBlank()
    
    // Listen for successful save
    LaunchedEffect(addressCreatedSuccess) {
        // The effect restarts whenever the flag changes, so this check stops the starting false
        // value and any later false value from closing the sheet.
        if (addressCreatedSuccess) {
            // Reset success flag and close sheet
            viewModel.resetAddressCreatedSuccess()
            onDismiss()
        }
    }
    
    // A swipe down or an outside tap calls the same onDismiss without saving.
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        // The Box stacks the scrolling form and the save button. The button is aligned to the
        // bottom and drawn on top, and the column's 100 dp bottom padding lets the last field and
        // the error text scroll clear of it.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Scrollable content
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 100.dp) // Space for fixed button
            ) {
                // Title and autocomplete address field
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 24.dp, bottom = 24.dp)
                ) {
                    Text(
                        text = "Новый адрес",
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        color = MaterialTheme.colorScheme.primaryText
                    )
                    
                    // When a suggestion is picked, street, house, lat and lon are all overwritten,
                    // a missing street or house with an empty value. The query text is replaced
                    // with the suggestion value, so the check on save matches right after a pick.
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    // Address autocomplete field
                    AddressAutocompleteField(
                        value = addressQuery,
                        onValueChange = { addressQuery = it },
                        suggestions = suggestions,
                        isLoading = isLoadingSuggestions,
                        onSearch = { query -> 
                            viewModel.searchSuggestions(query, city) 
                        },
                        onSuggestionSelected = { suggestion ->
                            // Fill street, house and coordinates from the suggestion
                            street = suggestion.data.street ?: ""
                            house = suggestion.data.house ?: ""
                            lat = suggestion.data.lat
                            lon = suggestion.data.lon
                            addressQuery = suggestion.value
                            pickedQuery = suggestion.value
                        },
                        onClearSuggestions = {
                            viewModel.clearSuggestions()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Поиск адреса в Якутске"
                    )
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Delivery info
                    Text(
                        text = "Доступна доставка только по г. Якутск",
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 13.sp
                        ),
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                }
                
                // Address summary (after selecting address)
                if (street.isNotEmpty() || house.isNotEmpty()) {
                    // The summary appears once a pick has set a street or house. For example,
                    // street "Ленина" and house "5" give "Ленина, 5", and an empty house leaves
                    // just "Ленина". Editing the query does not clear street or house, so the
                    // summary keeps showing the last pick.
                    val addressSummary = buildString {
                        append(street)
                        if (house.isNotEmpty()) {
                            append(", " + house)
                        }
                        if (building.isNotEmpty()) {
                            append(" к" + building)
                        }
                    }
                    
                    Text(
                        text = addressSummary,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = MaterialTheme.colorScheme.primaryText,
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 20.dp)
                    )
                }
                
                // Form fields
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.cardBackground)
                ) {
                    // Each field writes straight into its own state variable. None of them is
                    // touched by a suggestion pick, so the values survive picking a different
                    // address.
                    MinimalFormField(
                        placeholder = "Квартира или офис",
                        value = flat,
                        onValueChange = { flat = it }
                    )
                    
                    MinimalFormField(
                        placeholder = "Подъезд",
                        value = entrance,
                        onValueChange = { entrance = it }
                    )
                    
                    MinimalFormField(
                        placeholder = "Этаж",
                        value = floor,
                        onValueChange = { floor = it }
                    )
                    
                    MinimalFormField(
                        placeholder = "Домофон",
                        value = intercom,
                        onValueChange = { intercom = it }
                    )
                    
                    MinimalFormField(
                        placeholder = "Комментарий",
                        value = purposeName,
                        onValueChange = { purposeName = it },
                        isMultiline = true
                    )
                }
                
                // Error message
                if (errorMessage != null) {
                    // A delegated val cannot be smart-cast, so the null check above does not
                    // narrow the type, and the !! is what turns it into a String for Text.
                    Text(
                        text = errorMessage!!,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 14.sp
                        ),
                        color = MaterialTheme.colorScheme.japaneseRed,
                        modifier = Modifier
                            .padding(horizontal = 20.dp)
                            .padding(top = 20.dp)
                    )
                }
            }
            
            // Fixed submit button at bottom
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(MaterialTheme.colorScheme.cardBackground)
            ) {
                // When the query is still the text of the last picked suggestion, the street,
                // house, building and coordinates are sent as selected. Otherwise they are all
                // dropped, and the trimmed query goes as the street. This keeps a stale house or
                // stale coordinates from a past pick from being saved under an address the user
                // has since retyped. For example, after picking "Ленина, 5", the structured parts
                // are sent. With the query edited to "Ленина, 7", only the raw text goes.
                Button(
                    onClick = {
                        // If the query is the picked suggestion, send the structured parts;
                        // otherwise send the raw query as street without house, building and coordinates
                        val isPicked = street.isNotEmpty() && addressQuery.trim() == pickedQuery.trim()
                        
                        viewModel.createAddress(
                            region = region.takeIf { it.isNotEmpty() },
                            city = city.takeIf { it.isNotEmpty() },
                            street = if (isPicked) 
                                street
                            else 
                                addressQuery.trim().takeIf { it.isNotEmpty() },
                            house = if (isPicked) house.takeIf { it.isNotEmpty() } else null,
                            building = if (isPicked) building.takeIf { it.isNotEmpty() } else null,
                            entrance = entrance.takeIf { it.isNotEmpty() },
                            floor = floor.takeIf { it.isNotEmpty() },
                            flat = flat.takeIf { it.isNotEmpty() },
                            intercom = intercom.takeIf { it.isNotEmpty() },
                            purposeName = purposeName.takeIf { it.isNotEmpty() },  // Save text as purpose
                            lat = if (isPicked) lat else null,
                            lon = if (isPicked) lon else null,
                            isSilentDelivery = false
                        )
                    },
                    enabled = isFormValid && !isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(horizontal = 0.dp),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.japaneseRed,
                        disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
                    )
                ) {
                    // The button is disabled while loading, so the white spinner is drawn on the
                    // disabled container color instead of the red one.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 8.dp),
                            color = Color.White
                        )
                    } else {
                        Text(
                            text = "Сохранить",
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                }
                
                // Keeps the fixed button off the bottom edge of the sheet. It is part of the area
                // that the form's 100 dp bottom padding leaves room for.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
