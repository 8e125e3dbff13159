package com.fennonex.fiji.data.storage

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FijiDatabase_Impl : FijiDatabase() {
  private val _addressDao: Lazy<AddressDao> = lazy {
    AddressDao_Impl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "6853dd3c5103a82305b9e44d7c834659", "fcdb356ee620c87925ba58d6e69d5df3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_selected_address` (`addressId` INTEGER NOT NULL, `region` TEXT, `city` TEXT, `street` TEXT, `district` TEXT, `house` TEXT, `building` TEXT, `entrance` TEXT, `floor` TEXT, `flat` TEXT, `intercom` TEXT, `purposeName` TEXT, `lat` REAL, `lon` REAL, `isEntranceValidated` INTEGER, `isSilentDelivery` INTEGER, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`addressId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6853dd3c5103a82305b9e44d7c834659')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cached_selected_address`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override
          fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCachedSelectedAddress: MutableMap<String, TableInfo.Column> =
            mutableMapOf()
        _columnsCachedSelectedAddress.put("addressId", TableInfo.Column("addressId", "INTEGER",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("region", TableInfo.Column("region", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("city", TableInfo.Column("city", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("street", TableInfo.Column("street", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("district", TableInfo.Column("district", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("house", TableInfo.Column("house", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("building", TableInfo.Column("building", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("entrance", TableInfo.Column("entrance", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("floor", TableInfo.Column("floor", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("flat", TableInfo.Column("flat", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("intercom", TableInfo.Column("intercom", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("purposeName", TableInfo.Column("purposeName", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("lat", TableInfo.Column("lat", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("lon", TableInfo.Column("lon", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("isEntranceValidated", TableInfo.Column("isEntranceValidated", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("isSilentDelivery", TableInfo.Column("isSilentDelivery", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSelectedAddress.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedSelectedAddress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedSelectedAddress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedSelectedAddress: TableInfo = TableInfo("cached_selected_address",
            _columnsCachedSelectedAddress, _foreignKeysCachedSelectedAddress,
            _indicesCachedSelectedAddress)
        val _existingCachedSelectedAddress: TableInfo =
            read(connection, "cached_selected_address")
        if (!_infoCachedSelectedAddress.equals(_existingCachedSelectedAddress)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_selected_address(com.fennonex.fiji.data.models.CachedSelectedAddress).
              | Expected:
              |""".trimMargin() + _infoCachedSelectedAddress + """
              |
              | Found:
              |""".trimMargin() + _existingCachedSelectedAddress)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cached_selected_address")
  }

  public override fun clearAllTables() {
    super.performClear(false, "cached_selected_address")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AddressDao::class, AddressDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun addressDao(): AddressDao = _addressDao.value
}
