package com.fennonex.fiji.di

import com.fennonex.fiji.utils.Constants
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.module

/**
 * Конфигурация Ktor HttpClient и Json-сериализатора.
 */
val networkModule = module {
    
    // Shared by the client below, so request bodies and response parsing use the same rules;
    // unknown server fields are skipped rather than failing decoding.
    single {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
            prettyPrint = true
        }
    }

    single {
        HttpClient(Android) {
            // ContentNegotiation для автоматической (де)сериализации JSON
            install(ContentNegotiation) {
                // Reuses the single Json instance instead of building a second one with different
                // settings.
                json(get<Json>())
            }

            // Логгирование запросов/ответов
            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        println("🌐 Ktor: $message")
                    }
                }
                level = LogLevel.INFO
            }

            // Опции по умолчанию
            defaultRequest {
                // The trailing slash matters: relative request paths are appended after "v1/"
                // instead of replacing it. The system property fiji.api.url points runs and tests
                // at another server, such as the stand-in on this machine.
                url(System.getProperty("fiji.api.url") ?: "https://api.shop.example/api/v1/")
                contentType(ContentType.Application.Json)
            }

            // Таймауты подключения и чтения
            engine {
                // Milliseconds: 15 s to connect, 30 s of socket inactivity while reading.
                connectTimeout = Constants.CONNECT_TIMEOUT.toInt()
                socketTimeout = Constants.NETWORK_TIMEOUT.toInt()
            }
        }
    }
}
