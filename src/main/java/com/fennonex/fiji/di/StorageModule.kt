package com.fennonex.fiji.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.room.Room
import com.fennonex.fiji.data.storage.AddressDao
import com.fennonex.fiji.data.storage.FijiDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// DataStore<Preferences>, привязанный к контексту приложения
private val Context.dataStore by preferencesDataStore(name = "fiji_preferences")

/**
 * Модуль для DataStore и Room Database.
 * Включает singleton-экземпляры:
 * - DataStore<Preferences>
 * - FijiDatabase (Room)
 * - AddressDao
 */
val storageModule = module {

    // DataStore для хранения настроек
    single<DataStore<Preferences>> {
        // The top-level delegate keeps one DataStore per file name; two active instances for the
        // same file would fail at runtime.
        androidContext().dataStore
    }

    // Room Database для локального хранения
    single {
        // Kept as one instance so every DAO shares one connection pool and change tracking.
        Room.databaseBuilder(
            androidContext(),
            FijiDatabase::class.java,
            "fiji_database"
        ).build()
    }

    // DAO для работы с адресами
    single<AddressDao> { get<FijiDatabase>().addressDao() }
}
