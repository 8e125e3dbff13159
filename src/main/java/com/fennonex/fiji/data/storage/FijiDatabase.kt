/*
 * Room database at schema version 6 holding only the CachedSelectedAddress entity and exposing its
 * AddressDao.
 */
package com.fennonex.fiji.data.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import com.fennonex.fiji.data.models.CachedSelectedAddress

@Database(entities = [CachedSelectedAddress::class], version = 6, exportSchema = false)
abstract class FijiDatabase : RoomDatabase() {
    abstract fun addressDao(): AddressDao
}
