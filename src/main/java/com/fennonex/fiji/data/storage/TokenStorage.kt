/*
 * Stores an access token and its user id as two string entries in a Preferences DataStore.
 * saveToken writes both in one edit and clearToken removes both together, so the pair stays in
 * step. getToken and getUserId each read one current snapshot, while observeToken emits again
 * whenever the stored preferences change.
 */
package com.fennonex.fiji.data.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Хранение access-токена и user_id в DataStore Preferences.
 */
class TokenStorage(private val dataStore: DataStore<Preferences>) {

    suspend fun saveToken(token: String, userId: String) {
        dataStore.edit { preferences ->
            preferences[KEY_TOKEN] = token
            preferences[KEY_USER_ID] = userId
        }
    }

    suspend fun getToken(): String? =
        dataStore.data.first()[KEY_TOKEN]

    suspend fun getUserId(): String? =
        dataStore.data.first()[KEY_USER_ID]

    /**
     * Emits null while the token key is absent, including after clearToken.
     */
    fun observeToken(): Flow<String?> =
        dataStore.data.map { it[KEY_TOKEN] }

    suspend fun clearToken() {
        dataStore.edit { preferences ->
            preferences.remove(KEY_TOKEN)
            preferences.remove(KEY_USER_ID)
        }
    }

    companion object {
        /**
         * These key names are the stored identifiers, so renaming them stops earlier saved values
         * from being found.
         */
        private val KEY_TOKEN = stringPreferencesKey("access_token")
        private val KEY_USER_ID = stringPreferencesKey("user_id")
    }
}
