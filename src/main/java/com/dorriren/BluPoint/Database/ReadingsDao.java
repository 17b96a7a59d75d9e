/*
 * Declares the Room queries on the Readings table: inserts and updates, lookups by instrument key
 * ordered by time, single-row neighbours around a timestamp, counts, and queries that find, clear
 * or set the two pending flags dirtyReading and gdpDirty. Each single-row lookup returns null when
 * no row qualifies.
 */
package com.dorriren.BluPoint.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ReadingsDao {
    @Insert
    void insert(Readings... Readings);

    @Insert
    long insert(Readings Readings);

    @Update
    void update(Readings Readings);

    @Query("SELECT * FROM Readings WHERE iId = :id ORDER by time DESC")
    List<Readings> findByInstrumentId(int id);

    @Query("SELECT * FROM Readings ORDER by time DESC")
    List<Readings> findAllReadings();

    @Query("SELECT * FROM Readings ORDER BY iId,time ASC")
    List<Readings> findAllReadingsOrderInst();

    @Query("UPDATE Readings SET dirtyReading = 0 WHERE id = :id")
    void markClean(Integer id);

    @Query("UPDATE Readings SET gdpDirty = 0 WHERE id = :id")
    void markGDPClean(Integer id);

    @Query("Select * FROM Readings WHERE dirtyReading LIKE 1")
    List<Readings> findDirtyReadings();

    @Query("Select * FROM Readings WHERE gdpDirty LIKE 1")
    List<Readings> findDirtyReadingsGDP();

    /**
     * Changes only rows whose gdpDirty is 0, so rows holding NULL stay NULL and stay out of
     * findDirtyReadingsGDP. The overload below sets the flag on every row whose iId matches
     * through LIKE, whatever its current value.
     */
    @Query("UPDATE Readings SET gdpDirty = 1 WHERE gdpDirty = 0")
    void markAllGDPDirty();

    @Query("UPDATE Readings SET gdpDirty = 1 WHERE iId like :instrumentId")
    void markAllGDPDirty(Integer instrumentId);

    @Query("DELETE FROM Readings")
    void deleteAll();

    @Query("SELECT COUNT() FROM Readings WHERE iId = :id")
    int getNumReadings(int id);

    @Query("SELECT * FROM Readings WHERE iId = :id ORDER BY time DESC LIMIT 1")
    Readings findRecentReading(int id);

    @Query("SELECT * FROM Readings WHERE iId = :id ORDER BY time ASC LIMIT 1")
    Readings findOldestReading(int id);

    /**
     * The strict comparison skips a reading stamped exactly at date. With readings at 100, 200 and
     * 300, findReadingAfterDate(id, 200) returns the one at 300 and findReadingBeforeDate(id, 200)
     * returns the one at 100. findNextReading and findPrevReading run the same two queries.
     */
    @Query("SELECT * FROM Readings WHERE iId = :id AND time > :date ORDER BY time ASC LIMIT 1")
    Readings findReadingAfterDate(int id, long date);

    @Query("SELECT * FROM Readings WHERE iId = :id AND time < :date ORDER BY time DESC LIMIT 1")
    Readings findReadingBeforeDate(int id, long date);

    @Query("SELECT * FROM Readings WHERE iId = :id AND time > :date ORDER BY time ASC LIMIT 1")
    Readings findNextReading(int id, long date);

    @Query("SELECT * FROM Readings WHERE iId = :id AND time < :date ORDER BY time DESC LIMIT 1")
    Readings findPrevReading(int id, long date);

    /**
     * Room expands :list into one placeholder per element, and an empty list matches no rows.
     */
    @Query("SELECT * FROM Readings WHERE dirtyReading LIKE 1 AND iId IN (:list)")
    List<Readings> findDirtyReadings(List<Integer> list);

}
