/*
 * Stores and reads rows of the SQLite table readings through Room, converting between table rows
 * and Readings objects. The constructor builds three entity adapters (insert-or-ignore,
 * insert-or-replace and update-or-replace) and five reusable statements on the one RoomDatabase.
 * Every write runs between beginTransaction and endTransaction, so a statement that throws is
 * rolled back. Reads bind their arguments to a pooled RoomSQLiteQuery, look up all 22 columns by
 * name, map each row to a Readings, then close the cursor and release the query in finally. The
 * integer flags dirty_reading and gdp_dirty are set in bulk by the mark methods and used as
 * filters by the dirty finders, which order rows by instrument and time.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ReadingsDao against the database passed to the constructor. Every adapter and shared
 * statement is created once there and reused by each call. The read methods share one row-mapping
 * pattern: the three constructor values come from instrument_id, time and dirty_reading, and the
 * other columns are applied with setters. A change to the column list must be made in the three
 * bind methods, every SQL string and every mapping block together, because each repeats the full
 * list.
 */
public final class ReadingsDao_Impl implements ReadingsDao {
    /**
     * Database every statement runs against; also supplies the transactions opened by the write
     * methods and the cursors opened by the read methods.
     */
    private final RoomDatabase __db;
    /**
     * Insert adapter using INSERT OR IGNORE; only the varargs insert uses it, so rows that hit a
     * constraint conflict in that batch are skipped rather than overwriting stored rows.
     */
    private final EntityInsertionAdapter<Readings> __insertionAdapterOfReadings;
    /**
     * Insert adapter using INSERT OR REPLACE; only the single-object insert uses it, and it
     * reports the row id of the written row back to the caller.
     */
    private final EntityInsertionAdapter<Readings> __insertionAdapterOfReadings_1;
    /**
     * Update adapter that rewrites every column of the row matched by id; used by update.
     */
    private final EntityDeletionOrUpdateAdapter<Readings> __updateAdapterOfReadings;
    /**
     * Reusable DELETE statement with no parameters; deleteAll acquires it and releases it again
     * after each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfMarkClean;
    private final SharedSQLiteStatement __preparedStmtOfMarkGDPClean;
    /**
     * Per-instrument variant that sets gdp_dirty for one instrument_id, bound at parameter 1 by
     * markAllGDPDirty(Integer).
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkAllGDPDirty;
    /**
     * No-argument variant that sets gdp_dirty on every row in the table; used by the parameterless
     * markAllGDPDirty.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkAllGDPDirty_1;
    /**
     * Builds every adapter and shared statement up front against the same database. Each one only
     * stores its SQL through createQuery, so no statement runs here; the database is touched when
     * a DAO method first acquires a statement.
     */
    public ReadingsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReadings = new EntityInsertionAdapter<Readings>(__db) {
            @Override
            public String createQuery() {
                // The id is passed through nullif(?, 0), so a Readings whose id is still 0 is
                // written with a NULL id. For an integer primary key SQLite then assigns the next
                // rowid; a nonzero id is kept as given. With OR IGNORE, a row that would break a
                // constraint, such as a duplicate id, is dropped silently and the insert reports
                // no error.
                return "INSERT OR IGNORE INTO `readings` (`id`,`instrument_id`,`reading_0`,`reading_1`,`reading_2`,`reading_3`,`reading_4`,`reading_5`,`reading_6`,`reading_7`,`reading_8`,`reading_9`,`reading_10`,`reading_11`,`reading_12`,`reading_13`,`reading_14`,`reading_15`,`time`,`dirty_reading`,`gdp_dirty`,`logger_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Readings value) {
                // The id is bound without a null branch, so it is always a number. A value of 0
                // becomes NULL through nullif in the SQL above.
                stmt.bindLong(1, value.getId());
                // Parameter order follows the column list in the query: 1 is id, 2 is
                // instrument_id, 3 to 18 are reading_0 to reading_15, 19 is time, 20 is
                // dirty_reading, 21 is gdp_dirty and 22 is logger_id. A null field is bound as SQL
                // NULL instead of being unboxed, which would throw.
                if (value.getIId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getIId().intValue());
                }
                // Reading slot k is bound at parameter k + 3. For example, reading_0 goes to 3 and
                // reading_15 goes to 18. The readings are stored as text, and a null string
                // becomes a NULL column.
                if (value.getReading0() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getReading0());
                }
                if (value.getReading1() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getReading1());
                }
                if (value.getReading2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getReading2());
                }
                if (value.getReading3() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getReading3());
                }
                if (value.getReading4() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getReading4());
                }
                if (value.getReading5() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getReading5());
                }
                if (value.getReading6() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getReading6());
                }
                if (value.getReading7() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getReading7());
                }
                if (value.getReading8() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getReading8());
                }
                if (value.getReading9() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReading9());
                }
                if (value.getReading10() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getReading10());
                }
                if (value.getReading11() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReading11());
                }
                if (value.getReading12() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReading12());
                }
                if (value.getReading13() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getReading13());
                }
                if (value.getReading14() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getReading14());
                }
                if (value.getReading15() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getReading15());
                }
                // The time is bound as a 64-bit integer. A null time is stored as NULL, so that
                // row drops out of every later time comparison in the find queries, because a
                // comparison with NULL is never true.
                if (value.getTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getTime());
                }
                // The Boolean flag is stored as an integer: true becomes 1, false becomes 0 and
                // null stays NULL. Because markClean only changes rows where dirty_reading=1 and
                // the dirty finders only select that value, a row written with a null flag is
                // never reported as dirty.
                Integer _tmp;
                Boolean dirtyReading = value.getDirtyReading();
                if (dirtyReading == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getDirtyReading().booleanValue() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, _tmp.intValue());
                }
                // gdp_dirty uses the same Boolean-to-integer mapping as dirty_reading: true is 1,
                // false is 0 and null is NULL. Only rows holding 1 are returned by
                // findDirtyReadingsGDP or cleared by markGDPClean.
                Integer _tmp_1;
                Boolean gdpDirty = value.getGdpDirty();
                if (gdpDirty == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getGdpDirty().booleanValue() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_1.intValue());
                }
                // The logger id is the last parameter, 22, and is bound as text, or as NULL when
                // absent.
                if (value.getLoggerID() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getLoggerID());
                }
            }
        };
        // Same columns and binding as the ignore adapter. Only the conflict rule differs: OR
        // REPLACE deletes any stored row that conflicts, for example one with the same id, and
        // then inserts the new one.
        this.__insertionAdapterOfReadings_1 = new EntityInsertionAdapter<Readings>(__db) {
            @Override
            public String createQuery() {
                // With REPLACE, inserting a Readings whose id is already stored replaces the whole
                // row. Any column the object holds as null, including the two flags, is stored as
                // NULL rather than keeping the old value.
                return "INSERT OR REPLACE INTO `readings` (`id`,`instrument_id`,`reading_0`,`reading_1`,`reading_2`,`reading_3`,`reading_4`,`reading_5`,`reading_6`,`reading_7`,`reading_8`,`reading_9`,`reading_10`,`reading_11`,`reading_12`,`reading_13`,`reading_14`,`reading_15`,`time`,`dirty_reading`,`gdp_dirty`,`logger_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Readings value) {
                // The parameter positions must match the column order of the REPLACE query above
                // exactly; they are the same as in the ignore adapter.
                stmt.bindLong(1, value.getId());
                if (value.getIId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getIId().intValue());
                }
                if (value.getReading0() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getReading0());
                }
                if (value.getReading1() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getReading1());
                }
                if (value.getReading2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getReading2());
                }
                if (value.getReading3() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getReading3());
                }
                if (value.getReading4() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getReading4());
                }
                if (value.getReading5() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getReading5());
                }
                if (value.getReading6() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getReading6());
                }
                if (value.getReading7() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getReading7());
                }
                if (value.getReading8() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getReading8());
                }
                if (value.getReading9() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReading9());
                }
                if (value.getReading10() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getReading10());
                }
                if (value.getReading11() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReading11());
                }
                if (value.getReading12() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReading12());
                }
                if (value.getReading13() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getReading13());
                }
                if (value.getReading14() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getReading14());
                }
                if (value.getReading15() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getReading15());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getTime());
                }
                Integer _tmp;
                Boolean dirtyReading = value.getDirtyReading();
                if (dirtyReading == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getDirtyReading().booleanValue() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, _tmp.intValue());
                }
                Integer _tmp_1;
                Boolean gdpDirty = value.getGdpDirty();
                if (gdpDirty == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getGdpDirty().booleanValue() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_1.intValue());
                }
                if (value.getLoggerID() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getLoggerID());
                }
            }
        };
        // The update adapter writes all 22 columns and then selects the target row by its id in
        // the WHERE clause, so the Readings must carry the id of a stored row.
        this.__updateAdapterOfReadings = new EntityDeletionOrUpdateAdapter<Readings>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values break a uniqueness constraint held by
                // some other row, that other row is deleted and the update proceeds. The id itself
                // is written back unchanged, because parameter 1 and the WHERE parameter carry the
                // same value.
                return "UPDATE OR REPLACE `readings` SET `id` = ?,`instrument_id` = ?,`reading_0` = ?,`reading_1` = ?,`reading_2` = ?,`reading_3` = ?,`reading_4` = ?,`reading_5` = ?,`reading_6` = ?,`reading_7` = ?,`reading_8` = ?,`reading_9` = ?,`reading_10` = ?,`reading_11` = ?,`reading_12` = ?,`reading_13` = ?,`reading_14` = ?,`reading_15` = ?,`time` = ?,`dirty_reading` = ?,`gdp_dirty` = ?,`logger_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Readings value) {
                // Parameters 1 to 22 set the columns in the same order as in the insert adapters.
                // The id here is not passed through nullif, so an id of 0 is written as 0.
                stmt.bindLong(1, value.getId());
                if (value.getIId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getIId().intValue());
                }
                if (value.getReading0() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getReading0());
                }
                if (value.getReading1() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getReading1());
                }
                if (value.getReading2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getReading2());
                }
                if (value.getReading3() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getReading3());
                }
                if (value.getReading4() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getReading4());
                }
                if (value.getReading5() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getReading5());
                }
                if (value.getReading6() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getReading6());
                }
                if (value.getReading7() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getReading7());
                }
                if (value.getReading8() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getReading8());
                }
                if (value.getReading9() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getReading9());
                }
                if (value.getReading10() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getReading10());
                }
                if (value.getReading11() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getReading11());
                }
                if (value.getReading12() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReading12());
                }
                if (value.getReading13() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getReading13());
                }
                if (value.getReading14() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getReading14());
                }
                if (value.getReading15() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getReading15());
                }
                if (value.getTime() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getTime());
                }
                Integer _tmp;
                Boolean dirtyReading = value.getDirtyReading();
                if (dirtyReading == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getDirtyReading().booleanValue() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, _tmp.intValue());
                }
                Integer _tmp_1;
                Boolean gdpDirty = value.getGdpDirty();
                if (gdpDirty == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getGdpDirty().booleanValue() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, _tmp_1.intValue());
                }
                if (value.getLoggerID() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getLoggerID());
                }
                // Parameter 23 fills the WHERE id = ? clause. If no stored row has this id, the
                // update changes nothing and raises no error.
                stmt.bindLong(23, value.getId());
            }
        };
        // Removes every row of readings in one statement, with no filter and no parameters.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM readings";
            }
        };
        this.__preparedStmtOfMarkClean = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears dirty_reading only on rows of the given instrument that hold exactly 1.
                // Rows that already hold 0 or NULL are not touched, and rows of other instruments
                // keep their flag.
                return "UPDATE readings SET dirty_reading=0 WHERE instrument_id=? AND dirty_reading=1";
            }
        };
        this.__preparedStmtOfMarkGDPClean = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The same pattern as markClean's statement, applied to gdp_dirty: for the bound
                // instrument_id, values of 1 become 0 and all other values are left as they are.
                return "UPDATE readings SET gdp_dirty=0 WHERE instrument_id=? AND gdp_dirty=1";
            }
        };
        this.__preparedStmtOfMarkAllGDPDirty = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets gdp_dirty to 1 on every row of the bound instrument, whatever the old value
                // was, including NULL. After this call, findDirtyReadingsGDP returns all of that
                // instrument's rows.
                return "UPDATE readings SET gdp_dirty=1 WHERE instrument_id=?";
            }
        };
        this.__preparedStmtOfMarkAllGDPDirty_1 = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets gdp_dirty to 1 on every row in the table, whatever its instrument or
                // previous value.
                return "UPDATE readings SET gdp_dirty=1";
            }
        };
    }

    /**
     * Inserts all given objects through the OR IGNORE adapter inside one transaction. A row that
     * hits a constraint conflict is skipped. Any other failure throws before
     * setTransactionSuccessful, so endTransaction rolls back the whole batch. Java overload
     * resolution prefers the fixed-arity insert(Readings), so a call with exactly one object
     * reaches the REPLACE overload; passing an explicit array selects this method.
     */
    @Override
    public void insert(final Readings... args) {
        // Room's guard that throws if this blocking call is made while a suspending transaction is
        // open on the database. It runs before any transaction is started here.
        this.__db.assertNotSuspendingTransaction();
        // Wrapping the adapter call in a transaction makes the batch atomic. Without it, each
        // inserted row would be committed on its own.
        this.__db.beginTransaction();
        try {
            // The adapter binds and runs its statement once per element of args. Each element must
            // be non-null, because bind reads its getters directly.
            this.__insertionAdapterOfReadings.insert(args);
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so the transaction is always closed. It commits only
            // when setTransactionSuccessful was reached and rolls back otherwise.
            this.__db.endTransaction();
        }

    }

    /**
     * Inserts a single object with OR REPLACE and returns the row id that SQLite reports for the
     * written row. An object whose id was 0 therefore gets a newly assigned id back, and a stored
     * row with the same id is replaced.
     */
    @Override
    public long insert(final Readings readings) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId returns the rowid of the row just written. For example, a Readings
            // with id 0 inserted into a table whose largest rowid is 41 would normally come back
            // as 42. The value is stored in _result before the commit so that it can be returned
            // after the finally block closes the transaction.
            long _result = this.__insertionAdapterOfReadings_1.insertAndReturnId(readings);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Overwrites the stored row that has the same id as readings, with all columns, inside its own
     * transaction. The number of changed rows is not returned, so a missing id looks the same to
     * the caller as a successful update.
     */
    @Override
    public void update(final Readings readings) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the object and runs the UPDATE once. The adapter's affected-row count
            // is discarded here.
            this.__updateAdapterOfReadings.handle(readings);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Empties the readings table inside a transaction. Once it has committed, every finder returns
     * an empty list or null and getNumReadings returns 0 for every instrument.
     */
    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released only in
        // finally, after endTransaction. This keeps it out of reuse until this call has finished
        // with it, even when executing it throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // Runs the DELETE; the changed-row count it returns is not used.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Hands the statement back to its SharedSQLiteStatement so the next call can reuse it.
            // Leaving out the release would make later calls prepare new statements instead of
            // reusing this one.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

    }

    /**
     * Marks one instrument's readings as no longer dirty, so that the dirty-reading finders stop
     * returning them. With a null instrumentID, the parameter is bound as NULL. The comparison
     * instrument_id=NULL is never true in SQL, so no row changes.
     */
    @Override
    public void markClean(final Integer instrumentID) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkClean.acquire();
        // A boxed Integer cannot be passed to bindLong when it is null, so a null argument is
        // bound as NULL explicitly. That NULL then matches no row.
        if (instrumentID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, instrumentID.intValue());
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkClean.release(_stmt);
        }

    }

    /**
     * Clears gdp_dirty for one instrument in a single transaction, touching only rows where the
     * flag is 1. A null instrumentID matches no row because the SQL compares with =.
     */
    @Override
    public void markGDPClean(final Integer instrumentID) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkGDPClean.acquire();
        if (instrumentID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, instrumentID.intValue());
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkGDPClean.release(_stmt);
        }

    }

    /**
     * Sets gdp_dirty on every row of one instrument, for example so that findDirtyReadingsGDP
     * returns its whole history again. As with the other per-instrument statements, a null
     * instrumentID is bound as NULL and updates nothing.
     */
    @Override
    public void markAllGDPDirty(final Integer instrumentID) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkAllGDPDirty.acquire();
        if (instrumentID == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, instrumentID.intValue());
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkAllGDPDirty.release(_stmt);
        }

    }

    /**
     * Table-wide form of markAllGDPDirty. No parameter is bound, so every row, including rows with
     * a NULL instrument_id, ends up with gdp_dirty set to 1.
     */
    @Override
    public void markAllGDPDirty() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkAllGDPDirty_1.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkAllGDPDirty_1.release(_stmt);
        }

    }

    /**
     * Returns every row whose dirty_reading is 1, across all instruments, as a new list. The list
     * is empty when there is no such row, never null.
     */
    @Override
    public List<Readings> findDirtyReadings() {
        // The rows are sorted by instrument_id first and then by time ascending, so each
        // instrument's dirty rows form one run in time order. For example, rows (instrument 2, t
        // 50), (1, 90), (1, 10) come back as (1, 10), (1, 90), (2, 50). The 0 passed to acquire is
        // the number of bind arguments.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE dirty_reading == 1 ORDER BY instrument_id, time ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        // Opens the cursor through DBUtil without copying it and without a cancellation signal.
        // The try that follows owns the cursor and the pooled query from this point on.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the column order of SELECT *. If a column is missing,
            // getColumnIndexOrThrow throws, the finally still closes the cursor, and the exception
            // reaches the caller.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            // The list is created with the cursor's row count as its initial capacity, so filling
            // it does not need to grow it.
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Nullable columns are checked with isNull before they are read, so SQL NULL
                // becomes a Java null rather than 0. instrument_id becomes an Integer and time a
                // Long.
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                // The stored integer is turned back into a Boolean: 0 is false, any other value is
                // true and NULL is null. A stored 2, for example, would read as true.
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                // instrument_id, time and dirty_reading are passed to the Readings constructor,
                // and all remaining columns are applied with setters below.
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                // id is read with getInt and has no null check, so it is always set to a plain
                // number.
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                // gdp_dirty is converted with the same rule as dirty_reading but applied through
                // its setter after construction: NULL gives null, 0 gives false and anything else
                // gives true.
                Integer _tmp2 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp2 == null ? null : Boolean.valueOf(_tmp2.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the query returns the pooled RoomSQLiteQuery
            // only after nothing reads from it any more. Both steps run even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same result shape and ordering as findDirtyReadings(), limited to the instrument ids in the
     * list. The IN clause is built at call time with one placeholder per element. A null list
     * throws a NullPointerException when its size is read, before any SQL runs.
     */
    @Override
    public List<Readings> findDirtyReadings(final List<Integer> InstrumentID) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM readings WHERE dirty_reading == 1 AND instrument_id IN (");
        // The number of list elements decides both how many placeholders the SQL gets and how many
        // arguments the pooled query is acquired for. The two must agree, or binding fails.
        int _inputSize = InstrumentID.size();
        // appendPlaceholders writes n question marks separated by commas. For the list [3, 7] the
        // SQL becomes ... instrument_id IN (?,?) ORDER BY instrument_id, time ASC.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY instrument_id, time ASC");
        // The query is acquired with room for exactly _inputSize arguments, because the SQL has no
        // other parameters.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize + 0);
        // Bind positions are 1-based and follow the list order. For [3, 7], 3 is bound at 1 and 7
        // at 2. A null element is bound as NULL and matches no row inside IN. A repeated id gives
        // no extra rows, because IN only tests whether a value is in the list.
        int _argIndex = 1;
        for (Integer _item : InstrumentID) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
        }
        // Binding happens before this guard and before the query opens. If binding throws, the
        // pooled query is never released, because the try only starts after the cursor is opened.
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0);
                Readings _item_1 = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item_1.setId(_cursor.getInt(_cursorIndexOfId));
                _item_1.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item_1.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item_1.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item_1.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item_1.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item_1.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item_1.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item_1.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item_1.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item_1.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item_1.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item_1.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item_1.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item_1.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item_1.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item_1.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_2 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item_1.setGdpDirty(_tmp_2 == null ? null : Boolean.valueOf(_tmp_2.intValue() != 0));
                _item_1.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of readings, grouped by instrument and in time order within each
     * instrument, as a new list that may be empty.
     */
    @Override
    public List<Readings> findAllReadingsOrderInst() {
        // Both sort keys are ascending: instrument_id first, then time. Rows whose instrument_id
        // or time is NULL come first within their ordering, because SQLite sorts NULL before every
        // other value.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings ORDER BY instrument_id,time ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose gdp_dirty is 1, across all instruments. markGDPClean removes an
     * instrument's rows from this result, and either markAllGDPDirty puts them back.
     */
    @Override
    public List<Readings> findDirtyReadingsGDP() {
        // Same ordering as the other dirty finder: by instrument, then by ascending time. Rows
        // with gdp_dirty 0 or NULL are left out.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE gdp_dirty == 1 ORDER BY instrument_id, time ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of the table as a new list, ordered mainly by id.
     */
    @Override
    public List<Readings> findAllReadings() {
        // DESC applies only to time, and id is sorted ascending. Because id values do not repeat,
        // time never changes the order here, so the rows come back in ascending id order. For
        // example, ids 5, 2, 9 return as 2, 5, 9.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings ORDER BY id,time DESC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all rows of one instrument as a new list, which is empty when the instrument has no
     * rows. Because instrumentID is a primitive int, no NULL is ever bound and rows with a NULL
     * instrument_id are never returned.
     */
    @Override
    public List<Readings> findByInstrumentId(final int instrumentID) {
        // With a single placeholder, IN (?) matches the same rows as instrument_id = ?. ORDER BY
        // time is ascending by default, and rows with a NULL time come first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE instrument_id IN (?) ORDER BY time", 1);
        _statement.bindLong(1, instrumentID);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            List<Readings> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the greatest time for one instrument, or null when the instrument has
     * no rows. Which of several rows with an equal greatest time is returned is not fixed by the
     * query.
     */
    @Override
    public Readings findRecentReading(final int instrumentID) {
        Readings _result;
        // Sorting by time descending and taking one row picks the newest reading. With times 100,
        // 200 and 300, the row at 300 is returned. A row with a NULL time sorts last here, so it
        // is returned only when every row of the instrument has a NULL time.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE instrument_id IN (?) ORDER BY time DESC LIMIT 1", 1);
        _statement.bindLong(1, instrumentID);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            // Only the first row is read, because LIMIT 1 guarantees there is at most one.
            // moveToFirst returning false means the result is empty.
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                // An empty result maps to null instead of throwing, so the caller has to check for
                // null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the smallest time for one instrument, or null when it has none. It is
     * the counterpart of findRecentReading.
     */
    @Override
    public Readings findOldestReading(final int instrumentID) {
        Readings _result;
        // The ascending sort with LIMIT 1 picks the earliest row. With times 100, 200 and 300, the
        // row at 100 is returned. SQLite sorts NULL first, so a row with a NULL time wins over
        // every timed row of the same instrument.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE instrument_id IN (?) ORDER BY time ASC LIMIT 1", 1);
        _statement.bindLong(1, instrumentID);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the earliest row of one instrument whose time is at or after the given time, or null
     * when there is none. An exact match counts as a result.
     */
    @Override
    public Readings findReadingAfterDate(final int instrumentID, final long time) {
        Readings _result;
        // Because of >=, a row stamped exactly at the given time is returned. With times 100, 200
        // and 300 and an argument of 200, the result is the row at 200, and an argument of 301
        // gives null. Rows with a NULL time never pass the comparison.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from readings WHERE instrument_id IN (?) AND time >= (?) ORDER BY time ASC LIMIT 1", 2);
        _statement.bindLong(1, instrumentID);
        _statement.bindLong(2, time);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the latest row of one instrument whose time is at or before the given time, or null
     * when every row is later or the instrument has no rows.
     */
    @Override
    public Readings findReadingBeforeDate(final int instrumentID, final long time) {
        Readings _result;
        // The mirror of findReadingAfterDate: with <= and a descending sort, times 100, 200 and
        // 300 and an argument of 200 return the row at 200, an argument of 250 also returns 200,
        // and an argument of 99 gives null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from readings WHERE instrument_id IN (?) AND time <= (?) ORDER BY time DESC LIMIT 1", 2);
        _statement.bindLong(1, instrumentID);
        _statement.bindLong(2, time);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row of one instrument strictly after the given time, or null. Unlike
     * findReadingAfterDate, a row at exactly that time is skipped, which lets a caller step
     * forward from a reading it already holds by passing that reading's time.
     */
    @Override
    public Readings findNextReading(final int instrumentID, final long time) {
        Readings _result;
        // Strict > with an ascending sort: with times 100, 200 and 300 and an argument of 200, the
        // result is the row at 300, and an argument of 300 gives null. Another row with exactly
        // the same time as the argument is skipped as well.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE instrument_id IN (?) AND time > (?) ORDER BY time LIMIT 1", 2);
        _statement.bindLong(1, instrumentID);
        _statement.bindLong(2, time);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the last row of one instrument strictly before the given time, or null. It is the
     * backward step that matches findNextReading.
     */
    @Override
    public Readings findPrevReading(final int instrumentID, final long time) {
        Readings _result;
        // Strict < with a descending sort: with times 100, 200 and 300 and an argument of 200, the
        // result is the row at 100, and an argument of 100 gives null. Rows with a NULL time never
        // satisfy the comparison.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM readings WHERE instrument_id IN (?) AND time < (?) ORDER BY time DESC LIMIT 1", 2);
        _statement.bindLong(1, instrumentID);
        _statement.bindLong(2, time);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIId = CursorUtil.getColumnIndexOrThrow(_cursor, "instrument_id");
            int _cursorIndexOfReading0 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_0");
            int _cursorIndexOfReading1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_1");
            int _cursorIndexOfReading2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_2");
            int _cursorIndexOfReading3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_3");
            int _cursorIndexOfReading4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_4");
            int _cursorIndexOfReading5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_5");
            int _cursorIndexOfReading6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_6");
            int _cursorIndexOfReading7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_7");
            int _cursorIndexOfReading8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_8");
            int _cursorIndexOfReading9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_9");
            int _cursorIndexOfReading10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_10");
            int _cursorIndexOfReading11 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_11");
            int _cursorIndexOfReading12 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_12");
            int _cursorIndexOfReading13 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_13");
            int _cursorIndexOfReading14 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_14");
            int _cursorIndexOfReading15 = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_15");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfDirtyReading = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty_reading");
            int _cursorIndexOfGdpDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "gdp_dirty");
            int _cursorIndexOfLoggerID = CursorUtil.getColumnIndexOrThrow(_cursor, "logger_id");
            if (_cursor.moveToFirst()) {
                Integer _tmpIId = _cursor.isNull(_cursorIndexOfIId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIId));
                Long _tmpTime = _cursor.isNull(_cursorIndexOfTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTime));
                Integer _tmp = _cursor.isNull(_cursorIndexOfDirtyReading) ? null : _cursor.getInt(_cursorIndexOfDirtyReading);
                Boolean _tmpDirtyReading = _tmp == null ? null : Boolean.valueOf(_tmp.intValue() != 0);
                Readings _item = new Readings(_tmpIId, _tmpTime, _tmpDirtyReading);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setReading0(_cursor.getString(_cursorIndexOfReading0));
                _item.setReading1(_cursor.getString(_cursorIndexOfReading1));
                _item.setReading2(_cursor.getString(_cursorIndexOfReading2));
                _item.setReading3(_cursor.getString(_cursorIndexOfReading3));
                _item.setReading4(_cursor.getString(_cursorIndexOfReading4));
                _item.setReading5(_cursor.getString(_cursorIndexOfReading5));
                _item.setReading6(_cursor.getString(_cursorIndexOfReading6));
                _item.setReading7(_cursor.getString(_cursorIndexOfReading7));
                _item.setReading8(_cursor.getString(_cursorIndexOfReading8));
                _item.setReading9(_cursor.getString(_cursorIndexOfReading9));
                _item.setReading10(_cursor.getString(_cursorIndexOfReading10));
                _item.setReading11(_cursor.getString(_cursorIndexOfReading11));
                _item.setReading12(_cursor.getString(_cursorIndexOfReading12));
                _item.setReading13(_cursor.getString(_cursorIndexOfReading13));
                _item.setReading14(_cursor.getString(_cursorIndexOfReading14));
                _item.setReading15(_cursor.getString(_cursorIndexOfReading15));
                Integer _tmp_1 = _cursor.isNull(_cursorIndexOfGdpDirty) ? null : _cursor.getInt(_cursorIndexOfGdpDirty);
                _item.setGdpDirty(_tmp_1 == null ? null : Boolean.valueOf(_tmp_1.intValue() != 0));
                _item.setLoggerID(_cursor.getString(_cursorIndexOfLoggerID));
                _result = _item;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns how many rows of one instrument have a non-NULL id, as an int. An instrument with no
     * rows gives 0.
     */
    @Override
    public int getNumReadings(final int instrumentID) {
        // COUNT(id) skips rows where id is NULL. Because this is an aggregate with no GROUP BY,
        // the query returns exactly one row even when nothing matches, and that row then holds 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM readings where instrument_id IN (?)", 1);
        _statement.bindLong(1, instrumentID);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // The count is in column 0, the only column the SELECT produces.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            }
            // Fallback used only if the cursor has no row at all. The aggregate query above
            // normally yields one row, so this return is a safety default of 0.
            return 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
