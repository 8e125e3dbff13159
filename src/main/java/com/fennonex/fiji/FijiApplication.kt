/*
 * onCreate starts Koin before any component asks it for dependencies. Coil calls newImageLoader
 * when the singleton loader is first needed, and that loader is built with crossfade, a memory
 * cache and a disk cache.
 */
package com.fennonex.fiji

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.network.ktor3.KtorNetworkFetcherFactory
import coil3.request.crossfade
import com.fennonex.fiji.di.appModule
import com.fennonex.fiji.di.networkModule
import com.fennonex.fiji.di.storageModule
import okio.Path.Companion.toOkioPath
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

/**
 * Custom Application class for the Fiji Club app.
 *
 * Initializes Koin dependency injection and provides
 * the app-wide Coil image loader.
 */
class FijiApplication : Application(), SingletonImageLoader.Factory {

    override fun onCreate() {
        super.onCreate()
        // startKoin may run only once per process. The Application context passed here lets the
        // modules resolve Android dependencies, and only error-level Koin logs are printed.
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@FijiApplication)
            modules(
                networkModule,
                storageModule,
                appModule
            )
        }
    }

    override fun newImageLoader(context: Context): ImageLoader {
        // Load Uri images through the Ktor-based network fetcher.
        return ImageLoader.Builder(context)
            .components {
                add(KtorNetworkFetcherFactory(), Uri::class)
            }
            .crossfade(true)
            .memoryCache {
                // Up to 25% of the app's available memory, as computed by Coil, holds decoded
                // images.
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.25)
                    .build()
            }
            .diskCache {
                // Disk entries live under image_cache in the app's cache directory and are capped
                // at 2% of that volume's space.
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache").toOkioPath())
                    .maxSizePercent(0.02)
                    .build()
            }
            .build()
    }
}
