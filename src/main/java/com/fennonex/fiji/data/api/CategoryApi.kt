/*
 * Fetches every category together with its products in one GET request and decodes the reply as a
 * list.
 */
package com.fennonex.fiji.data.api

import com.fennonex.fiji.data.models.CategoryWithProducts
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

class CategoryApi(private val httpClient: HttpClient) {
    suspend fun getCategories(): List<CategoryWithProducts> {
        return httpClient.get("categories").body()
    }
}
