package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.Story
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class StoryApi(private val httpClient: HttpClient) {
    suspend fun getStories(): List<Story> {
        return httpClient.get("stories").body()
    }
}
