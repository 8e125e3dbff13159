package com.fennonex.fiji.domain.auth

/**
 * The top-level authentication state for the app.
 *
 * Observed via [AuthManager.authState].
 *
 * Transitions:
 * - App starts → [Initializing]
 * - [AuthManager.initialize] finds no token → [Unauthenticated]
 * - [AuthManager.initialize] finds a token → [Authenticated]
 * - [AuthManager.validateSession] called → [Validating]
 * - [AuthManager.login] called → [Authenticated]
 * - [AuthManager.logout] called → [Unauthenticated]
 */
sealed class AuthState {

    /**
     * Initial state on cold start, before [AuthManager.initialize] resolves.
     */
    data object Initializing : AuthState()

    /**
     * The user has an active session.
     * [userId] is the stored id of the signed-in user.
     */
    data class Authenticated(val userId: String) : AuthState()

    /**
     * A session re-validation is in progress.
     */
    data object Validating : AuthState()

    /**
     * No valid session.
     * Set after a failed [AuthManager.validateSession], a logout, or when no credentials are stored.
     */
    data object Unauthenticated : AuthState()

    // ============ Convenience ============

    /** True when the user has an active session. */
    val isAuthenticated: Boolean get() = this is Authenticated
}
