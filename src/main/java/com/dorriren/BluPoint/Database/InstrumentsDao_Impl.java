/*
 * Stores, changes and reads rows of the Instruments table through Room, mapping each row to and
 * from an Instruments object. The constructor prepares one reusable statement object for each
 * write: insert, delete by id, update, delete all, delete by name and mark all dirty. Every write
 * method wraps its statement in a transaction that commits only when the statement finishes
 * without throwing. The four read methods share one row-to-object mapping; two return every
 * matching row ordered by id and two return only the first match. The insert and update bindings
 * use the same column order, so a change to one list must be made in the other and in the readers.
 */
package com.dorriren.BluPoint.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database handle and six reusable statements, all set up once in the constructor and
 * shared by every call on this instance. Each public method blocks the calling thread until its
 * SQL has run and the cursor or statement has been handed back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstrumentsDao_Impl implements InstrumentsDao {
  // Database every statement below is bound to; it also supplies the transaction calls that each
  // write method opens and closes around its SQL.
  private final RoomDatabase __db;

  // Writes one Instruments object as a new row; its SQL skips rows that conflict with an existing
  // key instead of throwing.
  private final EntityInsertionAdapter<Instruments> __insertionAdapterOfInstruments;

  // Removes a row chosen by the entity's id alone; no other field of the passed object affects
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<Instruments> __deletionAdapterOfInstruments;

  // Rewrites all 56 columns of the row whose id equals the entity's id, leaving the row unchanged
  // on a constraint conflict.
  private final EntityDeletionOrUpdateAdapter<Instruments> __updateAdapterOfInstruments;

  // Reusable statement that empties the whole table in one call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement that deletes rows by one instrument_name value bound at call time.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable statement that sets the dirty flag to 1 on every row at once.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllDirty;

  // Builds each adapter and statement against the passed database; each one holds its SQL text and
  // gives out a compiled statement through acquire and release, so no query runs here.
  public InstrumentsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter whose bind step fills the 56 placeholders in exactly the column order
    // listed in its SQL.
    this.__insertionAdapterOfInstruments = new EntityInsertionAdapter<Instruments>(__db) {
      @Override
      public String createQuery() {
        // The first value goes through nullif, so an id of 0 is written as NULL rather than 0, and
        // OR IGNORE makes SQLite skip a row that breaks a uniqueness or key constraint without
        // raising an error.
        return "INSERT OR IGNORE INTO `Instruments` (`id`,`instrument_name`,`instrument_alt_name`,`instrument_type`,`instrument_project`,`instrument_location`,`instrument_level`,`instrument_borehole`,`instrument_stiffness`,`instrument_capacity`,`instrument_bulbed`,`instrument_zero_time`,`instrument_install_date`,`instrument_installer`,`instrument_purpose`,`instrument_notes`,`instrument_head_at`,`reference_anchor`,`instrument_coord_x`,`instrument_coord_y`,`instrument_coord_z`,`instrument_azimuth`,`instrument_dip`,`instrument_anchor_0`,`instrument_anchor_1`,`instrument_anchor_2`,`instrument_anchor_3`,`instrument_anchor_4`,`instrument_anchor_5`,`instrument_anchor_6`,`instrument_anchor_7`,`instrument_anchor_8`,`instrument_anchor_9`,`instrument_anchor_10`,`instrument_anchor_11`,`instrument_anchor_12`,`instrument_anchor_13`,`instrument_anchor_14`,`instrument_anchor_15`,`instrument_dirty`,`reading_0_unit`,`reading_1_unit`,`reading_2_unit`,`reading_3_unit`,`reading_4_unit`,`reading_5_unit`,`reading_6_unit`,`reading_7_unit`,`reading_8_unit`,`reading_9_unit`,`reading_10_unit`,`reading_11_unit`,`reading_12_unit`,`reading_13_unit`,`reading_14_unit`,`reading_15_unit`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Instruments value) {
        // The id is bound as a plain number with no null check; the SQL turns the value 0 into
        // NULL.
        stmt.bindLong(1, value.getId());
        // The value from getInstrumentID goes to the instrument_name column at position 2, and
        // getInstrumentName goes to instrument_alt_name at position 3; the readers below use the
        // same pairing in reverse.
        if (value.getInstrumentID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInstrumentID());
        }
        if (value.getInstrumentName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInstrumentName());
        }
        // Every String field from here to position 39 follows one rule: a null field is stored as
        // SQL NULL, anything else as text.
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getProject() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProject());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocation());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLevel());
        }
        if (value.getBorehole() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBorehole());
        }
        if (value.getStiffness() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStiffness());
        }
        if (value.getCapacity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCapacity());
        }
        // The Boolean is stored as a three-state integer: true becomes 1, false becomes 0 and null
        // stays NULL, so an unset flag is kept apart from false.
        final Integer _tmp;
        if (value.getBulbed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getBulbed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // Both timestamps are nullable Long values; null is stored as NULL and any other value as
        // a 64-bit integer, so 0 stays a real value here.
        if (value.getZeroTimeStamp() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getZeroTimeStamp());
        }
        if (value.getInstallDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getInstallDate());
        }
        if (value.getInstalledBy() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getInstalledBy());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPurpose());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNotes());
        }
        if (value.getHeadAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHeadAt());
        }
        if (value.getReferenceAnchor() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReferenceAnchor());
        }
        // The three coordinate getters map in order E, N and D to the columns coord_x, coord_y and
        // coord_z.
        if (value.getCoordE() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCoordE());
        }
        if (value.getCoordN() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCoordN());
        }
        if (value.getCoordD() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCoordD());
        }
        if (value.getAzimuth() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAzimuth());
        }
        if (value.getDip() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDip());
        }
        // Anchor fields 0 to 15 fill positions 24 to 39, so anchor N sits at position 24 + N; for
        // example anchor 5 goes to position 29 and anchor 15 to 39.
        if (value.getAnchor0() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAnchor0());
        }
        if (value.getAnchor1() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAnchor1());
        }
        if (value.getAnchor2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getAnchor2());
        }
        if (value.getAnchor3() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAnchor3());
        }
        if (value.getAnchor4() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAnchor4());
        }
        if (value.getAnchor5() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getAnchor5());
        }
        if (value.getAnchor6() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAnchor6());
        }
        if (value.getAnchor7() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAnchor7());
        }
        if (value.getAnchor8() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAnchor8());
        }
        if (value.getAnchor9() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAnchor9());
        }
        if (value.getAnchor10() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getAnchor10());
        }
        if (value.getAnchor11() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getAnchor11());
        }
        if (value.getAnchor12() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getAnchor12());
        }
        if (value.getAnchor13() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getAnchor13());
        }
        if (value.getAnchor14() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getAnchor14());
        }
        if (value.getAnchor15() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getAnchor15());
        }
        // The dirty flag uses the same 1, 0 or NULL encoding as bulbed; markAllDirty and
        // getAllDirty rely on the value 1 here.
        final Integer _tmp_1;
        if (value.getDirtyInstrument() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getDirtyInstrument() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, _tmp_1);
        }
        // The sixteen reading units are bound with no null check, so each getter must return a
        // number; unit N goes to position 41 + N, so unit 0 is 41 and unit 15 is 56, the last
        // placeholder.
        stmt.bindLong(41, value.getReading0Unit());
        stmt.bindLong(42, value.getReading1Unit());
        stmt.bindLong(43, value.getReading2Unit());
        stmt.bindLong(44, value.getReading3Unit());
        stmt.bindLong(45, value.getReading4Unit());
        stmt.bindLong(46, value.getReading5Unit());
        stmt.bindLong(47, value.getReading6Unit());
        stmt.bindLong(48, value.getReading7Unit());
        stmt.bindLong(49, value.getReading8Unit());
        stmt.bindLong(50, value.getReading9Unit());
        stmt.bindLong(51, value.getReading10Unit());
        stmt.bindLong(52, value.getReading11Unit());
        stmt.bindLong(53, value.getReading12Unit());
        stmt.bindLong(54, value.getReading13Unit());
        stmt.bindLong(55, value.getReading14Unit());
        stmt.bindLong(56, value.getReading15Unit());
      }
    };
    // Deletion adapter whose handle call returns how many rows its DELETE removed.
    this.__deletionAdapterOfInstruments = new EntityDeletionOrUpdateAdapter<Instruments>(__db) {
      @Override
      public String createQuery() {
        // Only the id picks the row, so two objects with different names but the same id delete
        // the same row.
        return "DELETE FROM `Instruments` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Instruments value) {
        // Only position 1 is bound, matching the single placeholder of the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter; its SQL has 57 placeholders: 56 for the new column values and one for the id
    // that chooses the row.
    this.__updateAdapterOfInstruments = new EntityDeletionOrUpdateAdapter<Instruments>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means an update that would break a constraint leaves the row as it was and
        // raises no error, so the caller cannot tell that case from a successful write.
        return "UPDATE OR IGNORE `Instruments` SET `id` = ?,`instrument_name` = ?,`instrument_alt_name` = ?,`instrument_type` = ?,`instrument_project` = ?,`instrument_location` = ?,`instrument_level` = ?,`instrument_borehole` = ?,`instrument_stiffness` = ?,`instrument_capacity` = ?,`instrument_bulbed` = ?,`instrument_zero_time` = ?,`instrument_install_date` = ?,`instrument_installer` = ?,`instrument_purpose` = ?,`instrument_notes` = ?,`instrument_head_at` = ?,`reference_anchor` = ?,`instrument_coord_x` = ?,`instrument_coord_y` = ?,`instrument_coord_z` = ?,`instrument_azimuth` = ?,`instrument_dip` = ?,`instrument_anchor_0` = ?,`instrument_anchor_1` = ?,`instrument_anchor_2` = ?,`instrument_anchor_3` = ?,`instrument_anchor_4` = ?,`instrument_anchor_5` = ?,`instrument_anchor_6` = ?,`instrument_anchor_7` = ?,`instrument_anchor_8` = ?,`instrument_anchor_9` = ?,`instrument_anchor_10` = ?,`instrument_anchor_11` = ?,`instrument_anchor_12` = ?,`instrument_anchor_13` = ?,`instrument_anchor_14` = ?,`instrument_anchor_15` = ?,`instrument_dirty` = ?,`reading_0_unit` = ?,`reading_1_unit` = ?,`reading_2_unit` = ?,`reading_3_unit` = ?,`reading_4_unit` = ?,`reading_5_unit` = ?,`reading_6_unit` = ?,`reading_7_unit` = ?,`reading_8_unit` = ?,`reading_9_unit` = ?,`reading_10_unit` = ?,`reading_11_unit` = ?,`reading_12_unit` = ?,`reading_13_unit` = ?,`reading_14_unit` = ?,`reading_15_unit` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Instruments value) {
        // The SET list starts with id, and it is given the same getId value as the WHERE clause,
        // so the row keeps its key.
        stmt.bindLong(1, value.getId());
        // Positions 2 to 56 repeat the insert binding exactly, including getInstrumentID going to
        // instrument_name and getInstrumentName to instrument_alt_name.
        if (value.getInstrumentID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInstrumentID());
        }
        if (value.getInstrumentName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInstrumentName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getProject() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProject());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocation());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLevel());
        }
        if (value.getBorehole() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBorehole());
        }
        if (value.getStiffness() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStiffness());
        }
        if (value.getCapacity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCapacity());
        }
        // Same three-state Boolean encoding as in the insert: true to 1, false to 0, null to NULL.
        final Integer _tmp;
        if (value.getBulbed() == null) {
          _tmp = null;
        } else {
          _tmp = value.getBulbed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // Timestamps again keep null as NULL; only a non-null value is written as a long.
        if (value.getZeroTimeStamp() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getZeroTimeStamp());
        }
        if (value.getInstallDate() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getInstallDate());
        }
        if (value.getInstalledBy() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getInstalledBy());
        }
        if (value.getPurpose() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPurpose());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNotes());
        }
        if (value.getHeadAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHeadAt());
        }
        if (value.getReferenceAnchor() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReferenceAnchor());
        }
        // Coordinates map E, N, D to x, y, z, as in the insert.
        if (value.getCoordE() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCoordE());
        }
        if (value.getCoordN() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCoordN());
        }
        if (value.getCoordD() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCoordD());
        }
        if (value.getAzimuth() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getAzimuth());
        }
        if (value.getDip() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDip());
        }
        // Anchors 0 to 15 take positions 24 to 39, the same layout as the insert.
        if (value.getAnchor0() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAnchor0());
        }
        if (value.getAnchor1() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAnchor1());
        }
        if (value.getAnchor2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getAnchor2());
        }
        if (value.getAnchor3() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAnchor3());
        }
        if (value.getAnchor4() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAnchor4());
        }
        if (value.getAnchor5() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getAnchor5());
        }
        if (value.getAnchor6() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAnchor6());
        }
        if (value.getAnchor7() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAnchor7());
        }
        if (value.getAnchor8() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getAnchor8());
        }
        if (value.getAnchor9() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getAnchor9());
        }
        if (value.getAnchor10() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getAnchor10());
        }
        if (value.getAnchor11() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getAnchor11());
        }
        if (value.getAnchor12() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getAnchor12());
        }
        if (value.getAnchor13() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getAnchor13());
        }
        if (value.getAnchor14() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getAnchor14());
        }
        if (value.getAnchor15() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getAnchor15());
        }
        // Dirty flag encoded the same way; an update that passes null clears the flag to NULL, and
        // getAllDirty then leaves that row out.
        final Integer _tmp_1;
        if (value.getDirtyInstrument() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getDirtyInstrument() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, _tmp_1);
        }
        // Reading units take positions 41 to 56 without null checks, as in the insert.
        stmt.bindLong(41, value.getReading0Unit());
        stmt.bindLong(42, value.getReading1Unit());
        stmt.bindLong(43, value.getReading2Unit());
        stmt.bindLong(44, value.getReading3Unit());
        stmt.bindLong(45, value.getReading4Unit());
        stmt.bindLong(46, value.getReading5Unit());
        stmt.bindLong(47, value.getReading6Unit());
        stmt.bindLong(48, value.getReading7Unit());
        stmt.bindLong(49, value.getReading8Unit());
        stmt.bindLong(50, value.getReading9Unit());
        stmt.bindLong(51, value.getReading10Unit());
        stmt.bindLong(52, value.getReading11Unit());
        stmt.bindLong(53, value.getReading12Unit());
        stmt.bindLong(54, value.getReading13Unit());
        stmt.bindLong(55, value.getReading14Unit());
        stmt.bindLong(56, value.getReading15Unit());
        // Position 57 is the WHERE id value; if no row has this id, nothing changes and no error
        // is raised.
        stmt.bindLong(57, value.getId());
      }
    };
    // Deletes every row; there is no WHERE clause and nothing is bound.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Instruments";
        return _query;
      }
    };
    // Statement for deleting by the value held in instrument_name.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is written in lower case here, which SQLite treats as the same table as
        // Instruments since its names ignore case; IN with a single placeholder acts as an
        // equality test.
        final String _query = "DELETE FROM instruments WHERE instrument_name IN (?)";
        return _query;
      }
    };
    // Sets the flag to 1 on all rows, including those whose flag was 0 or NULL.
    this.__preparedStmtOfMarkAllDirty = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so the row count this statement reports equals the number of rows in
        // the table.
        final String _query = "UPDATE instruments SET instrument_dirty=1";
        return _query;
      }
    };
  }

  // Inserts one instrument and returns the row id the database reports for it.
  @Override
  public long insert(final Instruments instrument) {
    // Room's check that this blocking call is not being made inside one of its suspending
    // transactions; each public method here starts with it.
    __db.assertNotSuspendingTransaction();
    // Opening a transaction before the insert lets an exception undo it; on Android, a call made
    // while an outer transaction is open nests inside it, and the outer one decides the final
    // commit.
    __db.beginTransaction();
    try {
      // Android's executeInsert reports the new row id, or -1 when no row was added, which is what
      // happens when OR IGNORE skips a conflicting row.
      final long _result = __insertionAdapterOfInstruments.insertAndReturnId(instrument);
      // Marking success before endTransaction is what makes the finally block commit; if the
      // insert throws, this line is skipped and the work is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both the normal and the exception path, so the transaction is always closed and
      // never left open on the connection.
      __db.endTransaction();
    }
  }

  // Inserts every passed instrument inside one transaction, so an exception on any row rolls back
  // the rows added before it in this call.
  @Override
  public void insert(final Instruments... instruments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows skipped by OR IGNORE do not stop the loop, and no ids are returned, so a caller
      // cannot tell which rows were skipped; an empty array writes nothing and still commits.
      __insertionAdapterOfInstruments.insert(instruments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id matches the object's id and returns the number of rows removed: 1 for
  // a match and 0 when no row has that id.
  @Override
  public int delete(final Instruments instrument) {
    __db.assertNotSuspendingTransaction();
    // The count starts at 0, so a delete that matches nothing returns 0 rather than failing.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the id, runs the DELETE and returns the changed-row count from
      // executeUpdateDelete.
      _total +=__deletionAdapterOfInstruments.handle(instrument);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the stored row for this object's id; the changed-row count from handle is discarded,
  // so a missing row and an ignored conflict both pass silently.
  @Override
  public void update(final Instruments instrument) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update runs in its own transaction, so if the update throws, the row is rolled back to
      // its earlier state.
      __updateAdapterOfInstruments.handle(instrument);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes all instruments in one statement inside a transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and given back in the finally
    // block, so one compiled statement is reused across calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The changed-row count is ignored; callers learn nothing about how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement for reuse on both the normal and the
      // exception path; skipping this would leave the shared statement taken.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deletes the rows whose instrument_name equals the given text and returns how many went; for
  // example, if two rows share that name, the result is 2.
  @Override
  public int delete(final String instrument) {
    __db.assertNotSuspendingTransaction();
    // Binding happens on the acquired shared statement, so the value bound here is only valid for
    // this call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null name is bound as NULL, and instrument_name IN (NULL) is never true in SQL, so no row
    // is deleted and 0 is returned even for rows whose name is NULL.
    if (instrument == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, instrument);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed, which becomes the
      // method result once the transaction commits.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Given back in finally, after the transaction ends, so the next call can reuse the
      // statement.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Flags every row as dirty; afterwards getAllDirty returns every row in the table.
  @Override
  public void markAllDirty() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllDirty.acquire();
    __db.beginTransaction();
    try {
      // The row count is ignored; on an empty table the statement succeeds and changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction, as in the other shared-statement methods.
      __preparedStmtOfMarkAllDirty.release(_stmt);
    }
  }

  // Reads every row, turns each into an Instruments object and returns them in ascending id order.
  @Override
  public List<Instruments> getAllInstruments() {
    // SELECT * returns columns in table order, which is why each index below is looked up by name
    // instead of assumed.
    final String _sql = "SELECT * FROM Instruments ORDER BY id ASC";
    // Takes a pooled query object that holds no arguments; it is released in the finally block
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; reading starts only after the cursor is open.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once per query and reused for every row;
      // getColumnIndexOrThrow throws if a named column is missing from the result, so a column
      // rename in the table breaks every reader here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The index named InstrumentID reads the instrument_name column and the one named
      // InstrumentName reads instrument_alt_name, mirroring how the insert stored them.
      final int _cursorIndexOfInstrumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_name");
      final int _cursorIndexOfInstrumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_alt_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_type");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_project");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_location");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_level");
      final int _cursorIndexOfBorehole = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_borehole");
      final int _cursorIndexOfStiffness = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_stiffness");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_capacity");
      final int _cursorIndexOfBulbed = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_bulbed");
      final int _cursorIndexOfZeroTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_zero_time");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_install_date");
      final int _cursorIndexOfInstalledBy = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_installer");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_purpose");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_notes");
      final int _cursorIndexOfHeadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_head_at");
      final int _cursorIndexOfReferenceAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_anchor");
      // Coordinate columns x, y and z feed the E, N and D indices, in that order.
      final int _cursorIndexOfCoordE = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_x");
      final int _cursorIndexOfCoordN = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_y");
      final int _cursorIndexOfCoordD = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_z");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_azimuth");
      final int _cursorIndexOfDip = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dip");
      final int _cursorIndexOfAnchor0 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_0");
      final int _cursorIndexOfAnchor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_1");
      final int _cursorIndexOfAnchor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_2");
      final int _cursorIndexOfAnchor3 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_3");
      final int _cursorIndexOfAnchor4 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_4");
      final int _cursorIndexOfAnchor5 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_5");
      final int _cursorIndexOfAnchor6 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_6");
      final int _cursorIndexOfAnchor7 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_7");
      final int _cursorIndexOfAnchor8 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_8");
      final int _cursorIndexOfAnchor9 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_9");
      final int _cursorIndexOfAnchor10 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_10");
      final int _cursorIndexOfAnchor11 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_11");
      final int _cursorIndexOfAnchor12 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_12");
      final int _cursorIndexOfAnchor13 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_13");
      final int _cursorIndexOfAnchor14 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_14");
      final int _cursorIndexOfAnchor15 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_15");
      final int _cursorIndexOfDirtyInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dirty");
      final int _cursorIndexOfReading0Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0_unit");
      final int _cursorIndexOfReading1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1_unit");
      final int _cursorIndexOfReading2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2_unit");
      final int _cursorIndexOfReading3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3_unit");
      final int _cursorIndexOfReading4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4_unit");
      final int _cursorIndexOfReading5Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5_unit");
      final int _cursorIndexOfReading6Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6_unit");
      final int _cursorIndexOfReading7Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7_unit");
      final int _cursorIndexOfReading8Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8_unit");
      final int _cursorIndexOfReading9Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9_unit");
      final int _cursorIndexOfReading10Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10_unit");
      final int _cursorIndexOfReading11Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11_unit");
      final int _cursorIndexOfReading12Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12_unit");
      final int _cursorIndexOfReading13Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13_unit");
      final int _cursorIndexOfReading14Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14_unit");
      final int _cursorIndexOfReading15Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15_unit");
      // The list is sized from the cursor's row count, so building it needs no resizing; an empty
      // table gives an empty list.
      final List<Instruments> _result = new ArrayList<Instruments>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop body runs once for each row in id
      // order.
      while(_cursor.moveToNext()) {
        final Instruments _item;
        final String _tmpNull;
        // instrument_name and the dirty flag go through the constructor. Every other column is
        // applied with a setter afterwards, and the stored dirty flag is set again after them.
        _tmpNull = _cursor.getString(_cursorIndexOfInstrumentID);
        // The dirty column is read as a three-state value: NULL gives null, 0 gives false and any
        // other number gives true, so a stored 2 reads back as true.
        final Boolean _tmpDirtyInstrument;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDirtyInstrument)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDirtyInstrument);
        }
        if (_tmp == null) {
          _tmpDirtyInstrument = null;
        } else {
          _tmpDirtyInstrument = _tmp != 0;
        }
        // The instrument_name text and the decoded dirty flag are the only two values given to the
        // constructor.
        _item = new Instruments(_tmpNull,_tmpDirtyInstrument);
        // id comes back through getInt; the insert wrote it with bindLong.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        // instrument_alt_name fills setInstrumentName, the reverse of the insert pairing at
        // positions 2 and 3.
        _item.setInstrumentName(_cursor.getString(_cursorIndexOfInstrumentName));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setProject(_cursor.getString(_cursorIndexOfProject));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _item.setBorehole(_cursor.getString(_cursorIndexOfBorehole));
        _item.setStiffness(_cursor.getString(_cursorIndexOfStiffness));
        _item.setCapacity(_cursor.getString(_cursorIndexOfCapacity));
        // bulbed uses the same three-state decoding as the dirty flag: NULL to null, 0 to false,
        // anything else to true.
        final Boolean _tmpBulbed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBulbed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfBulbed);
        }
        if (_tmp_1 == null) {
          _tmpBulbed = null;
        } else {
          _tmpBulbed = _tmp_1 != 0;
        }
        _item.setBulbed(_tmpBulbed);
        // Both timestamps are checked with isNull first, so NULL stays null instead of turning
        // into a number.
        final Long _tmpZeroTimeStamp;
        if (_cursor.isNull(_cursorIndexOfZeroTimeStamp)) {
          _tmpZeroTimeStamp = null;
        } else {
          _tmpZeroTimeStamp = _cursor.getLong(_cursorIndexOfZeroTimeStamp);
        }
        _item.setZeroTimeStamp(_tmpZeroTimeStamp);
        final Long _tmpInstallDate;
        if (_cursor.isNull(_cursorIndexOfInstallDate)) {
          _tmpInstallDate = null;
        } else {
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        }
        _item.setInstallDate(_tmpInstallDate);
        // The remaining text columns up to anchor 15 are copied straight from the cursor, each to
        // its matching setter.
        _item.setInstalledBy(_cursor.getString(_cursorIndexOfInstalledBy));
        _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _item.setNotes(_cursor.getString(_cursorIndexOfNotes));
        _item.setHeadAt(_cursor.getString(_cursorIndexOfHeadAt));
        _item.setReferenceAnchor(_cursor.getString(_cursorIndexOfReferenceAnchor));
        _item.setCoordE(_cursor.getString(_cursorIndexOfCoordE));
        _item.setCoordN(_cursor.getString(_cursorIndexOfCoordN));
        _item.setCoordD(_cursor.getString(_cursorIndexOfCoordD));
        _item.setAzimuth(_cursor.getString(_cursorIndexOfAzimuth));
        _item.setDip(_cursor.getString(_cursorIndexOfDip));
        _item.setAnchor0(_cursor.getString(_cursorIndexOfAnchor0));
        _item.setAnchor1(_cursor.getString(_cursorIndexOfAnchor1));
        _item.setAnchor2(_cursor.getString(_cursorIndexOfAnchor2));
        _item.setAnchor3(_cursor.getString(_cursorIndexOfAnchor3));
        _item.setAnchor4(_cursor.getString(_cursorIndexOfAnchor4));
        _item.setAnchor5(_cursor.getString(_cursorIndexOfAnchor5));
        _item.setAnchor6(_cursor.getString(_cursorIndexOfAnchor6));
        _item.setAnchor7(_cursor.getString(_cursorIndexOfAnchor7));
        _item.setAnchor8(_cursor.getString(_cursorIndexOfAnchor8));
        _item.setAnchor9(_cursor.getString(_cursorIndexOfAnchor9));
        _item.setAnchor10(_cursor.getString(_cursorIndexOfAnchor10));
        _item.setAnchor11(_cursor.getString(_cursorIndexOfAnchor11));
        _item.setAnchor12(_cursor.getString(_cursorIndexOfAnchor12));
        _item.setAnchor13(_cursor.getString(_cursorIndexOfAnchor13));
        _item.setAnchor14(_cursor.getString(_cursorIndexOfAnchor14));
        _item.setAnchor15(_cursor.getString(_cursorIndexOfAnchor15));
        // Reading units are read with getInt and no isNull check, unlike the Boolean and Long
        // columns, so a reading unit cannot come back as null.
        _item.setReading0Unit(_cursor.getInt(_cursorIndexOfReading0Unit));
        _item.setReading1Unit(_cursor.getInt(_cursorIndexOfReading1Unit));
        _item.setReading2Unit(_cursor.getInt(_cursorIndexOfReading2Unit));
        _item.setReading3Unit(_cursor.getInt(_cursorIndexOfReading3Unit));
        _item.setReading4Unit(_cursor.getInt(_cursorIndexOfReading4Unit));
        _item.setReading5Unit(_cursor.getInt(_cursorIndexOfReading5Unit));
        _item.setReading6Unit(_cursor.getInt(_cursorIndexOfReading6Unit));
        _item.setReading7Unit(_cursor.getInt(_cursorIndexOfReading7Unit));
        _item.setReading8Unit(_cursor.getInt(_cursorIndexOfReading8Unit));
        _item.setReading9Unit(_cursor.getInt(_cursorIndexOfReading9Unit));
        _item.setReading10Unit(_cursor.getInt(_cursorIndexOfReading10Unit));
        _item.setReading11Unit(_cursor.getInt(_cursorIndexOfReading11Unit));
        _item.setReading12Unit(_cursor.getInt(_cursorIndexOfReading12Unit));
        _item.setReading13Unit(_cursor.getInt(_cursorIndexOfReading13Unit));
        _item.setReading14Unit(_cursor.getInt(_cursorIndexOfReading14Unit));
        _item.setReading15Unit(_cursor.getInt(_cursorIndexOfReading15Unit));
        // Setting the flag last means the stored dirty value wins over anything the constructor or
        // an earlier setter did to it.
        _item.setDirtyInstrument(_tmpDirtyInstrument);
        _result.add(_item);
      }
      // The returned list is new for each call and is never null; callers may change it freely
      // without touching the database.
      return _result;
    } finally {
      // The cursor is closed and the pooled query is handed back even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only rows whose dirty flag is 1, in ascending id order, mapped exactly as in
  // getAllInstruments.
  @Override
  public List<Instruments> getAllDirty() {
    // The == 1 test leaves out rows with 0 or NULL, and also any row holding another nonzero
    // number such as 2, even though the mapper below would read that row's flag as true.
    final String _sql = "SELECT * FROM Instruments WHERE instrument_dirty == 1 ORDER BY id ASC";
    // No arguments are bound, so the pooled query is taken with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Same swapped name pairing as in getAllInstruments: instrument_name feeds the constructor
      // and instrument_alt_name feeds setInstrumentName.
      final int _cursorIndexOfInstrumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_name");
      final int _cursorIndexOfInstrumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_alt_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_type");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_project");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_location");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_level");
      final int _cursorIndexOfBorehole = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_borehole");
      final int _cursorIndexOfStiffness = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_stiffness");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_capacity");
      final int _cursorIndexOfBulbed = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_bulbed");
      final int _cursorIndexOfZeroTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_zero_time");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_install_date");
      final int _cursorIndexOfInstalledBy = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_installer");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_purpose");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_notes");
      final int _cursorIndexOfHeadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_head_at");
      final int _cursorIndexOfReferenceAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_anchor");
      final int _cursorIndexOfCoordE = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_x");
      final int _cursorIndexOfCoordN = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_y");
      final int _cursorIndexOfCoordD = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_z");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_azimuth");
      final int _cursorIndexOfDip = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dip");
      final int _cursorIndexOfAnchor0 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_0");
      final int _cursorIndexOfAnchor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_1");
      final int _cursorIndexOfAnchor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_2");
      final int _cursorIndexOfAnchor3 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_3");
      final int _cursorIndexOfAnchor4 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_4");
      final int _cursorIndexOfAnchor5 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_5");
      final int _cursorIndexOfAnchor6 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_6");
      final int _cursorIndexOfAnchor7 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_7");
      final int _cursorIndexOfAnchor8 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_8");
      final int _cursorIndexOfAnchor9 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_9");
      final int _cursorIndexOfAnchor10 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_10");
      final int _cursorIndexOfAnchor11 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_11");
      final int _cursorIndexOfAnchor12 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_12");
      final int _cursorIndexOfAnchor13 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_13");
      final int _cursorIndexOfAnchor14 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_14");
      final int _cursorIndexOfAnchor15 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_15");
      final int _cursorIndexOfDirtyInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dirty");
      final int _cursorIndexOfReading0Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0_unit");
      final int _cursorIndexOfReading1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1_unit");
      final int _cursorIndexOfReading2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2_unit");
      final int _cursorIndexOfReading3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3_unit");
      final int _cursorIndexOfReading4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4_unit");
      final int _cursorIndexOfReading5Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5_unit");
      final int _cursorIndexOfReading6Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6_unit");
      final int _cursorIndexOfReading7Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7_unit");
      final int _cursorIndexOfReading8Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8_unit");
      final int _cursorIndexOfReading9Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9_unit");
      final int _cursorIndexOfReading10Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10_unit");
      final int _cursorIndexOfReading11Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11_unit");
      final int _cursorIndexOfReading12Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12_unit");
      final int _cursorIndexOfReading13Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13_unit");
      final int _cursorIndexOfReading14Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14_unit");
      final int _cursorIndexOfReading15Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15_unit");
      // Presized from the cursor count; when nothing is dirty the method returns an empty list
      // rather than null.
      final List<Instruments> _result = new ArrayList<Instruments>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Instruments _item;
        final String _tmpNull;
        _tmpNull = _cursor.getString(_cursorIndexOfInstrumentID);
        final Boolean _tmpDirtyInstrument;
        final Integer _tmp;
        // Every row here passed the filter with a stored 1, so this decoding yields true for each
        // row returned.
        if (_cursor.isNull(_cursorIndexOfDirtyInstrument)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDirtyInstrument);
        }
        if (_tmp == null) {
          _tmpDirtyInstrument = null;
        } else {
          _tmpDirtyInstrument = _tmp != 0;
        }
        // Constructed the same way as in getAllInstruments, from instrument_name and the decoded
        // dirty flag.
        _item = new Instruments(_tmpNull,_tmpDirtyInstrument);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setInstrumentName(_cursor.getString(_cursorIndexOfInstrumentName));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setProject(_cursor.getString(_cursorIndexOfProject));
        _item.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _item.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _item.setBorehole(_cursor.getString(_cursorIndexOfBorehole));
        _item.setStiffness(_cursor.getString(_cursorIndexOfStiffness));
        _item.setCapacity(_cursor.getString(_cursorIndexOfCapacity));
        final Boolean _tmpBulbed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBulbed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfBulbed);
        }
        if (_tmp_1 == null) {
          _tmpBulbed = null;
        } else {
          _tmpBulbed = _tmp_1 != 0;
        }
        // Bulbed is decoded with the same NULL, 0 and nonzero rule used for the dirty flag.
        _item.setBulbed(_tmpBulbed);
        final Long _tmpZeroTimeStamp;
        if (_cursor.isNull(_cursorIndexOfZeroTimeStamp)) {
          _tmpZeroTimeStamp = null;
        } else {
          _tmpZeroTimeStamp = _cursor.getLong(_cursorIndexOfZeroTimeStamp);
        }
        _item.setZeroTimeStamp(_tmpZeroTimeStamp);
        final Long _tmpInstallDate;
        if (_cursor.isNull(_cursorIndexOfInstallDate)) {
          _tmpInstallDate = null;
        } else {
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        }
        _item.setInstallDate(_tmpInstallDate);
        _item.setInstalledBy(_cursor.getString(_cursorIndexOfInstalledBy));
        _item.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _item.setNotes(_cursor.getString(_cursorIndexOfNotes));
        _item.setHeadAt(_cursor.getString(_cursorIndexOfHeadAt));
        _item.setReferenceAnchor(_cursor.getString(_cursorIndexOfReferenceAnchor));
        _item.setCoordE(_cursor.getString(_cursorIndexOfCoordE));
        _item.setCoordN(_cursor.getString(_cursorIndexOfCoordN));
        _item.setCoordD(_cursor.getString(_cursorIndexOfCoordD));
        _item.setAzimuth(_cursor.getString(_cursorIndexOfAzimuth));
        _item.setDip(_cursor.getString(_cursorIndexOfDip));
        _item.setAnchor0(_cursor.getString(_cursorIndexOfAnchor0));
        _item.setAnchor1(_cursor.getString(_cursorIndexOfAnchor1));
        _item.setAnchor2(_cursor.getString(_cursorIndexOfAnchor2));
        _item.setAnchor3(_cursor.getString(_cursorIndexOfAnchor3));
        _item.setAnchor4(_cursor.getString(_cursorIndexOfAnchor4));
        _item.setAnchor5(_cursor.getString(_cursorIndexOfAnchor5));
        _item.setAnchor6(_cursor.getString(_cursorIndexOfAnchor6));
        _item.setAnchor7(_cursor.getString(_cursorIndexOfAnchor7));
        _item.setAnchor8(_cursor.getString(_cursorIndexOfAnchor8));
        _item.setAnchor9(_cursor.getString(_cursorIndexOfAnchor9));
        _item.setAnchor10(_cursor.getString(_cursorIndexOfAnchor10));
        _item.setAnchor11(_cursor.getString(_cursorIndexOfAnchor11));
        _item.setAnchor12(_cursor.getString(_cursorIndexOfAnchor12));
        _item.setAnchor13(_cursor.getString(_cursorIndexOfAnchor13));
        _item.setAnchor14(_cursor.getString(_cursorIndexOfAnchor14));
        _item.setAnchor15(_cursor.getString(_cursorIndexOfAnchor15));
        // Reading units are read without null checks, as in getAllInstruments.
        _item.setReading0Unit(_cursor.getInt(_cursorIndexOfReading0Unit));
        _item.setReading1Unit(_cursor.getInt(_cursorIndexOfReading1Unit));
        _item.setReading2Unit(_cursor.getInt(_cursorIndexOfReading2Unit));
        _item.setReading3Unit(_cursor.getInt(_cursorIndexOfReading3Unit));
        _item.setReading4Unit(_cursor.getInt(_cursorIndexOfReading4Unit));
        _item.setReading5Unit(_cursor.getInt(_cursorIndexOfReading5Unit));
        _item.setReading6Unit(_cursor.getInt(_cursorIndexOfReading6Unit));
        _item.setReading7Unit(_cursor.getInt(_cursorIndexOfReading7Unit));
        _item.setReading8Unit(_cursor.getInt(_cursorIndexOfReading8Unit));
        _item.setReading9Unit(_cursor.getInt(_cursorIndexOfReading9Unit));
        _item.setReading10Unit(_cursor.getInt(_cursorIndexOfReading10Unit));
        _item.setReading11Unit(_cursor.getInt(_cursorIndexOfReading11Unit));
        _item.setReading12Unit(_cursor.getInt(_cursorIndexOfReading12Unit));
        _item.setReading13Unit(_cursor.getInt(_cursorIndexOfReading13Unit));
        _item.setReading14Unit(_cursor.getInt(_cursorIndexOfReading14Unit));
        _item.setReading15Unit(_cursor.getInt(_cursorIndexOfReading15Unit));
        // The dirty flag is applied after every other setter, so each returned object carries the
        // stored value true.
        _item.setDirtyInstrument(_tmpDirtyInstrument);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed in finally, so a mapping failure does not leave
      // them open.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one instrument by its id and returns null when no row has that id.
  @Override
  public Instruments findById(final int instrumentID) {
    // IN with one placeholder works as an equality test on id.
    final String _sql = "SELECT * FROM Instruments WHERE id IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long for binding; the pooled query was taken with room for
    // exactly one argument.
    _statement.bindLong(_argIndex, instrumentID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Column indices are found by name here too, with instrument_name read under the
      // InstrumentID index.
      final int _cursorIndexOfInstrumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_name");
      final int _cursorIndexOfInstrumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_alt_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_type");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_project");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_location");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_level");
      final int _cursorIndexOfBorehole = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_borehole");
      final int _cursorIndexOfStiffness = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_stiffness");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_capacity");
      final int _cursorIndexOfBulbed = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_bulbed");
      final int _cursorIndexOfZeroTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_zero_time");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_install_date");
      final int _cursorIndexOfInstalledBy = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_installer");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_purpose");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_notes");
      final int _cursorIndexOfHeadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_head_at");
      final int _cursorIndexOfReferenceAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_anchor");
      final int _cursorIndexOfCoordE = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_x");
      final int _cursorIndexOfCoordN = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_y");
      final int _cursorIndexOfCoordD = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_z");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_azimuth");
      final int _cursorIndexOfDip = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dip");
      final int _cursorIndexOfAnchor0 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_0");
      final int _cursorIndexOfAnchor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_1");
      final int _cursorIndexOfAnchor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_2");
      final int _cursorIndexOfAnchor3 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_3");
      final int _cursorIndexOfAnchor4 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_4");
      final int _cursorIndexOfAnchor5 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_5");
      final int _cursorIndexOfAnchor6 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_6");
      final int _cursorIndexOfAnchor7 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_7");
      final int _cursorIndexOfAnchor8 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_8");
      final int _cursorIndexOfAnchor9 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_9");
      final int _cursorIndexOfAnchor10 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_10");
      final int _cursorIndexOfAnchor11 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_11");
      final int _cursorIndexOfAnchor12 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_12");
      final int _cursorIndexOfAnchor13 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_13");
      final int _cursorIndexOfAnchor14 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_14");
      final int _cursorIndexOfAnchor15 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_15");
      final int _cursorIndexOfDirtyInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dirty");
      final int _cursorIndexOfReading0Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0_unit");
      final int _cursorIndexOfReading1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1_unit");
      final int _cursorIndexOfReading2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2_unit");
      final int _cursorIndexOfReading3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3_unit");
      final int _cursorIndexOfReading4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4_unit");
      final int _cursorIndexOfReading5Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5_unit");
      final int _cursorIndexOfReading6Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6_unit");
      final int _cursorIndexOfReading7Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7_unit");
      final int _cursorIndexOfReading8Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8_unit");
      final int _cursorIndexOfReading9Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9_unit");
      final int _cursorIndexOfReading10Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10_unit");
      final int _cursorIndexOfReading11Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11_unit");
      final int _cursorIndexOfReading12Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12_unit");
      final int _cursorIndexOfReading13Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13_unit");
      final int _cursorIndexOfReading14Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14_unit");
      final int _cursorIndexOfReading15Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15_unit");
      final Instruments _result;
      // Only the first row is mapped; if several rows shared the id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpNull;
        _tmpNull = _cursor.getString(_cursorIndexOfInstrumentID);
        final Boolean _tmpDirtyInstrument;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDirtyInstrument)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDirtyInstrument);
        }
        if (_tmp == null) {
          _tmpDirtyInstrument = null;
        } else {
          _tmpDirtyInstrument = _tmp != 0;
        }
        // The object is built the same way as in the list readers, from instrument_name and the
        // decoded dirty flag.
        _result = new Instruments(_tmpNull,_tmpDirtyInstrument);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setInstrumentName(_cursor.getString(_cursorIndexOfInstrumentName));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setProject(_cursor.getString(_cursorIndexOfProject));
        _result.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _result.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _result.setBorehole(_cursor.getString(_cursorIndexOfBorehole));
        _result.setStiffness(_cursor.getString(_cursorIndexOfStiffness));
        _result.setCapacity(_cursor.getString(_cursorIndexOfCapacity));
        final Boolean _tmpBulbed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBulbed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfBulbed);
        }
        // The conditional gives the same result as the if and else used in the list readers: NULL
        // to null, 0 to false, other values to true.
        _tmpBulbed = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setBulbed(_tmpBulbed);
        final Long _tmpZeroTimeStamp;
        if (_cursor.isNull(_cursorIndexOfZeroTimeStamp)) {
          _tmpZeroTimeStamp = null;
        } else {
          _tmpZeroTimeStamp = _cursor.getLong(_cursorIndexOfZeroTimeStamp);
        }
        // The zero timestamp stays null when its column is NULL.
        _result.setZeroTimeStamp(_tmpZeroTimeStamp);
        final Long _tmpInstallDate;
        if (_cursor.isNull(_cursorIndexOfInstallDate)) {
          _tmpInstallDate = null;
        } else {
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        }
        _result.setInstallDate(_tmpInstallDate);
        _result.setInstalledBy(_cursor.getString(_cursorIndexOfInstalledBy));
        _result.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _result.setNotes(_cursor.getString(_cursorIndexOfNotes));
        _result.setHeadAt(_cursor.getString(_cursorIndexOfHeadAt));
        _result.setReferenceAnchor(_cursor.getString(_cursorIndexOfReferenceAnchor));
        _result.setCoordE(_cursor.getString(_cursorIndexOfCoordE));
        _result.setCoordN(_cursor.getString(_cursorIndexOfCoordN));
        _result.setCoordD(_cursor.getString(_cursorIndexOfCoordD));
        _result.setAzimuth(_cursor.getString(_cursorIndexOfAzimuth));
        _result.setDip(_cursor.getString(_cursorIndexOfDip));
        _result.setAnchor0(_cursor.getString(_cursorIndexOfAnchor0));
        _result.setAnchor1(_cursor.getString(_cursorIndexOfAnchor1));
        _result.setAnchor2(_cursor.getString(_cursorIndexOfAnchor2));
        _result.setAnchor3(_cursor.getString(_cursorIndexOfAnchor3));
        _result.setAnchor4(_cursor.getString(_cursorIndexOfAnchor4));
        _result.setAnchor5(_cursor.getString(_cursorIndexOfAnchor5));
        _result.setAnchor6(_cursor.getString(_cursorIndexOfAnchor6));
        _result.setAnchor7(_cursor.getString(_cursorIndexOfAnchor7));
        _result.setAnchor8(_cursor.getString(_cursorIndexOfAnchor8));
        _result.setAnchor9(_cursor.getString(_cursorIndexOfAnchor9));
        _result.setAnchor10(_cursor.getString(_cursorIndexOfAnchor10));
        _result.setAnchor11(_cursor.getString(_cursorIndexOfAnchor11));
        _result.setAnchor12(_cursor.getString(_cursorIndexOfAnchor12));
        _result.setAnchor13(_cursor.getString(_cursorIndexOfAnchor13));
        _result.setAnchor14(_cursor.getString(_cursorIndexOfAnchor14));
        _result.setAnchor15(_cursor.getString(_cursorIndexOfAnchor15));
        // Reading units are copied with getInt, the same as in the other readers.
        _result.setReading0Unit(_cursor.getInt(_cursorIndexOfReading0Unit));
        _result.setReading1Unit(_cursor.getInt(_cursorIndexOfReading1Unit));
        _result.setReading2Unit(_cursor.getInt(_cursorIndexOfReading2Unit));
        _result.setReading3Unit(_cursor.getInt(_cursorIndexOfReading3Unit));
        _result.setReading4Unit(_cursor.getInt(_cursorIndexOfReading4Unit));
        _result.setReading5Unit(_cursor.getInt(_cursorIndexOfReading5Unit));
        _result.setReading6Unit(_cursor.getInt(_cursorIndexOfReading6Unit));
        _result.setReading7Unit(_cursor.getInt(_cursorIndexOfReading7Unit));
        _result.setReading8Unit(_cursor.getInt(_cursorIndexOfReading8Unit));
        _result.setReading9Unit(_cursor.getInt(_cursorIndexOfReading9Unit));
        _result.setReading10Unit(_cursor.getInt(_cursorIndexOfReading10Unit));
        _result.setReading11Unit(_cursor.getInt(_cursorIndexOfReading11Unit));
        _result.setReading12Unit(_cursor.getInt(_cursorIndexOfReading12Unit));
        _result.setReading13Unit(_cursor.getInt(_cursorIndexOfReading13Unit));
        _result.setReading14Unit(_cursor.getInt(_cursorIndexOfReading14Unit));
        _result.setReading15Unit(_cursor.getInt(_cursorIndexOfReading15Unit));
        // The dirty flag is applied after all other setters, as in the list readers.
        _result.setDirtyInstrument(_tmpDirtyInstrument);
      } else {
        // A missing id gives null rather than an exception, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool whether a row was found or not.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one instrument by the text stored in instrument_name and returns null when nothing
  // matches.
  @Override
  public Instruments findByName(final String instrumentName) {
    // Equality on instrument_name through a single-value IN; this column holds what
    // getInstrumentID returned when the row was written.
    final String _sql = "SELECT * FROM Instruments WHERE instrument_name IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which matches no row in SQL, so findByName(null) returns null
    // even when some rows store a NULL name.
    if (instrumentName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, instrumentName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The instrument_name index feeds the constructor, and instrument_alt_name at the next index
      // feeds setInstrumentName.
      final int _cursorIndexOfInstrumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_name");
      final int _cursorIndexOfInstrumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_alt_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_type");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_project");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_location");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_level");
      final int _cursorIndexOfBorehole = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_borehole");
      final int _cursorIndexOfStiffness = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_stiffness");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_capacity");
      final int _cursorIndexOfBulbed = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_bulbed");
      final int _cursorIndexOfZeroTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_zero_time");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_install_date");
      final int _cursorIndexOfInstalledBy = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_installer");
      final int _cursorIndexOfPurpose = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_purpose");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_notes");
      final int _cursorIndexOfHeadAt = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_head_at");
      final int _cursorIndexOfReferenceAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "reference_anchor");
      final int _cursorIndexOfCoordE = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_x");
      final int _cursorIndexOfCoordN = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_y");
      final int _cursorIndexOfCoordD = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_coord_z");
      final int _cursorIndexOfAzimuth = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_azimuth");
      final int _cursorIndexOfDip = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dip");
      final int _cursorIndexOfAnchor0 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_0");
      final int _cursorIndexOfAnchor1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_1");
      final int _cursorIndexOfAnchor2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_2");
      final int _cursorIndexOfAnchor3 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_3");
      final int _cursorIndexOfAnchor4 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_4");
      final int _cursorIndexOfAnchor5 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_5");
      final int _cursorIndexOfAnchor6 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_6");
      final int _cursorIndexOfAnchor7 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_7");
      final int _cursorIndexOfAnchor8 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_8");
      final int _cursorIndexOfAnchor9 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_9");
      final int _cursorIndexOfAnchor10 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_10");
      final int _cursorIndexOfAnchor11 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_11");
      final int _cursorIndexOfAnchor12 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_12");
      final int _cursorIndexOfAnchor13 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_13");
      final int _cursorIndexOfAnchor14 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_14");
      final int _cursorIndexOfAnchor15 = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_anchor_15");
      final int _cursorIndexOfDirtyInstrument = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_dirty");
      final int _cursorIndexOfReading0Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0_unit");
      final int _cursorIndexOfReading1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1_unit");
      final int _cursorIndexOfReading2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2_unit");
      final int _cursorIndexOfReading3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3_unit");
      final int _cursorIndexOfReading4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4_unit");
      final int _cursorIndexOfReading5Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5_unit");
      final int _cursorIndexOfReading6Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6_unit");
      final int _cursorIndexOfReading7Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7_unit");
      final int _cursorIndexOfReading8Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8_unit");
      final int _cursorIndexOfReading9Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9_unit");
      final int _cursorIndexOfReading10Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10_unit");
      final int _cursorIndexOfReading11Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11_unit");
      final int _cursorIndexOfReading12Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12_unit");
      final int _cursorIndexOfReading13Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13_unit");
      final int _cursorIndexOfReading14Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14_unit");
      final int _cursorIndexOfReading15Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15_unit");
      final Instruments _result;
      // If several rows share the name, only the first row the cursor yields is used; the query
      // has no ORDER BY, so SQLite decides which one that is.
      if(_cursor.moveToFirst()) {
        final String _tmpNull;
        _tmpNull = _cursor.getString(_cursorIndexOfInstrumentID);
        final Boolean _tmpDirtyInstrument;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDirtyInstrument)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDirtyInstrument);
        }
        if (_tmp == null) {
          _tmpDirtyInstrument = null;
        } else {
          _tmpDirtyInstrument = _tmp != 0;
        }
        // Built the same way as in the other readers, so any object returned here matches what
        // getAllInstruments would produce for the same row.
        _result = new Instruments(_tmpNull,_tmpDirtyInstrument);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setInstrumentName(_cursor.getString(_cursorIndexOfInstrumentName));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setProject(_cursor.getString(_cursorIndexOfProject));
        _result.setLocation(_cursor.getString(_cursorIndexOfLocation));
        _result.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _result.setBorehole(_cursor.getString(_cursorIndexOfBorehole));
        _result.setStiffness(_cursor.getString(_cursorIndexOfStiffness));
        _result.setCapacity(_cursor.getString(_cursorIndexOfCapacity));
        final Boolean _tmpBulbed;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBulbed)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfBulbed);
        }
        // Bulbed decoding matches findById: NULL to null, 0 to false, other values to true.
        _tmpBulbed = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setBulbed(_tmpBulbed);
        final Long _tmpZeroTimeStamp;
        if (_cursor.isNull(_cursorIndexOfZeroTimeStamp)) {
          _tmpZeroTimeStamp = null;
        } else {
          _tmpZeroTimeStamp = _cursor.getLong(_cursorIndexOfZeroTimeStamp);
        }
        // The zero timestamp is kept null when its column is NULL.
        _result.setZeroTimeStamp(_tmpZeroTimeStamp);
        final Long _tmpInstallDate;
        if (_cursor.isNull(_cursorIndexOfInstallDate)) {
          _tmpInstallDate = null;
        } else {
          _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        }
        _result.setInstallDate(_tmpInstallDate);
        _result.setInstalledBy(_cursor.getString(_cursorIndexOfInstalledBy));
        _result.setPurpose(_cursor.getString(_cursorIndexOfPurpose));
        _result.setNotes(_cursor.getString(_cursorIndexOfNotes));
        _result.setHeadAt(_cursor.getString(_cursorIndexOfHeadAt));
        _result.setReferenceAnchor(_cursor.getString(_cursorIndexOfReferenceAnchor));
        _result.setCoordE(_cursor.getString(_cursorIndexOfCoordE));
        _result.setCoordN(_cursor.getString(_cursorIndexOfCoordN));
        _result.setCoordD(_cursor.getString(_cursorIndexOfCoordD));
        _result.setAzimuth(_cursor.getString(_cursorIndexOfAzimuth));
        _result.setDip(_cursor.getString(_cursorIndexOfDip));
        _result.setAnchor0(_cursor.getString(_cursorIndexOfAnchor0));
        _result.setAnchor1(_cursor.getString(_cursorIndexOfAnchor1));
        _result.setAnchor2(_cursor.getString(_cursorIndexOfAnchor2));
        _result.setAnchor3(_cursor.getString(_cursorIndexOfAnchor3));
        _result.setAnchor4(_cursor.getString(_cursorIndexOfAnchor4));
        _result.setAnchor5(_cursor.getString(_cursorIndexOfAnchor5));
        _result.setAnchor6(_cursor.getString(_cursorIndexOfAnchor6));
        _result.setAnchor7(_cursor.getString(_cursorIndexOfAnchor7));
        _result.setAnchor8(_cursor.getString(_cursorIndexOfAnchor8));
        _result.setAnchor9(_cursor.getString(_cursorIndexOfAnchor9));
        _result.setAnchor10(_cursor.getString(_cursorIndexOfAnchor10));
        _result.setAnchor11(_cursor.getString(_cursorIndexOfAnchor11));
        _result.setAnchor12(_cursor.getString(_cursorIndexOfAnchor12));
        _result.setAnchor13(_cursor.getString(_cursorIndexOfAnchor13));
        _result.setAnchor14(_cursor.getString(_cursorIndexOfAnchor14));
        _result.setAnchor15(_cursor.getString(_cursorIndexOfAnchor15));
        // Reading units are copied without null checks, like every other reader here.
        _result.setReading0Unit(_cursor.getInt(_cursorIndexOfReading0Unit));
        _result.setReading1Unit(_cursor.getInt(_cursorIndexOfReading1Unit));
        _result.setReading2Unit(_cursor.getInt(_cursorIndexOfReading2Unit));
        _result.setReading3Unit(_cursor.getInt(_cursorIndexOfReading3Unit));
        _result.setReading4Unit(_cursor.getInt(_cursorIndexOfReading4Unit));
        _result.setReading5Unit(_cursor.getInt(_cursorIndexOfReading5Unit));
        _result.setReading6Unit(_cursor.getInt(_cursorIndexOfReading6Unit));
        _result.setReading7Unit(_cursor.getInt(_cursorIndexOfReading7Unit));
        _result.setReading8Unit(_cursor.getInt(_cursorIndexOfReading8Unit));
        _result.setReading9Unit(_cursor.getInt(_cursorIndexOfReading9Unit));
        _result.setReading10Unit(_cursor.getInt(_cursorIndexOfReading10Unit));
        _result.setReading11Unit(_cursor.getInt(_cursorIndexOfReading11Unit));
        _result.setReading12Unit(_cursor.getInt(_cursorIndexOfReading12Unit));
        _result.setReading13Unit(_cursor.getInt(_cursorIndexOfReading13Unit));
        _result.setReading14Unit(_cursor.getInt(_cursorIndexOfReading14Unit));
        _result.setReading15Unit(_cursor.getInt(_cursorIndexOfReading15Unit));
        // The stored dirty flag is set last, so it is the value the returned object holds.
        _result.setDirtyInstrument(_tmpDirtyInstrument);
      } else {
        // No matching name gives null, the same as findById when no row has the id.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every exit path, freeing the cursor and returning the one-argument query
      // to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
