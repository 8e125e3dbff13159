/*
 * Declares the suspend Room operations on the cached_selected_address table: insert with replace,
 * update, read a single row, and clear the table.
 */
package com.fennonex.fiji.data.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fennonex.fiji.data.models.CachedSelectedAddress

@Dao
interface AddressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAddress(address: CachedSelectedAddress)

    @Update
    suspend fun updateAddress(address: CachedSelectedAddress)

    @Query("SELECT * FROM cached_selected_address LIMIT 1")
    suspend fun getCachedAddress(): CachedSelectedAddress?

    @Query("DELETE FROM cached_selected_address")
    suspend fun deleteAddress()

    /**
     * Runs the same statement as deleteAddress, so both calls remove every row.
     */
    @Query("DELETE FROM cached_selected_address")
    suspend fun deleteAll()
}
