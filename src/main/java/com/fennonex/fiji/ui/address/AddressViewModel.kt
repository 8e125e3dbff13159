/*
 * Keeps a profile's saved addresses and the selected address for the UI, and runs load, select,
 * create, update, delete and autocomplete requests in viewModelScope. The address list and
 * selection are read from the repository's flows, so a mutation shows up in the UI only when the
 * repository emits new values. Load, create, update and delete clear errorMessage and set
 * isLoading around the repository call. On failure they store the exception message, or a fixed
 * fallback text when it has none. Create and update also raise a success flag that stays true
 * until the matching reset call or the next attempt.
 */
package com.fennonex.fiji.ui.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennonex.fiji.data.api.AddressApi
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.AddressSuggestion
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.domain.auth.AuthManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AddressViewModel(
    private val profileRepository: ProfileRepository,
    private val addressApi: AddressApi,
    private val authManager: AuthManager
) : ViewModel() {

    /**
     * Eagerly starts collecting when the view model is built, so value is current before any UI
     * subscribes. It holds emptyList here, and null for selectedAddress, until the repository
     * first emits.
     */
    val addresses: StateFlow<List<Address>> = profileRepository.addresses
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val selectedAddress: StateFlow<Address?> = profileRepository.selectedAddress
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Load, create, update and delete all share this flag. Each one sets it false in its own
     * finally, so when calls overlap, the first to finish clears it while the others are still
     * running.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Address autocomplete suggestions
    private val _suggestions = MutableStateFlow<List<AddressSuggestion>>(emptyList())
    val suggestions: StateFlow<List<AddressSuggestion>> = _suggestions.asStateFlow()

    private val _isLoadingSuggestions = MutableStateFlow(false)
    val isLoadingSuggestions: StateFlow<Boolean> = _isLoadingSuggestions.asStateFlow()

    /**
     * Holds the pending autocomplete coroutine so that the next call can cancel it. Every query of
     * 3 or more characters replaces it.
     */
    private var autocompleteJob: Job? = null

    fun loadAddresses() {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null
                profileRepository.refreshFromAPI()
            } catch (e: Exception) {
                // The Elvis fallback covers exceptions whose message is null, so the UI always
                // receives a non-null text on failure.
                _errorMessage.value = e.message ?: "Ошибка загрузки адресов"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Unlike the other mutations, selection does not touch isLoading. Only errorMessage reports
     * the outcome.
     */
    fun selectAddress(address: Address) {
        viewModelScope.launch {
            try {
                _errorMessage.value = null
                profileRepository.selectAddress(address)
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Ошибка выбора адреса"
            }
        }
    }

    private val _addressCreatedSuccess = MutableStateFlow(false)
    val addressCreatedSuccess: StateFlow<Boolean> = _addressCreatedSuccess.asStateFlow()

    fun createAddress(
        region: String?,
        city: String?,
        street: String?,
        house: String?,
        building: String?,
        entrance: String?,
        floor: String?,
        flat: String?,
        intercom: String?,
        purposeName: String?,
        lat: Double?,
        lon: Double?,
        isSilentDelivery: Boolean?
    ) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null
                // Cleared before the call so that a true left over from an earlier create is not
                // read as this attempt's result. It turns true only if the repository returns
                // without throwing.
                _addressCreatedSuccess.value = false
                profileRepository.createAddress(
                    region = region,
                    city = city,
                    street = street,
                    house = house,
                    building = building,
                    entrance = entrance,
                    floor = floor,
                    flat = flat,
                    intercom = intercom,
                    purposeName = purposeName,
                    lat = lat,
                    lon = lon,
                    isSilentDelivery = isSilentDelivery
                )
                _addressCreatedSuccess.value = true
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Ошибка создания адреса"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Clears the flag so the next observer does not react to the earlier success again.
     */
    fun resetAddressCreatedSuccess() {
        _addressCreatedSuccess.value = false
    }

    private val _addressUpdatedSuccess = MutableStateFlow(false)
    val addressUpdatedSuccess: StateFlow<Boolean> = _addressUpdatedSuccess.asStateFlow()

    fun updateAddress(
        addressId: Int,
        region: String?,
        city: String?,
        street: String?,
        house: String?,
        building: String?,
        entrance: String?,
        floor: String?,
        flat: String?,
        intercom: String?,
        purposeName: String?,
        lat: Double?,
        lon: Double?,
        isSilentDelivery: Boolean?
    ) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null
                _addressUpdatedSuccess.value = false
                profileRepository.updateAddress(
                    addressId = addressId,
                    region = region,
                    city = city,
                    street = street,
                    house = house,
                    building = building,
                    entrance = entrance,
                    floor = floor,
                    flat = flat,
                    intercom = intercom,
                    purposeName = purposeName,
                    lat = lat,
                    lon = lon,
                    isSilentDelivery = isSilentDelivery
                )
                _addressUpdatedSuccess.value = true
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Ошибка обновления адреса"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Same role as resetAddressCreatedSuccess, for the update flag.
     */
    fun resetAddressUpdatedSuccess() {
        _addressUpdatedSuccess.value = false
    }

    /**
     * There is no success flag here. Removal shows up in the UI only through the repository's
     * addresses flow.
     */
    fun deleteAddress(addressId: Int) {
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _errorMessage.value = null
                profileRepository.deleteAddress(addressId)
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Ошибка удаления адреса"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** Debounced search with a 400 ms delay; queries shorter than 3 characters clear the suggestions */
    fun searchSuggestions(query: String, city: String? = null) {
        // The old search is cancelled before the length check, so short queries also stop it. For
        // example, going from "abc" to "ab" drops the delayed "abc" search and empties the list.
        autocompleteJob?.cancel()

        if (query.length < 3) {
            _suggestions.value = emptyList()
            _isLoadingSuggestions.value = false
            return
        }

        // Set before launching so the spinner covers the 400 ms wait as well as the request.
        _isLoadingSuggestions.value = true
        autocompleteJob = viewModelScope.launch {
            try {
                // The delay is a cancellation point. A new call within 400 ms cancels this job
                // here, before any network request, so fast typing of "abcd" reaches the API only
                // once.
                delay(400)
                // Without a token the job ends quietly. The earlier suggestions stay, and finally
                // still clears the loading flag.
                val token = authManager.getToken() ?: return@launch
                val response = addressApi.autocomplete(token, query, 10, city)
                _suggestions.value = response.suggestions
            } catch (_: Exception) {
                // A search cancelled by a newer one leaves the list and the flag to that one.
                if (isActive) _suggestions.value = emptyList()
            } finally {
                // The isActive guard keeps a cancelled job from clearing the flag that the newer
                // search has just set to true.
                if (isActive) _isLoadingSuggestions.value = false
            }
        }
    }

    /**
     * Only the list is emptied. The loading flag and any pending autocompleteJob are left as they
     * are.
     */
    fun clearSuggestions() {
        _suggestions.value = emptyList()
    }

    /**
     * Lets the UI dismiss a shown error without starting a new request.
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
