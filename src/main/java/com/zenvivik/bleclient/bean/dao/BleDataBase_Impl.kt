/*
 * Backs a Room database that holds one table, BleDevices, with an integer primary key id and
 * nullable address and name text columns. createOpenHelper wraps a RoomOpenHelper delegate in the
 * SQLite open helper built from the supplied configuration. That delegate creates, drops,
 * validates and opens the schema, and passes each lifecycle event on to any registered callbacks.
 * The invalidation tracker watches BleDevices, clearAllTables empties it, and bleDeviceDao hands
 * out one lazily built BleDeviceDaoImpl bound to this database.
 */
package com.zenvivik.bleclient.bean.dao

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.BleDeviceDao
import dao.BleDeviceDaoImpl

@Suppress("NAME_SHADOWING")
public class BleDataBase_Impl : BleDataBase() {
  /**
   * Built on first access and then reused, so every bleDeviceDao call on this database object
   * returns the same instance.
   */
  private val _bleDeviceDao: Lazy<BleDeviceDao> = lazy {
    BleDeviceDaoImpl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The delegate is given schema version 1, and the first hash string after it is the same value
    // that createAllTables writes into room_master_table, so the two can be matched when the
    // database is opened.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `BleDevices` (`id` INTEGER NOT NULL, `address` TEXT, `name` TEXT, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // A fixed id with INSERT OR REPLACE keeps exactly one identity row, even if creation runs
        // again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '08e8491dd076b0cbcc4fe749d110b8e5')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `BleDevices`")
        // Listeners are told of the destructive drop only after the table is gone, and a null list
        // means nothing is notified.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The database reference is stored and the invalidation tracker is initialised before any
        // user callback runs.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Compares the schema expected by the entity with the one found in the database
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Describes the expected table. id is INTEGER, not null and primary key position 1, while
        // address and name are nullable TEXT with position 0, so neither is part of the key.
        val _columnsBleDevices: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(3)
        _columnsBleDevices.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBleDevices.put("address", TableInfo.Column("address", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBleDevices.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The expected table has no foreign keys and no indices, so an index found on the real
        // table also counts as a mismatch.
        val _foreignKeysBleDevices: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesBleDevices: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoBleDevices: TableInfo = TableInfo("BleDevices", _columnsBleDevices,
            _foreignKeysBleDevices, _indicesBleDevices)
        // Reads the table as it exists on disk, and any difference fails validation with a message
        // showing the expected and found layouts.
        val _existingBleDevices: TableInfo = TableInfo.read(db, "BleDevices")
        if (!_infoBleDevices.equals(_existingBleDevices)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |BleDevices(com.zenvivik.bleclient.bean.dao.BleDeviceDaoEntity).
              | Expected:
              |""".trimMargin() + _infoBleDevices + """
              |
              | Found:
              |""".trimMargin() + _existingBleDevices)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "08e8491dd076b0cbcc4fe749d110b8e5", "606c17c5fcf567a24e59a1e5bd3e3ab7")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * Has no view or shadow-table mappings, and only BleDevices is tracked, so writes to it reach
   * observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0),
      "BleDevices")

  public override fun clearAllTables() {
    // Rejects calls from the main thread before any write is attempted.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `BleDevices`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Runs after the transaction ends, even if the delete failed: a full WAL checkpoint is
      // taken, and VACUUM runs only outside a transaction because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No automatic migrations are declared, so the list is always empty.
    val _autoMigrations: List<Migration> = arrayOf<Migration>().asList()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
        List<Class<*>>>()
    // BleDeviceDao is recorded as needing no type converters, shown by an empty list.
    _typeConvertersMap.put(BleDeviceDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun bleDeviceDao(): BleDeviceDao = _bleDeviceDao.value
}
