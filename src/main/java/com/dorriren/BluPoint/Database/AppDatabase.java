/*
 * Provides one shared Room database over the instruments and readings tables, built lazily by
 * getDatabase and reused afterwards. Callers get data through the two DAO accessors, so they must
 * obtain the database from getDatabase first. Opening an older file runs the registered migrations
 * in version order up to 12. Creating a fresh file runs the onCreate callback, which hands work to
 * prePopulateDB.
 */
package com.dorriren.BluPoint.Database;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {Instruments.class, Readings.class}, version = 12)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DB_NAME = "dorriren.db";
    // volatile makes the fully built instance visible to other threads once the double-checked
    // lock in getDatabase publishes it.
    private static volatile AppDatabase INSTANCE;
    private static String TAG = "YPDatabase";

    // Adds two readings columns; existing rows take the column defaults, so gdp_dirty starts at 1
    // for each of them.
    static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE readings ADD COLUMN gdp_dirty INTEGER DEFAULT 1");
            database.execSQL("ALTER TABLE readings ADD COLUMN logger_id TEXT DEFAULT ''");
        }
    };
    static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only allows adding a NOT NULL column with a non-null default, so every
            // existing row gets a value; slot 0 defaults to 2 while slots 1 to 15 default to 22.
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_0_unit INTEGER NOT NULL DEFAULT 2");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_1_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_2_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_3_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_4_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_5_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_6_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_7_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_8_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_9_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_10_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_11_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_12_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_13_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_14_unit INTEGER NOT NULL DEFAULT 22");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reading_15_unit INTEGER NOT NULL DEFAULT 22");
        }
    };

    static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // These four text columns default to the empty string rather than null for existing
            // instrument rows.
            database.execSQL("ALTER TABLE instruments ADD COLUMN instrument_alt_name TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE instruments ADD COLUMN instrument_azimuth TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE instruments ADD COLUMN instrument_dip TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE instruments ADD COLUMN reference_anchor TEXT DEFAULT ''");
        }
    };
    public abstract InstrumentsDao instrumentsDao();
    public abstract ReadingsDao readingsDao();
    public static AppDatabase getDatabase(final Context context) {
        // The first check skips locking once the instance is built; the second check, inside the
        // lock, stops two threads that both saw null from each building a database.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context, AppDatabase.class, DB_NAME).addCallback(new Callback() {
                        @Override
                        public void onCreate(SupportSQLiteDatabase db) {
                            super.onCreate(db);
                            // onCreate runs only when the database file is first created, not when
                            // an existing file is opened or migrated.
                            prePopulateDB();
                        }
                    })

                    .addMigrations(MIGRATION_9_10)
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .build();
                }
            }
        }
        return INSTANCE;
    }
    private static void prePopulateDB() {
        Log.d(TAG, "Prepopulating DB");
        // The work runs on a new thread, so onCreate returns without waiting for it.
        new Thread(() -> {
            Instruments defaultInstrument = new Instruments("000000000", true);
        }).start();
    }
}
