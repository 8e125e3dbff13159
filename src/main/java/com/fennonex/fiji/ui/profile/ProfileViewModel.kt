/*
 * Backs the profile screen. It mirrors the repository's profile as an eagerly started StateFlow
 * and keeps separate flows for edit mode, draft fields, loading, errors, success and two dialogs.
 * Editing runs in a fixed order: enterEditMode copies the profile into the drafts, the update
 * methods change them, and saveChanges sends them through ProfileApi with the auth token, then
 * writes the returned profile into the repository. The display getters read profile.value on each
 * call, so they return placeholders until the load started in init has produced a value.
 */
package com.fennonex.fiji.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennonex.fiji.data.api.ProfileApi
import com.fennonex.fiji.data.models.Profile
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.domain.auth.AuthManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileRepository: ProfileRepository,
    private val profileApi: ProfileApi,
    private val authManager: AuthManager
) : ViewModel() {

    companion object {
        private const val TAG = "ProfileViewModel"
    }

    // State from repository
    val profile: StateFlow<Profile?> = profileRepository.profile
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Edit mode
    private val _isEditing = MutableStateFlow(false)
    val isEditing = _isEditing.asStateFlow()

    // Editing fields
    private val _editingName = MutableStateFlow("")
    val editingName = _editingName.asStateFlow()

    private val _editingEmail = MutableStateFlow("")
    val editingEmail = _editingEmail.asStateFlow()

    private val _editingDateOfBirth = MutableStateFlow<LocalDate?>(null)
    val editingDateOfBirth = _editingDateOfBirth.asStateFlow()

    // Loading states
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    // Error handling
    private val _showError = MutableStateFlow(false)
    val showError = _showError.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    // Success state
    private val _updateSuccess = MutableStateFlow(false)
    val updateSuccess = _updateSuccess.asStateFlow()

    // Date picker
    private val _showDatePicker = MutableStateFlow(false)
    val showDatePicker = _showDatePicker.asStateFlow()

    // Logout confirmation
    private val _showLogoutConfirm = MutableStateFlow(false)
    val showLogoutConfirm = _showLogoutConfirm.asStateFlow()

    /**
     * Loading runs asynchronously, so profile stays null at first and enterEditMode does nothing
     * until the repository emits.
     */
    init {
        // Load profile on ViewModel creation
        viewModelScope.launch {
            profileRepository.loadProfile()
        }
    }

    // Computed properties

    fun getDisplayName(): String {
        return profile.value?.name ?: "Ваше имя"
    }

    fun getDisplayPhone(): String {
        // A missing profile or mobile number gives an empty string rather than a placeholder.
        val phone = profile.value?.mobile ?: return ""
        if (phone.isEmpty()) return ""

        // Format: +7 (999) 123-45-67
        val digits = phone.removePrefix("+7").filter { it.isDigit() }
        if (digits.length == 10) {
            val area = digits.substring(0, 3)
            val part1 = digits.substring(3, 6)
            val part2 = digits.substring(6, 8)
            val part3 = digits.substring(8, 10)
            return "+7 ($area) $part1-$part2-$part3"
        }

        return phone
    }

    fun getDisplayEmail(): String {
        return profile.value?.email ?: ""
    }

    fun getDisplayDateOfBirth(): String {
        // Example: "1990-03-05" becomes "5" plus the month name and "1990", with the month name in
        // the default locale, and a string that cannot be parsed is shown unchanged.
        val dateStr = profile.value?.dateOfBirth ?: return "Не указана"
        if (dateStr.isEmpty()) return "Не указана"

        return try {
            val date = LocalDate.parse(dateStr, DateTimeFormatter.ISO_DATE)
            date.format(DateTimeFormatter.ofPattern("d MMMM yyyy"))
        } catch (e: Exception) {
            dateStr
        }
    }

    fun isBirthDateAlreadySet(): Boolean {
        val dateStr = profile.value?.dateOfBirth
        return dateStr != null && dateStr.isNotEmpty()
    }

    /**
     * Absent name and email count as empty strings. A date counts as changed only when the draft
     * is non-null and its ISO text differs, so a stored null against a draft of 2000-01-01 gives
     * true, and a null draft never counts.
     */
    fun hasChanges(): Boolean {
        if (!_isEditing.value) return false
        val p = profile.value ?: return false

        return _editingName.value != (p.name ?: "") ||
                _editingEmail.value != (p.email ?: "") ||
                (_editingDateOfBirth.value != null && _editingDateOfBirth.value.toString() != p.dateOfBirth)
    }

    // Actions

    fun enterEditMode() {
        // Without a loaded profile, edit mode is not entered and the drafts stay as they were.
        val p = profile.value ?: return

        _editingName.value = p.name ?: ""
        _editingEmail.value = p.email ?: ""

        // Parse date of birth
        val dateStr = p.dateOfBirth
        if (!dateStr.isNullOrEmpty()) {
            try {
                // An unparsable stored date leaves the editing date null, so hasChanges treats
                // the date as unchanged.
                _editingDateOfBirth.value = LocalDate.parse(dateStr, DateTimeFormatter.ISO_DATE)
            } catch (e: Exception) {
                _editingDateOfBirth.value = null
            }
        } else {
            _editingDateOfBirth.value = null
        }

        _isEditing.value = true
    }

    fun cancelEditing() {
        _isEditing.value = false
        _editingName.value = ""
        _editingEmail.value = ""
        _editingDateOfBirth.value = null
    }

    fun saveChanges() {
        viewModelScope.launch {
            _isLoading.value = true

            try {
                // A missing token is thrown into the catch block below, so it appears as an
                // ordinary save error.
                val token = authManager.getToken() ?: throw Exception("No token")

                // ISO_DATE on a LocalDate gives yyyy-MM-dd, the same text toString produces, which
                // hasChanges compares against the stored string.
                val dateOfBirthStr = _editingDateOfBirth.value?.let {
                    it.format(DateTimeFormatter.ISO_DATE)
                }

                // Call API
                val response = profileApi.updateProfile(
                    token = token,
                    name = _editingName.value.takeIf { it.isNotEmpty() },
                    email = _editingEmail.value.takeIf { it.isNotEmpty() },
                    dateOfBirth = dateOfBirthStr
                )

                // Update local profile
                profileRepository.updateProfile(response.profileView)

                // The success flag is shown and loading cleared first, and edit mode only ends
                // after the 1.5-second delay, with the drafts left in place.
                _updateSuccess.value = true
                _isLoading.value = false

                // Auto-dismiss success after 1.5 seconds
                delay(1500)
                _updateSuccess.value = false
                _isEditing.value = false

                Log.d(TAG, "Profile updated successfully")

            } catch (e: Exception) {
                // After a failure, edit mode and the drafts are kept so the user can retry, and
                // the message includes the exception's text.
                Log.e(TAG, "Failed to update profile", e)
                _isLoading.value = false
                _errorMessage.value = "Не удалось сохранить изменения: ${e.message}"
                _showError.value = true
            }
        }
    }

    fun updateEditingName(name: String) {
        _editingName.value = name
    }

    fun updateEditingEmail(email: String) {
        _editingEmail.value = email
    }

    fun updateEditingDateOfBirth(date: LocalDate) {
        _editingDateOfBirth.value = date
    }

    fun showDatePicker() {
        // The picker opens only while editing and only when no birth date is stored, so this path
        // can set the date only once.
        if (_isEditing.value && !isBirthDateAlreadySet()) {
            _showDatePicker.value = true
        }
    }

    fun dismissDatePicker() {
        _showDatePicker.value = false
    }

    fun showLogoutConfirm() {
        _showLogoutConfirm.value = true
    }

    fun dismissLogoutConfirm() {
        _showLogoutConfirm.value = false
    }

    fun logout() {
        viewModelScope.launch {
            authManager.logout()
            // The dialog flag is cleared only after authManager.logout returns.
            _showLogoutConfirm.value = false
        }
    }

    fun dismissError() {
        // Both the flag and the message are cleared, so the next failure always writes a fresh
        // message.
        _showError.value = false
        _errorMessage.value = null
    }

    fun refreshProfile() {
        viewModelScope.launch {
            // Fetches through the repository, and any new value reaches the screen through
            // profile.
            profileRepository.refreshFromAPI()
        }
    }
}
