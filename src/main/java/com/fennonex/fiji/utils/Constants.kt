package com.fennonex.fiji.utils

/**
 * Application constants
 */
object Constants {
    /**
     * API Base URL (production and development)
     */
    const val BASE_URL_DEV = "http://devhost.example/api/v1"
    /**
     * Production endpoint; BASE_URL_DEV above is plain HTTP, not HTTPS.
     */
    const val BASE_URL = "https://api.snackhub.example/api/v1"
    
    // Preferences keys
    const val PREFERENCES_NAME = "fiji_preferences"
    /**
     * Preference keys are stored strings; renaming one orphans values already saved under the old
     * key.
     */
    const val KEY_ACCESS_TOKEN = "access_token"
    const val KEY_REFRESH_TOKEN = "refresh_token"
    const val KEY_USER_PHONE = "user_phone"
    const val KEY_SELECTED_ADDRESS_UUID = "selected_address_uuid"
    
    // Network timeouts (milliseconds)
    const val CONNECT_TIMEOUT = 15_000L
    const val NETWORK_TIMEOUT = 30_000L

    // Image loading
    const val IMAGE_CROSSFADE_DURATION = 300
    /**
     * ARGB Long with full alpha in the top byte; convert to Int before passing as a color.
     */
    const val IMAGE_PLACEHOLDER_COLOR = 0xFFF7F7F7

    // Feature flags
    const val ANALYTICS_ENABLED = true
}
