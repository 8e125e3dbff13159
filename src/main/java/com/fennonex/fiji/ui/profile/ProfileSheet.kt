/*
 * Shows the signed-in user's profile in a modal sheet backed by ProfileViewModel from Koin. Every
 * flag and field comes from a view model flow, and every button, text change and dialog action
 * calls a view model method, so the sheet holds no profile data of its own. isEditing switches
 * between two modes. One shows read-only rows with edit and logout buttons. The other shows a form
 * with name and email fields, a birth-date row, and save and cancel buttons. The date picker,
 * error and logout dialogs each have their own flag and are drawn outside the sheet, so any of
 * them can appear over either mode.
 */
package com.fennonex.fiji.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fennonex.fiji.ui.theme.cardBackground
import com.fennonex.fiji.ui.theme.divider
import com.fennonex.fiji.ui.theme.japaneseRed
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.successGreen
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.koin.compose.viewmodel.koinViewModel

/**
 * Profile sheet with a view mode and an edit mode.
 */
@Composable
fun ProfileSheet(
    onDismiss: () -> Unit
) {
    // Koin resolves this for the current ViewModelStoreOwner, so recompositions and later openings
    // within that owner share one instance and its state.
    val viewModel = koinViewModel<ProfileViewModel>()

    // The getDisplay*/hasChanges helpers read these flows directly; collecting them here lets
    // the sheet recompose when any of them changes.
    val profile by viewModel.profile.collectAsState()
    val isEditing by viewModel.isEditing.collectAsState()
    val editingName by viewModel.editingName.collectAsState()
    val editingEmail by viewModel.editingEmail.collectAsState()
    val editingDateOfBirth by viewModel.editingDateOfBirth.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val showError by viewModel.showError.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val updateSuccess by viewModel.updateSuccess.collectAsState()
    val showDatePicker by viewModel.showDatePicker.collectAsState()
    val showLogoutConfirm by viewModel.showLogoutConfirm.collectAsState()

    // Keyed on the collected values, so the helpers run again whenever a flow they read changes
    val displayName = remember(profile) { viewModel.getDisplayName() }
    val displayPhone = remember(profile) { viewModel.getDisplayPhone() }
    val displayEmail = remember(profile) { viewModel.getDisplayEmail() }
    val displayDateOfBirth = remember(profile) { viewModel.getDisplayDateOfBirth() }
    // Decides below whether the birth date can be edited, and it is re-read only when profile
    // changes.
    val birthDateAlreadySet = remember(profile) { viewModel.isBirthDateAlreadySet() }
    // isLoading is not a key here because it gates the save button directly.
    val hasChanges = remember(profile, isEditing, editingName, editingEmail, editingDateOfBirth) {
        viewModel.hasChanges()
    }

    // A swipe or scrim tap only calls onDismiss. Edit mode and unsaved fields live in the view
    // model and are not cleared here.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp, bottom = 32.dp)
        ) {
            Text(
                text = "Профиль",
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                ),
                color = MaterialTheme.colorScheme.primaryText
            )

            Spacer(modifier = Modifier.height(20.dp))

            // View mode shows values from the saved profile, not the editing fields.
            if (!isEditing) {
                ProfileRow(label = "Имя", value = displayName)
                ProfileRow(label = "Телефон", value = displayPhone)
                // An empty email is shown as a placeholder, while the other rows show the helpers'
                // results as they are.
                ProfileRow(
                    label = "Email",
                    value = displayEmail.ifEmpty { "Не указан" }
                )
                ProfileRow(
                    label = "Дата рождения",
                    value = displayDateOfBirth,
                    isLast = true
                )

                Spacer(modifier = Modifier.height(24.dp))

                // The form appears only after isEditing emits true, and this button just asks the
                // view model to enter edit mode.
                PrimaryButton(
                    text = "Редактировать",
                    enabled = true,
                    onClick = { viewModel.enterEditMode() }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Logging out goes through a confirmation: this call only raises the flag that
                // shows the dialog below.
                SecondaryButton(
                    text = "Выйти",
                    onClick = { viewModel.showLogoutConfirm() }
                )
            } else {
                // A controlled field: it shows editingName and sends each keystroke to
                // updateEditingName, so text the view model does not store does not stay in the
                // field.
                OutlinedTextField(
                    value = editingName,
                    onValueChange = viewModel::updateEditingName,
                    label = { Text("Имя") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Uses the same controlled pattern as the name field, backed by editingEmail.
                OutlinedTextField(
                    value = editingEmail,
                    onValueChange = viewModel::updateEditingEmail,
                    label = { Text("Email") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The birth date can only be set once; after that it is shown read-only
                if (birthDateAlreadySet) {
                    // Once the date is set, it is shown from the saved profile rather than from
                    // the editing value, so it cannot be changed here.
                    ProfileRow(
                        label = "Дата рождения",
                        value = displayDateOfBirth,
                        isLast = true
                    )
                    Text(
                        text = "Дату рождения можно указать только один раз",
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                        color = MaterialTheme.colorScheme.secondaryText
                    )
                } else {
                    // An unset date shows a prompt, and a set date gets its month name from the
                    // default locale through ofPattern. The whole row, divider included, opens the
                    // picker because the clickable modifier goes on ProfileRow's outer column.
                    ProfileRow(
                        label = "Дата рождения",
                        value = editingDateOfBirth
                            ?.format(DateTimeFormatter.ofPattern("d MMMM yyyy"))
                            ?: "Выбрать дату",
                        isLast = true,
                        modifier = Modifier.clickable { viewModel.showDatePicker() }
                    )
                }

                // The success message appears only in edit mode, and only while updateSuccess is
                // true.
                if (updateSuccess) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "Изменения сохранены",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = MaterialTheme.colorScheme.successGreen
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // The button is disabled when there is nothing to save and while a save is in
                // flight, so one tap cannot start a second save.
                PrimaryButton(
                    text = "Сохранить",
                    enabled = hasChanges && !isLoading,
                    onClick = { viewModel.saveChanges() }
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Leaves edit mode through the view model, and the fields are not reset here.
                SecondaryButton(
                    text = "Отмена",
                    onClick = { viewModel.cancelEditing() }
                )
            }
        }
    }

    if (showDatePicker) {
        // The state is created inside the if, so each opening starts with no selection and drops
        // the previous one. The current editingDateOfBirth is not preselected.
        val datePickerState = rememberDatePickerState()
        // Confirming with no day selected only closes the dialog. A chosen day is converted with
        // UTC, so the stored date matches the day that was tapped.
        DatePickerDialog(
            onDismissRequest = { viewModel.dismissDatePicker() },
            confirmButton = {
                TextButton(
                    onClick = {
                        // The picker reports midnight UTC of the chosen day
                        datePickerState.selectedDateMillis?.let { ms ->
                            viewModel.updateEditingDateOfBirth(
                                Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate()
                            )
                        }
                        viewModel.dismissDatePicker()
                    }
                ) {
                    Text("Готово")
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissDatePicker() }) {
                    Text("Отмена")
                }
            }
        ) {
            // Bound to the same state that the confirm button reads.
            DatePicker(state = datePickerState)
        }
    }

    if (showError) {
        // OK and an outside tap both call dismissError, and a null message falls back to a generic
        // text.
        AlertDialog(
            onDismissRequest = { viewModel.dismissError() },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissError() }) {
                    Text("OK")
                }
            },
            title = { Text("Ошибка") },
            text = { Text(errorMessage ?: "Неизвестная ошибка") }
        )
    }

    if (showLogoutConfirm) {
        // The confirm button calls only logout. It calls neither dismissLogoutConfirm nor
        // onDismiss, so closing after logout depends on the view model's flags and the caller.
        AlertDialog(
            onDismissRequest = { viewModel.dismissLogoutConfirm() },
            confirmButton = {
                TextButton(onClick = { viewModel.logout() }) {
                    Text("Выйти", color = MaterialTheme.colorScheme.japaneseRed)
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissLogoutConfirm() }) {
                    Text("Отмена")
                }
            },
            title = { Text("Выйти из аккаунта?") }
        )
    }
}

/**
 * Puts the label on the left and the value on the right of one padded line, with a thin divider
 * under every row except one marked isLast. The caller's modifier goes on the outer column, so a
 * clickable also covers the padding and the divider.
 */
@Composable
private fun ProfileRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    isLast: Boolean = false
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp),
                color = MaterialTheme.colorScheme.secondaryText
            )
            // The start padding keeps at least 16dp between label and value when both are long.
            Text(
                text = value,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                ),
                color = MaterialTheme.colorScheme.primaryText,
                modifier = Modifier.padding(start = 16.dp)
            )
        }
        // Rows marked isLast end without a divider, so a block shows dividers only between its
        // rows.
        if (!isLast) {
            HorizontalDivider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.divider
            )
        }
    }
}

/**
 * Full-width red action button that turns a faded secondary-text colour when disabled.
 */
@Composable
private fun PrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.japaneseRed,
            disabledContainerColor = MaterialTheme.colorScheme.secondaryText.copy(alpha = 0.3f)
        )
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

/**
 * Outlined full-width button in card colours, and it is always enabled.
 */
@Composable
private fun SecondaryButton(
    text: String,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = MaterialTheme.colorScheme.cardBackground,
            contentColor = MaterialTheme.colorScheme.primaryText
        )
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
