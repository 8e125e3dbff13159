/*
 * Implements AddressDao against a RoomDatabase by preparing SQLite statements on connections that
 * performSuspending lends out for each call. Two adapters, built once in the constructor, hold the
 * insert and update SQL and copy each CachedSelectedAddress field into its numbered placeholder.
 * The read and delete methods prepare their own statements on every call. Writes run as not
 * read-only and inside a transaction, while the single read runs read-only with no transaction.
 * Absent text, real and boolean fields are stored as SQL NULL, and booleans are kept as the
 * integers 1 and 0, so no type converters are needed.
 */
package com.fennonex.fiji.data.storage

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.fennonex.fiji.data.models.CachedSelectedAddress

import kotlin.reflect.KClass

/**
 * Holds only the database and two adapters, so one instance can serve every call; each call
 * borrows its own connection.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
public class AddressDao_Impl(
  __db: RoomDatabase,
) : AddressDao {
  /**
   * The source of connections for every method; performSuspending borrows one from it for the
   * length of each block.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by insertAddress. It produces an INSERT OR REPLACE, so an existing row
   * that clashes with the new one on a key or unique column is deleted first and the new row takes
   * its place.
   */
  private val __insertAdapterOfCachedSelectedAddress: EntityInsertAdapter<CachedSelectedAddress>

  /**
   * Built once and reused by updateAddress. It rewrites the row whose addressId equals the
   * entity's and leaves the table unchanged when no such row exists.
   */
  private val __updateAdapterOfCachedSelectedAddress: EntityDeleteOrUpdateAdapter<CachedSelectedAddress>
  init {
    this.__db = __db
    this.__insertAdapterOfCachedSelectedAddress = object : EntityInsertAdapter<CachedSelectedAddress>() {
      // Seventeen placeholders, one per column in the listed order; bind below must fill indexes 1
      // to 17 in the same order, or values land in the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cached_selected_address` (`addressId`,`region`,`city`,`street`,`district`,`house`,`building`,`entrance`,`floor`,`flat`,`intercom`,`purposeName`,`lat`,`lon`,`isEntranceValidated`,`isSilentDelivery`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedSelectedAddress) {
        // Placeholder indexes start at 1. addressId is an Int widened to a Long and bound with no
        // null check, so it always carries a value.
        statement.bindLong(1, entity.addressId.toLong())
        val _tmpRegion: String? = entity.region
        // Every nullable text field follows this pattern: null is bound as SQL NULL, which
        // getCachedAddress turns back into null.
        if (_tmpRegion == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpRegion)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCity)
        }
        val _tmpStreet: String? = entity.street
        if (_tmpStreet == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpStreet)
        }
        val _tmpDistrict: String? = entity.district
        if (_tmpDistrict == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDistrict)
        }
        val _tmpHouse: String? = entity.house
        if (_tmpHouse == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpHouse)
        }
        val _tmpBuilding: String? = entity.building
        if (_tmpBuilding == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBuilding)
        }
        val _tmpEntrance: String? = entity.entrance
        if (_tmpEntrance == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEntrance)
        }
        val _tmpFloor: String? = entity.floor
        if (_tmpFloor == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFloor)
        }
        val _tmpFlat: String? = entity.flat
        if (_tmpFlat == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpFlat)
        }
        val _tmpIntercom: String? = entity.intercom
        if (_tmpIntercom == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpIntercom)
        }
        val _tmpPurposeName: String? = entity.purposeName
        if (_tmpPurposeName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPurposeName)
        }
        // Coordinates are bound as REAL values; a missing latitude or longitude stays NULL instead
        // of becoming 0.0.
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpLat)
        }
        val _tmpLon: Double? = entity.lon
        if (_tmpLon == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpLon)
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL,
        // the mapping that getCachedAddress reverses.
        val _tmpIsEntranceValidated: Int? = entity.isEntranceValidated?.let { if (it) 1 else 0 }
        if (_tmpIsEntranceValidated == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpIsEntranceValidated.toLong())
        }
        val _tmpIsSilentDelivery: Int? = entity.isSilentDelivery?.let { if (it) 1 else 0 }
        if (_tmpIsSilentDelivery == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpIsSilentDelivery.toLong())
        }
        // updatedAt is a non-null Long and is bound unchanged at the last SET position.
        statement.bindLong(17, entity.updatedAt)
      }
    }
    this.__updateAdapterOfCachedSelectedAddress = object : EntityDeleteOrUpdateAdapter<CachedSelectedAddress>() {
      // Uses the same seventeen SET columns as the insert plus an eighteenth placeholder for the
      // WHERE clause. OR ABORT makes a constraint failure undo this statement's changes and raise
      // an error, instead of replacing other rows.
      protected override fun createQuery(): String = "UPDATE OR ABORT `cached_selected_address` SET `addressId` = ?,`region` = ?,`city` = ?,`street` = ?,`district` = ?,`house` = ?,`building` = ?,`entrance` = ?,`floor` = ?,`flat` = ?,`intercom` = ?,`purposeName` = ?,`lat` = ?,`lon` = ?,`isEntranceValidated` = ?,`isSilentDelivery` = ?,`updatedAt` = ? WHERE `addressId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedSelectedAddress) {
        statement.bindLong(1, entity.addressId.toLong())
        val _tmpRegion: String? = entity.region
        if (_tmpRegion == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpRegion)
        }
        val _tmpCity: String? = entity.city
        if (_tmpCity == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCity)
        }
        val _tmpStreet: String? = entity.street
        if (_tmpStreet == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpStreet)
        }
        val _tmpDistrict: String? = entity.district
        if (_tmpDistrict == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDistrict)
        }
        val _tmpHouse: String? = entity.house
        if (_tmpHouse == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpHouse)
        }
        val _tmpBuilding: String? = entity.building
        if (_tmpBuilding == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpBuilding)
        }
        val _tmpEntrance: String? = entity.entrance
        if (_tmpEntrance == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEntrance)
        }
        val _tmpFloor: String? = entity.floor
        if (_tmpFloor == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFloor)
        }
        val _tmpFlat: String? = entity.flat
        if (_tmpFlat == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpFlat)
        }
        val _tmpIntercom: String? = entity.intercom
        if (_tmpIntercom == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpIntercom)
        }
        val _tmpPurposeName: String? = entity.purposeName
        if (_tmpPurposeName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPurposeName)
        }
        val _tmpLat: Double? = entity.lat
        if (_tmpLat == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpLat)
        }
        val _tmpLon: Double? = entity.lon
        if (_tmpLon == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpLon)
        }
        val _tmpIsEntranceValidated: Int? = entity.isEntranceValidated?.let { if (it) 1 else 0 }
        if (_tmpIsEntranceValidated == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpIsEntranceValidated.toLong())
        }
        val _tmpIsSilentDelivery: Int? = entity.isSilentDelivery?.let { if (it) 1 else 0 }
        if (_tmpIsSilentDelivery == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpIsSilentDelivery.toLong())
        }
        statement.bindLong(17, entity.updatedAt)
        // The WHERE value is the entity's own addressId, which is also written at SET position 1,
        // so an update can change every other column of that row but cannot move it to another
        // addressId. Example: an entity with addressId 7 binds 7 at index 1 and at index 18,
        // touching only the row whose addressId is 7.
        statement.bindLong(18, entity.addressId.toLong())
      }
    }
  }

  /**
   * Not read-only, in a transaction: the insert runs on a writable connection inside a
   * transaction, so it applies fully or not at all.
   */
  public override suspend fun insertAddress(address: CachedSelectedAddress): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedSelectedAddress.insert(_connection, address)
  }

  /**
   * handle returns the number of rows changed, which is discarded here, so a caller cannot tell
   * whether a row with that addressId existed.
   */
  public override suspend fun updateAddress(address: CachedSelectedAddress): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCachedSelectedAddress.handle(_connection, address)
  }

  /**
   * The query has no ORDER BY, so with several rows stored the SQL does not fix which row comes
   * back; with none stored the result is null.
   */
  public override suspend fun getCachedAddress(): CachedSelectedAddress? {
    val _sql: String = "SELECT * FROM cached_selected_address LIMIT 1"
    // Read-only with no transaction, because this is a single SELECT that changes nothing.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the statement on every path, including when a column lookup below
      // throws.
      try {
        // Column indexes are looked up by name before stepping, so a table missing any of these
        // columns throws here even when it holds no rows.
        val _columnIndexOfAddressId: Int = getColumnIndexOrThrow(_stmt, "addressId")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_stmt, "street")
        val _columnIndexOfDistrict: Int = getColumnIndexOrThrow(_stmt, "district")
        val _columnIndexOfHouse: Int = getColumnIndexOrThrow(_stmt, "house")
        val _columnIndexOfBuilding: Int = getColumnIndexOrThrow(_stmt, "building")
        val _columnIndexOfEntrance: Int = getColumnIndexOrThrow(_stmt, "entrance")
        val _columnIndexOfFloor: Int = getColumnIndexOrThrow(_stmt, "floor")
        val _columnIndexOfFlat: Int = getColumnIndexOrThrow(_stmt, "flat")
        val _columnIndexOfIntercom: Int = getColumnIndexOrThrow(_stmt, "intercom")
        val _columnIndexOfPurposeName: Int = getColumnIndexOrThrow(_stmt, "purposeName")
        val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
        val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
        val _columnIndexOfIsEntranceValidated: Int = getColumnIndexOrThrow(_stmt, "isEntranceValidated")
        val _columnIndexOfIsSilentDelivery: Int = getColumnIndexOrThrow(_stmt, "isSilentDelivery")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedSelectedAddress?
        if (_stmt.step()) {
          val _tmpAddressId: Int
          // Read as a 64-bit integer and narrowed back to Int, mirroring how the insert widened
          // it.
          _tmpAddressId = _stmt.getLong(_columnIndexOfAddressId).toInt()
          val _tmpRegion: String?
          if (_stmt.isNull(_columnIndexOfRegion)) {
            _tmpRegion = null
          } else {
            _tmpRegion = _stmt.getText(_columnIndexOfRegion)
          }
          val _tmpCity: String?
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null
          } else {
            _tmpCity = _stmt.getText(_columnIndexOfCity)
          }
          val _tmpStreet: String?
          if (_stmt.isNull(_columnIndexOfStreet)) {
            _tmpStreet = null
          } else {
            _tmpStreet = _stmt.getText(_columnIndexOfStreet)
          }
          val _tmpDistrict: String?
          if (_stmt.isNull(_columnIndexOfDistrict)) {
            _tmpDistrict = null
          } else {
            _tmpDistrict = _stmt.getText(_columnIndexOfDistrict)
          }
          val _tmpHouse: String?
          if (_stmt.isNull(_columnIndexOfHouse)) {
            _tmpHouse = null
          } else {
            _tmpHouse = _stmt.getText(_columnIndexOfHouse)
          }
          val _tmpBuilding: String?
          if (_stmt.isNull(_columnIndexOfBuilding)) {
            _tmpBuilding = null
          } else {
            _tmpBuilding = _stmt.getText(_columnIndexOfBuilding)
          }
          val _tmpEntrance: String?
          if (_stmt.isNull(_columnIndexOfEntrance)) {
            _tmpEntrance = null
          } else {
            _tmpEntrance = _stmt.getText(_columnIndexOfEntrance)
          }
          val _tmpFloor: String?
          if (_stmt.isNull(_columnIndexOfFloor)) {
            _tmpFloor = null
          } else {
            _tmpFloor = _stmt.getText(_columnIndexOfFloor)
          }
          val _tmpFlat: String?
          if (_stmt.isNull(_columnIndexOfFlat)) {
            _tmpFlat = null
          } else {
            _tmpFlat = _stmt.getText(_columnIndexOfFlat)
          }
          val _tmpIntercom: String?
          if (_stmt.isNull(_columnIndexOfIntercom)) {
            _tmpIntercom = null
          } else {
            _tmpIntercom = _stmt.getText(_columnIndexOfIntercom)
          }
          val _tmpPurposeName: String?
          if (_stmt.isNull(_columnIndexOfPurposeName)) {
            _tmpPurposeName = null
          } else {
            _tmpPurposeName = _stmt.getText(_columnIndexOfPurposeName)
          }
          val _tmpLat: Double?
          if (_stmt.isNull(_columnIndexOfLat)) {
            _tmpLat = null
          } else {
            _tmpLat = _stmt.getDouble(_columnIndexOfLat)
          }
          val _tmpLon: Double?
          if (_stmt.isNull(_columnIndexOfLon)) {
            _tmpLon = null
          } else {
            _tmpLon = _stmt.getDouble(_columnIndexOfLon)
          }
          val _tmpIsEntranceValidated: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsEntranceValidated)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsEntranceValidated).toInt()
          }
          // Any nonzero integer maps to true, zero to false and NULL to null; for example, a
          // stored 1 gives true and a stored 0 gives false.
          _tmpIsEntranceValidated = _tmp?.let { it != 0 }
          val _tmpIsSilentDelivery: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsSilentDelivery)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsSilentDelivery).toInt()
          }
          _tmpIsSilentDelivery = _tmp_1?.let { it != 0 }
          val _tmpUpdatedAt: Long
          // updatedAt is read without an isNull check, matching its non-null type in the entity.
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedSelectedAddress(
            addressId = _tmpAddressId,
            region = _tmpRegion,
            city = _tmpCity,
            street = _tmpStreet,
            district = _tmpDistrict,
            house = _tmpHouse,
            building = _tmpBuilding,
            entrance = _tmpEntrance,
            floor = _tmpFloor,
            flat = _tmpFlat,
            intercom = _tmpIntercom,
            purposeName = _tmpPurposeName,
            lat = _tmpLat,
            lon = _tmpLon,
            isEntranceValidated = _tmpIsEntranceValidated,
            isSilentDelivery = _tmpIsSilentDelivery,
            updatedAt = _tmpUpdatedAt,
          )
        } else {
          // With no row, the method reports absence as null rather than throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row, not one address, because the statement has no WHERE clause; on an empty
   * table it changes nothing and does not fail.
   */
  public override suspend fun deleteAddress() {
    val _sql: String = "DELETE FROM cached_selected_address"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no result rows, so a single step runs it to completion, and the returned
        // flag is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same statement as deleteAddress in its own write transaction, so the two calls have
   * the same effect.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM cached_selected_address"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field is bound and read with built-in SQLite types, with
     * booleans handled through the 1/0 mapping above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
