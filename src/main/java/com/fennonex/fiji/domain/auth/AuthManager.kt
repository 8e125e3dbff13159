package com.fennonex.fiji.domain.auth

import com.fennonex.fiji.data.api.ProfileApi
import com.fennonex.fiji.data.repository.BasketRepository
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.data.storage.TokenStorage
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Domain-level auth operations.
 *
 * Sits between [TokenStorage] and the UI layer (which observes [authState]).
 * Owns the [AuthState] state machine and coordinates cleanup across all
 * relevant stores when a session ends.
 */
class AuthManager(
    private val tokenStorage: TokenStorage,
    // Only used by validateSession(); initialize() makes no network call.
    private val profileApi: ProfileApi,
    private val basketRepository: BasketRepository,
    private val profileRepository: ProfileRepository,
) {
    /**
     * Starts as Initializing so the UI can wait until initialize() resolves instead of briefly
     * showing a signed-out screen.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Initializing)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    // ============ Startup ============

    /**
     * Determine initial auth state on cold start.
     *
     * Resolves without a network call when a token and userId are both present locally.
     * If either value is missing, the basket and profile caches are cleared and the
     * user is treated as unauthenticated immediately.
     */
    suspend fun initialize() {
        val token = tokenStorage.getToken()
        val userId = tokenStorage.getUserId()
        // Both values must be present; a token alone does not count as a session because
        // Authenticated requires a userId.
        if (token != null && userId != null) {
            _authState.value = AuthState.Authenticated(userId)
        } else {
            // Clears caches even when only one of token or userId was found, so a half-saved login
            // never exposes another user's basket or profile.
            basketRepository.clear()
            profileRepository.clearAll()
            _authState.value = AuthState.Unauthenticated
        }
    }

    // ============ Session Lifecycle ============

    /**
     * Re-validate the current session.
     *
     * Checks the stored token against the server. On success, the previous
     * Authenticated state is restored. On failure, [logout] clears all session data.
     *
     * If the user is not currently `Authenticated`, the state is set to
     * [AuthState.Unauthenticated] and nothing else happens.
     */
    suspend fun validateSession() {
        // The state is read once up front; later changes made while the network call runs are
        // overwritten by the restore or the logout.
        val current = _authState.value
        if (current !is AuthState.Authenticated) {
            _authState.value = AuthState.Unauthenticated
            return
        }
        // Validating is set only after the Authenticated check, so a non-authenticated caller
        // never passes through Validating.
        _authState.value = AuthState.Validating
        try {
            // A missing or rejected token ends the session; a server out of reach or a cancelled
            // check rejects nothing, so those keep it.
            tokenStorage.getToken()?.let { profileApi.getProfile(it) } ?: throw Exception("No token")
            // Restores the exact Authenticated instance captured before Validating, so observers
            // see the same userId they saw before the check.
            _authState.value = current // Still valid — restore Authenticated state
        } catch (e: IOException) {
            _authState.value = current // Not checked — keep the session
        } catch (e: CancellationException) {
            _authState.value = current
            throw e
        } catch (_: Exception) {
            logout() // Invalid session — clean up
        }
    }

    /**
     * Store credentials and transition to [AuthState.Authenticated].
     *
     * Persists [token] and [userId] via [TokenStorage.saveToken], then
     * immediately updates [authState] without a network round-trip.
     */
    suspend fun login(token: String, userId: String) {
        // State flips only after saveToken returns; if saving throws, authState keeps its previous
        // value.
        tokenStorage.saveToken(token, userId)
        _authState.value = AuthState.Authenticated(userId)
    }

    /**
     * Clear all session state and transition to [AuthState.Unauthenticated].
     *
     * Also called by [validateSession] when the stored token is rejected.
     *
     * Cleanup order:
     * 1. [TokenStorage.clearToken] — removes credentials
     * 2. [BasketRepository.clear] — drops the basket
     * 3. [ProfileRepository.clearAll] — drops the profile cache
     */
    suspend fun logout() {
        // Credentials go first, so a failure in either cache clear still leaves no usable token on
        // disk.
        tokenStorage.clearToken()
        basketRepository.clear()
        profileRepository.clearAll()
        _authState.value = AuthState.Unauthenticated
    }

    /**
     * Returns the current bearer token, or null if not stored.
     *
     * Reads the credential without validating it or changing state.
     */
    suspend fun getToken(): String? = tokenStorage.getToken()
}
