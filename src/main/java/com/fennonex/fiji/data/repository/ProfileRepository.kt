package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.AddressApi
import com.fennonex.fiji.data.api.ProfileApi
import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.CachedSelectedAddress
import com.fennonex.fiji.data.models.CreateAddressRequest
import com.fennonex.fiji.data.models.Profile
import com.fennonex.fiji.data.models.UpdateAddressRequest
import com.fennonex.fiji.data.storage.AddressDao
import com.fennonex.fiji.data.storage.TokenStorage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Profile Repository
 *
 * Responsibilities:
 * - Load and cache user profile
 * - Manage user's saved addresses
 * - Handle address selection
 * - Persist selected address to Room (offline cache)
 * - Provide Flow-based state for UI
 *
 * Architecture:
 * - Uses Flow for reactive state updates
 * - Persists to Room for offline support
 * - Syncs with API for fresh data
 */
class ProfileRepository(
    private val profileApi: ProfileApi,
    private val addressApi: AddressApi,
    private val tokenStorage: TokenStorage,
    private val addressDao: AddressDao
) {

    companion object {
        private const val TAG = "ProfileRepository"
    }

    // MARK: - State Flows

    // Current user profile
    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    // User's saved addresses
    private val _addresses = MutableStateFlow<List<Address>>(emptyList())
    val addresses: StateFlow<List<Address>> = _addresses.asStateFlow()

    // Currently selected address
    private val _selectedAddress = MutableStateFlow<Address?>(null)
    val selectedAddress: StateFlow<Address?> = _selectedAddress.asStateFlow()

    // Profile update notifications (for UI refresh)
    private val _profileUpdateEvents = MutableSharedFlow<Unit>()
    val profileUpdateEvents: SharedFlow<Unit> = _profileUpdateEvents.asSharedFlow()

    // MARK: - Public API

    /**
     * Load profile from cache or API
     */
    suspend fun loadProfile() {
        // If already loaded, skip
        if (_profile.value != null) {
            // A profile already in memory skips both Room and the API; only the selection is
            // re-derived when it was cleared, for example after deleting the last address.
            if (_selectedAddress.value == null) {
                updateSelectedAddress()
            }
            return
        }

        // Try cache first
        loadFromRoom()

        // Always refresh from API
        refreshFromAPI()
    }

    /**
     * Refresh profile from API
     */
    suspend fun refreshFromAPI() {
        try {
            // A missing token throws here only to land in the catch below, so refresh never fails
            // to the caller; cached profile and addresses stay as they were.
            val token = tokenStorage.getToken() ?: throw Exception("No token")
            val response = profileApi.getProfile(token)

            // Update in-memory state
            _profile.value = response.profileView
            _addresses.value = response.addresses

            // Update selected address
            updateSelectedAddress()

            // Persist to cache
            saveToRoom()

            // Notify observers
            _profileUpdateEvents.emit(Unit)

            Log.d(TAG, "Profile refreshed from API")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to refresh profile", e)
            // Keep cached data if available
        }
    }

    /**
     * Update profile data
     */
    fun updateProfile(newProfile: Profile) {
        _profile.value = newProfile
    }

    /**
     * Select an address as active delivery destination
     *
     * @param address Address to select
     */
    suspend fun selectAddress(address: Address) {
        // Optimistic update
        val previousAddress = _selectedAddress.value
        // Selected address is set before the server call so the UI reacts at once; previousAddress
        // and currentProfile are captured first so the catch can restore both.
        _selectedAddress.value = address

        // Update profile in memory
        val currentProfile = _profile.value
        if (currentProfile != null) {
            _profile.value = currentProfile.copy(selectedAddressId = address.id)
        }

        // Persist to cache
        saveToRoom()

        // Any failure here, including a missing token, rolls memory and the Room cache back to the
        // previous selection and then rethrows, unlike refreshFromAPI which swallows errors.
        try {
            val token = tokenStorage.getToken() ?: throw Exception("No token")
            val response = profileApi.selectAddress(token, address.id)

            // Update with server response
            _addresses.value = response.addresses

            // Notify observers
            _profileUpdateEvents.emit(Unit)

            Log.d(TAG, "Address selected: ${address.formattedAddress}")

        } catch (e: Exception) {
            // Rollback on error
            _selectedAddress.value = previousAddress
            if (currentProfile != null) {
                _profile.value = currentProfile.copy(
                    selectedAddressId = previousAddress?.id
                )
            }
            // If previousAddress was null, saveToRoom removes the row just written for the failed
            // selection.
            saveToRoom()
            throw e
        }
    }

    /**
     * Create new address
     *
     * @return Created address with server-assigned ID
     */
    suspend fun createAddress(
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
    ): Address {
        val token = tokenStorage.getToken() ?: throw Exception("No token")

        val request = CreateAddressRequest(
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

        // The address is appended locally before selection, so selectAddress sees it present even
        // before its server response replaces the list.
        val response = addressApi.createAddress(token, request)
        val created = response.address

        // Add to list
        _addresses.value = _addresses.value + created

        // Auto-select created address
        selectAddress(created)

        // Notify observers
        _profileUpdateEvents.emit(Unit)

        // selectAddress has already emitted once, so a successful create produces two update
        // events; if selection fails the exception propagates and this log and return are never
        // reached.
        Log.d(TAG, "Address created: ${created.formattedAddress}")
        return created
    }

    /**
     * Update existing address
     *
     * @param addressId Address ID to update
     * @return Updated address
     */
    suspend fun updateAddress(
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
    ): Address {
        val token = tokenStorage.getToken() ?: throw Exception("No token")

        val request = UpdateAddressRequest(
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

        val response = addressApi.updateAddress(token, addressId, request)
        val updated = response.address

        // Update in list
        _addresses.value = _addresses.value.map {
            // Addresses are matched by id; an addressId not in the list leaves the list unchanged
            // but the server result is still returned.
            if (it.id == addressId) updated else it
        }

        // Update selected address if it's the selected one
        if (_selectedAddress.value?.id == addressId) {
            // Room holds only the selected address, so the cache is rewritten only when the edited
            // address is the selected one.
            _selectedAddress.value = updated
            saveToRoom()
        }

        // Notify observers
        _profileUpdateEvents.emit(Unit)

        Log.d(TAG, "Address updated: ${updated.formattedAddress}")
        return updated
    }

    /**
     * Delete address
     *
     * @param addressId Address ID to delete
     */
    suspend fun deleteAddress(addressId: Int) {
        val token = tokenStorage.getToken() ?: throw Exception("No token")

        addressApi.deleteAddress(token, addressId)

        // Remove from list
        _addresses.value = _addresses.value.filter { it.id != addressId }

        // If deleted address was selected, select first available
        if (_selectedAddress.value?.id == addressId) {
            // After filtering, the first remaining address becomes selected through selectAddress,
            // which also calls the server and may throw after the delete already succeeded.
            val newSelected = _addresses.value.firstOrNull()
            if (newSelected != null) {
                selectAddress(newSelected)
            } else {
                // With no addresses left, the cache row is removed, so a deleted address is not
                // reloaded.
                _selectedAddress.value = null
                addressDao.deleteAll()
            }
        }

        // Notify observers
        _profileUpdateEvents.emit(Unit)

        Log.d(TAG, "Address deleted: $addressId")
    }

    /**
     * Clear all profile data
     */
    suspend fun clearAll() {
        _profile.value = null
        _addresses.value = emptyList()
        _selectedAddress.value = null
        // Room rows are removed as well, so a later loadProfile starts with no cached selection.
        addressDao.deleteAll()
    }

    // MARK: - Private Helpers

    /**
     * Update selected address based on profile selectedAddressId
     * or fallback to first available address
     */
    private fun updateSelectedAddress() {
        // Without a profile nothing changes, so a selection loaded from Room survives until the
        // API profile arrives.
        val currentProfile = _profile.value ?: return

        // A selectedAddressId that matches no address in the list yields null rather than falling
        // back to the first address; the fallback applies only when the id itself is null.
        val selectedAddress = if (currentProfile.selectedAddressId != null) {
            // Find address by ID
            _addresses.value.firstOrNull { it.id == currentProfile.selectedAddressId }
        } else {
            // Fallback: select first available
            _addresses.value.firstOrNull()
        }

        _selectedAddress.value = selectedAddress
    }

    /**
     * Load cached selected address from Room
     */
    private suspend fun loadFromRoom() {
        try {
            val cached = addressDao.getCachedAddress()
            if (cached != null) {
                // We only cache the address, not full profile
                _selectedAddress.value = cached.toAddress()
                Log.d(TAG, "Loaded address from Room cache")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading from Room", e)
        }
    }

    /**
     * Save selected address to Room for offline support
     */
    private suspend fun saveToRoom() {
        // The table keeps one row, the current selection: the previous row goes first, and a null
        // selection leaves the table empty.
        val selectedAddress = _selectedAddress.value
        try {
            addressDao.deleteAll()
            val cached = CachedSelectedAddress.fromAddress(selectedAddress ?: return)
            addressDao.insertAddress(cached)
            Log.d(TAG, "Saved address to Room cache")
        } catch (e: Exception) {
            // Cache write errors are logged and swallowed so a Room failure never undoes an
            // in-memory or server change.
            Log.e(TAG, "Error saving to Room", e)
        }
    }
}
