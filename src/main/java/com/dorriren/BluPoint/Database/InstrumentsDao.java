/*
 * Declares the Room operations on the Instruments table: insert, update and delete by entity,
 * delete by name pattern, lookup by id or instrumentID, and the queries that find or raise the
 * dirty flag.
 */
package com.dorriren.BluPoint.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface InstrumentsDao {
    @Insert
    void insert(Instruments... Instruments);

    @Insert
    long insert(Instruments Instruments);

    @Update
    void update(Instruments Instruments);

    @Delete
    int delete(Instruments Instruments);

    @Query("DELETE FROM Instruments WHERE instrumentName like :name")
    int delete(String name);

    @Query("DELETE FROM Instruments")
    void deleteAll();

    @Query("SELECT * FROM Instruments")
    List<Instruments> getAllInstruments();

    @Query("SELECT * FROM Instruments WHERE id = :id")
    Instruments findById(int id);

    /**
     * Matches the instrumentID column with LIKE, so % and _ act as wildcards and ASCII case is
     * ignored. Returns null when no row matches.
     */
    @Query("SELECT * FROM Instruments WHERE instrumentID LIKE :name")
    Instruments findByName(String name);

    @Query("SELECT * FROM Instruments WHERE dirtyInstrument LIKE 1")
    List<Instruments> getAllDirty();

    @Query("UPDATE Instruments SET dirtyInstrument = 1")
    void markAllDirty();
}
