/*
 * Keeps stories in memory and publishes them, a loading flag and the last error as read-only
 * StateFlows. loadStories reuses a non-empty list, fetchStories always calls the API, and
 * clearCache forces the next load to refetch.
 */
package com.fennonex.fiji.data.repository

import android.util.Log
import com.fennonex.fiji.data.api.StoryApi
import com.fennonex.fiji.data.models.Story
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class StoryRepository(
    private val storyApi: StoryApi
) {
    companion object {
        private const val TAG = "StoryRepository"
    }

    private val _stories = MutableStateFlow<List<Story>>(emptyList())
    val stories: StateFlow<List<Story>> = _stories.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<Exception?>(null)
    val error: StateFlow<Exception?> = _error.asStateFlow()

    suspend fun loadStories() {
        // An empty API result counts as no cache, so it is requested again on every call.
        if (_stories.value.isNotEmpty()) {
            Log.d(TAG, "Using cache (${_stories.value.size} stories)")
            return
        }
        fetchStories()
    }

    suspend fun fetchStories() {
        _isLoading.value = true
        _error.value = null
        try {
            val list = storyApi.getStories().sortedBy { it.order }
            _stories.value = list
            Log.d(TAG, "Loaded ${list.size} stories")
        } catch (e: Exception) {
            // On failure the previous list is kept, so earlier stories stay visible next to the
            // error.
            _error.value = e
            Log.e(TAG, "Error loading stories", e)
        } finally {
            // This runs after success and failure alike, so isLoading never stays true.
            _isLoading.value = false
        }
    }

    fun clearCache() {
        _stories.value = emptyList()
        _error.value = null
    }
}
