/*
 * Sets up the Room database for two tables: Instruments, and readings whose rows point at an
 * instrument and are deleted with it. Room calls createOpenHelper to build the SQLite helper. Its
 * RoomOpenHelper delegate creates the tables on a fresh file, checks the live schema against the
 * expected one after migrations, and turns on foreign keys each time a connection opens.
 * createInvalidationTracker lists the two tables so observers learn of writes. clearAllTables
 * empties both tables in one transaction, and the two DAO getters each build one DAO on first use
 * and return it after that.
 */
package com.dorriren.BluPoint.Database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO, null until instrumentsDao() first runs; volatile so a thread that reads it
  // non-null also sees the fully built object.
  private volatile InstrumentsDao _instrumentsDao;

  // Cached DAO for readingsDao(), published the same way as _instrumentsDao.
  private volatile ReadingsDao _readingsDao;

  // Wraps the schema callbacks below in a RoomOpenHelper and hands it, with the context and file
  // name from the configuration, to the configured helper factory.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 12 is the schema version the delegate reports; a file stored at a lower version goes
    // through Room's migration path before onValidateSchema runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column but id and instrument_name is nullable except the sixteen reading_N_unit
        // integers, which are NOT NULL, so an insert must supply all sixteen. id is AUTOINCREMENT,
        // so SQLite never reuses the id of a deleted instrument.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Instruments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `instrument_name` TEXT NOT NULL, `instrument_alt_name` TEXT, `instrument_type` TEXT, `instrument_project` TEXT, `instrument_location` TEXT, `instrument_level` TEXT, `instrument_borehole` TEXT, `instrument_stiffness` TEXT, `instrument_capacity` TEXT, `instrument_bulbed` INTEGER, `instrument_zero_time` INTEGER, `instrument_install_date` INTEGER, `instrument_installer` TEXT, `instrument_purpose` TEXT, `instrument_notes` TEXT, `instrument_head_at` TEXT, `reference_anchor` TEXT, `instrument_coord_x` TEXT, `instrument_coord_y` TEXT, `instrument_coord_z` TEXT, `instrument_azimuth` TEXT, `instrument_dip` TEXT, `instrument_anchor_0` TEXT, `instrument_anchor_1` TEXT, `instrument_anchor_2` TEXT, `instrument_anchor_3` TEXT, `instrument_anchor_4` TEXT, `instrument_anchor_5` TEXT, `instrument_anchor_6` TEXT, `instrument_anchor_7` TEXT, `instrument_anchor_8` TEXT, `instrument_anchor_9` TEXT, `instrument_anchor_10` TEXT, `instrument_anchor_11` TEXT, `instrument_anchor_12` TEXT, `instrument_anchor_13` TEXT, `instrument_anchor_14` TEXT, `instrument_anchor_15` TEXT, `instrument_dirty` INTEGER, `reading_0_unit` INTEGER NOT NULL, `reading_1_unit` INTEGER NOT NULL, `reading_2_unit` INTEGER NOT NULL, `reading_3_unit` INTEGER NOT NULL, `reading_4_unit` INTEGER NOT NULL, `reading_5_unit` INTEGER NOT NULL, `reading_6_unit` INTEGER NOT NULL, `reading_7_unit` INTEGER NOT NULL, `reading_8_unit` INTEGER NOT NULL, `reading_9_unit` INTEGER NOT NULL, `reading_10_unit` INTEGER NOT NULL, `reading_11_unit` INTEGER NOT NULL, `reading_12_unit` INTEGER NOT NULL, `reading_13_unit` INTEGER NOT NULL, `reading_14_unit` INTEGER NOT NULL, `reading_15_unit` INTEGER NOT NULL)");
        // instrument_id references Instruments.id with ON DELETE CASCADE, so deleting an
        // instrument also deletes its readings, but only while foreign keys are enabled on the
        // connection (see onOpen).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `readings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `instrument_id` INTEGER NOT NULL, `reading_0` TEXT, `reading_1` TEXT, `reading_2` TEXT, `reading_3` TEXT, `reading_4` TEXT, `reading_5` TEXT, `reading_6` TEXT, `reading_7` TEXT, `reading_8` TEXT, `reading_9` TEXT, `reading_10` TEXT, `reading_11` TEXT, `reading_12` TEXT, `reading_13` TEXT, `reading_14` TEXT, `reading_15` TEXT, `time` INTEGER NOT NULL, `dirty_reading` INTEGER, `gdp_dirty` INTEGER, `logger_id` TEXT, FOREIGN KEY(`instrument_id`) REFERENCES `Instruments`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The unique index allows at most one reading per instrument per time value; inserting a
        // second row with the same (instrument_id, time) pair breaks the constraint.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_readings_instrument_id_time` ON `readings` (`instrument_id`, `time`)");
        // Room keeps its bookkeeping table here, apart from the app's tables; dropAllTables leaves
        // it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the identity hash passed to RoomOpenHelper below, or Room
        // treats the file as holding a different schema when it next opens it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46c7fb7f52d9aa20d6d416590749fb3c')");
      }

      // Used on a destructive migration: drops both app tables and then tells each registered
      // callback, after which Room builds the schema again through createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Instruments`");
        _db.execSQL("DROP TABLE IF EXISTS `readings`");
        // mCallbacks may be null when no callbacks were added to the database builder, hence the
        // check before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file only, letting registered callbacks seed
      // data once.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, new or existing file, before any DAO query reaches this connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up Room's change tracking on this connection, so observers of Instruments or
        // readings hear about later writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears full-text-search sync triggers before migrations run so they can't clash with
      // schema changes.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do after a migration; the schema check happens in onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected layout of each table, reads the real one from the file with
      // TableInfo.read, and stops at the first table that differs. The failure carries both
      // layouts so the message shows which columns, keys or indices diverged.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized for the 56 Instruments columns: id and name, 21 descriptive fields, 16 anchors,
        // the dirty flag and 16 units.
        final HashMap<String, TableInfo.Column> _columnsInstruments = new HashMap<String, TableInfo.Column>(56);
        // Column arguments are name, type affinity, not-null, primary-key position (1 for the
        // single key column, 0 otherwise), default value, and where the definition came from.
        _columnsInstruments.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_name", new TableInfo.Column("instrument_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_alt_name", new TableInfo.Column("instrument_alt_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_type", new TableInfo.Column("instrument_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_project", new TableInfo.Column("instrument_project", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_location", new TableInfo.Column("instrument_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_level", new TableInfo.Column("instrument_level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_borehole", new TableInfo.Column("instrument_borehole", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_stiffness", new TableInfo.Column("instrument_stiffness", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_capacity", new TableInfo.Column("instrument_capacity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_bulbed", new TableInfo.Column("instrument_bulbed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_zero_time", new TableInfo.Column("instrument_zero_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_install_date", new TableInfo.Column("instrument_install_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_installer", new TableInfo.Column("instrument_installer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_purpose", new TableInfo.Column("instrument_purpose", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_notes", new TableInfo.Column("instrument_notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_head_at", new TableInfo.Column("instrument_head_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reference_anchor", new TableInfo.Column("reference_anchor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_coord_x", new TableInfo.Column("instrument_coord_x", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_coord_y", new TableInfo.Column("instrument_coord_y", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_coord_z", new TableInfo.Column("instrument_coord_z", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_azimuth", new TableInfo.Column("instrument_azimuth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_dip", new TableInfo.Column("instrument_dip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_0", new TableInfo.Column("instrument_anchor_0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_1", new TableInfo.Column("instrument_anchor_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_2", new TableInfo.Column("instrument_anchor_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_3", new TableInfo.Column("instrument_anchor_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_4", new TableInfo.Column("instrument_anchor_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_5", new TableInfo.Column("instrument_anchor_5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_6", new TableInfo.Column("instrument_anchor_6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_7", new TableInfo.Column("instrument_anchor_7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_8", new TableInfo.Column("instrument_anchor_8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_9", new TableInfo.Column("instrument_anchor_9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_10", new TableInfo.Column("instrument_anchor_10", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_11", new TableInfo.Column("instrument_anchor_11", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_12", new TableInfo.Column("instrument_anchor_12", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_13", new TableInfo.Column("instrument_anchor_13", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_14", new TableInfo.Column("instrument_anchor_14", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_anchor_15", new TableInfo.Column("instrument_anchor_15", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("instrument_dirty", new TableInfo.Column("instrument_dirty", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The not-null flag here must match the NOT NULL in createAllTables; if only one side
        // changed, every open would fail validation.
        _columnsInstruments.put("reading_0_unit", new TableInfo.Column("reading_0_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_1_unit", new TableInfo.Column("reading_1_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_2_unit", new TableInfo.Column("reading_2_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_3_unit", new TableInfo.Column("reading_3_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_4_unit", new TableInfo.Column("reading_4_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_5_unit", new TableInfo.Column("reading_5_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_6_unit", new TableInfo.Column("reading_6_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_7_unit", new TableInfo.Column("reading_7_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_8_unit", new TableInfo.Column("reading_8_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_9_unit", new TableInfo.Column("reading_9_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_10_unit", new TableInfo.Column("reading_10_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_11_unit", new TableInfo.Column("reading_11_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_12_unit", new TableInfo.Column("reading_12_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_13_unit", new TableInfo.Column("reading_13_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_14_unit", new TableInfo.Column("reading_14_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstruments.put("reading_15_unit", new TableInfo.Column("reading_15_unit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Instruments has no foreign keys or indices, so the expected sets are empty and any extra
        // key or index in the file counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstruments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstruments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstruments = new TableInfo("Instruments", _columnsInstruments, _foreignKeysInstruments, _indicesInstruments);
        // Reads the column, key and index layout straight from the open database, so a table
        // missing from the file also fails the check.
        final TableInfo _existingInstruments = TableInfo.read(_db, "Instruments");
        // TableInfo.equals compares name, columns, foreign keys and indices. For example, a file
        // whose instrument_name allows nulls differs on that one column and lands here.
        if (! _infoInstruments.equals(_existingInstruments)) {
          return new RoomOpenHelper.ValidationResult(false, "Instruments(com.dorriren.BluPoint.Database.Instruments).\n"
                  + " Expected:\n" + _infoInstruments + "\n"
                  + " Found:\n" + _existingInstruments);
        }
        // Sized for the 22 readings columns: id, instrument_id, 16 readings, time, the two dirty
        // flags and logger_id.
        final HashMap<String, TableInfo.Column> _columnsReadings = new HashMap<String, TableInfo.Column>(22);
        _columnsReadings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // instrument_id is NOT NULL, so every reading must belong to an instrument row.
        _columnsReadings.put("instrument_id", new TableInfo.Column("instrument_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_0", new TableInfo.Column("reading_0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_1", new TableInfo.Column("reading_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_2", new TableInfo.Column("reading_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_3", new TableInfo.Column("reading_3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_4", new TableInfo.Column("reading_4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_5", new TableInfo.Column("reading_5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_6", new TableInfo.Column("reading_6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_7", new TableInfo.Column("reading_7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_8", new TableInfo.Column("reading_8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_9", new TableInfo.Column("reading_9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_10", new TableInfo.Column("reading_10", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_11", new TableInfo.Column("reading_11", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_12", new TableInfo.Column("reading_12", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_13", new TableInfo.Column("reading_13", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_14", new TableInfo.Column("reading_14", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("reading_15", new TableInfo.Column("reading_15", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("dirty_reading", new TableInfo.Column("dirty_reading", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("gdp_dirty", new TableInfo.Column("gdp_dirty", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadings.put("logger_id", new TableInfo.Column("logger_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadings = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments run referenced table, on-delete action, on-update action, then child and
        // parent columns, matching the FOREIGN KEY clause in createAllTables.
        _foreignKeysReadings.add(new TableInfo.ForeignKey("Instruments", "CASCADE", "NO ACTION", Arrays.asList("instrument_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesReadings = new HashSet<TableInfo.Index>(1);
        // true marks the index as unique; dropping that flag on one side alone would make
        // validation fail.
        _indicesReadings.add(new TableInfo.Index("index_readings_instrument_id_time", true, Arrays.asList("instrument_id", "time")));
        final TableInfo _infoReadings = new TableInfo("readings", _columnsReadings, _foreignKeysReadings, _indicesReadings);
        final TableInfo _existingReadings = TableInfo.read(_db, "readings");
        if (! _infoReadings.equals(_existingReadings)) {
          return new RoomOpenHelper.ValidationResult(false, "readings(com.dorriren.BluPoint.Database.Readings).\n"
                  + " Expected:\n" + _infoReadings + "\n"
                  + " Found:\n" + _existingReadings);
        }
        // Both tables matched, so Room goes on to open the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46c7fb7f52d9aa20d6d416590749fb3c", "2bfa5db9b1fe3006fae2a6592d4cb728");
    // configuration.context and configuration.name come from the database builder, and the
    // callback routes the helper's create, upgrade and open events through the RoomOpenHelper
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory picks the SQLite helper implementation, so the returned helper is whatever that
    // factory builds around the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables that writes are tracked on; no shadow-table or view mappings exist, so both
  // maps stay empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers register against these table names, so a new table has to be named here as well to
    // be tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Instruments","readings");
  }

  // Deletes every row from both tables but keeps the schema. Since it blocks on disk work, it
  // refuses to run on the main thread.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // Set outside the transaction, since SQLite ignores a change to foreign_keys while a
        // transaction is open.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Constraint checks wait until commit, so deletion order within the transaction can't fail
        // on a key that is broken only for a moment.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, this delete already cascades to readings; the next statement clears
      // any readings it missed, such as those left when enforcement was switched off.
      _db.execSQL("DELETE FROM `Instruments`");
      _db.execSQL("DELETE FROM `readings`");
      super.setTransactionSuccessful();
    } finally {
      // Commits if setTransactionSuccessful ran, and rolls back otherwise, so a failed delete
      // leaves both tables as they were.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead-log checkpoint so the deleted pages are moved into the main file
      // before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; this skips it when the caller had already opened
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Builds the instruments DAO once per database object and hands the same instance to every later
  // caller.
  @Override
  public InstrumentsDao instrumentsDao() {
    // Fast path without a lock once the field is set, thanks to the volatile read.
    if (_instrumentsDao != null) {
      return _instrumentsDao;
    } else {
      // Checked again under the lock, because two threads can both see null above; only the first
      // one to get the lock creates the DAO.
      synchronized(this) {
        if(_instrumentsDao == null) {
          _instrumentsDao = new InstrumentsDao_Impl(this);
        }
        return _instrumentsDao;
      }
    }
  }

  // Same lazy, locked creation as instrumentsDao(), for the readings DAO.
  @Override
  public ReadingsDao readingsDao() {
    if (_readingsDao != null) {
      return _readingsDao;
    } else {
      synchronized(this) {
        if(_readingsDao == null) {
          _readingsDao = new ReadingsDao_Impl(this);
        }
        return _readingsDao;
      }
    }
  }
}
