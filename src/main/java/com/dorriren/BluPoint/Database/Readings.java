/*
 * Defines the Room table of readings. Each row holds sixteen reading values as text, a timestamp,
 * a logger identifier and the key of the instrument it belongs to. getReading/setReading map slots
 * 0 to 15 onto the fixed fields, using the same 0 to 15 numbering as the anchors and reading units
 * in Instruments. Two independent flags mark a row as pending: ReadingsDao.markClean clears
 * dirtyReading, markGDPClean clears gdpDirty, and ReadingsDao can set gdpDirty again in bulk. The
 * foreign key makes the parent Instruments row's deletion cascade to its readings.
 */
package com.dorriren.BluPoint.Database;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The foreign key ties iId to Instruments.id with onDelete CASCADE, so deleting an instrument row
 * also removes its readings, whether it is deleted by entity or by name through InstrumentsDao.
 * The composite index on id and iId sits beside the single-column iId index declared on the field.
 */
@Entity(tableName = "Readings",
        foreignKeys = {@ForeignKey(entity = Instruments.class,
                parentColumns = "id",
                childColumns = "iId",
                onDelete = CASCADE)},
        indices = {@Index(value = {"id", "iId"})
        })
public class Readings {
    // Starts at 0 so that Room treats the row as new on insert and SQLite assigns the key.
    // ReadingsDao.update, markClean and markGDPClean find the row by this value, so it must hold
    // the key assigned at insert.
    @PrimaryKey(autoGenerate = true)
        private int id = 0;

        // Each of the sixteen reading slots starts as the text "0.0", so a slot that was never
        // written reads back as that string rather than as empty or null.
        @ColumnInfo(name ="reading0")
        private String reading0="0.0";

        @ColumnInfo(name ="reading1")
        private String reading1="0.0";

        @ColumnInfo(name ="reading2")
        private String reading2="0.0";

        @ColumnInfo(name ="reading3")
        private String reading3="0.0";

        @ColumnInfo(name ="reading4")
        private String reading4="0.0";

        @ColumnInfo(name ="reading5")
        private String reading5="0.0";

        @ColumnInfo(name ="reading6")
        private String reading6="0.0";

        @ColumnInfo(name ="reading7")
        private String reading7="0.0";

        @ColumnInfo(name ="reading8")
        private String reading8="0.0";

        @ColumnInfo(name ="reading9")
        private String reading9="0.0";

        @ColumnInfo(name ="reading10")
        private String reading10="0.0";

        @ColumnInfo(name ="reading11")
        private String reading11="0.0";

        @ColumnInfo(name ="reading12")
        private String reading12="0.0";

        @ColumnInfo(name ="reading13")
        private String reading13="0.0";

        @ColumnInfo(name ="reading14")
        private String reading14="0.0";

        @ColumnInfo(name ="reading15")
        private String reading15="0.0";


        // Replaced by the constructor argument. ReadingsDao sorts and compares on this column
        // numerically; for example, findRecentReading picks the largest time for an instrument.
        @ColumnInfo(name="time")
        private Long time=0L;

        // ReadingsDao.findDirtyReadings returns rows where this is stored as 1, and markClean sets
        // it to 0 for a single row.
        @ColumnInfo(name="dirtyReading")
        private Boolean dirtyReading = true;

        @ColumnInfo(name ="loggerID")
        private String loggerID="";

    // Holds the parent Instruments.id and is indexed on its own for the iId = :id lookups in
    // ReadingsDao and for the cascading delete. Because it is an Integer it may be null, and
    // SQLite does not check a null foreign key against the parent table.
    @ColumnInfo(index = true)
        private Integer iId;

        // Has no initializer, so the constructor sets it. markGDPClean clears it for one row, and
        // the markAllGDPDirty queries set it again in bulk.
        @ColumnInfo(name="gdpDirty")
        private Boolean gdpDirty;

        // Here iId is the parent instrument's key, not this row's key. Both dirty flags start from
        // the same dirtyReading argument.
        public Readings(Integer iId,Long time,Boolean dirtyReading) {
        Boolean localItem= true;
            this.iId=iId;
            this.time = time;
            this.dirtyReading = dirtyReading;
            // Passing null leaves both flags null, and neither findDirtyReadings nor
            // findDirtyReadingsGDP selects such a row.
            this.gdpDirty = dirtyReading;

        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Integer getIId() {
            return iId;
        }

        // Takes an int while the field is an Integer, so this setter cannot put back a null key.
        public void setIId(int iId) {
            this.iId = iId;
        }

        public String getReading0() {
            return reading0;
        }

        public void setReading0(String reading) {
            this.reading0 = reading;
        }

        public String getReading1() {
            return reading1;
        }

        public void setReading1(String reading1) {
            this.reading1 = reading1;
        }

        public String getReading2() {
            return reading2;
        }

        public void setReading2(String reading2) {
            this.reading2 = reading2;
        }

        public String getReading3() {
            return reading3;
        }

        public void setReading3(String reading3) {
            this.reading3 = reading3;
        }

        public String getReading4() {
            return reading4;
        }

        public void setReading4(String reading4) {
            this.reading4 = reading4;
        }

        public String getReading5() {
            return reading5;
        }

        public void setReading5(String reading5) {
            this.reading5 = reading5;
        }

        public String getReading6() {
            return reading6;
        }

        public void setReading6(String reading6) {
            this.reading6 = reading6;
        }

        public String getReading7() {
            return reading7;
        }

        public void setReading7(String reading7) {
            this.reading7 = reading7;
        }

        public String getReading8() {
            return reading8;
        }

        public void setReading8(String reading8) {
            this.reading8 = reading8;
        }

        public String getReading9() {
            return reading9;
        }

        public void setReading9(String reading9) {
            this.reading9 = reading9;
        }

        public String getReading10() {
            return reading10;
        }

        public void setReading10(String reading10) {
            this.reading10 = reading10;
        }

        public String getReading11() {
            return reading11;
        }

        public void setReading11(String reading11) {
            this.reading11 = reading11;
        }

        public String getReading12() {
            return reading12;
        }

        public void setReading12(String reading12) {
            this.reading12 = reading12;
        }

        public String getReading13() {
            return reading13;
        }

        public void setReading13(String reading13) {
            this.reading13 = reading13;
        }

        public String getReading14() {
            return reading14;
        }

        public void setReading14(String reading14) {
            this.reading14 = reading14;
        }

        public String getReading15() {
            return reading15;
        }

        public void setReading15(String reading15) {
            this.reading15 = reading15;
        }

        // Returns the text of slot readingNum. An out-of-range slot returns "", which differs from
        // the "0.0" an unwritten in-range slot holds: getReading(2) on a new row gives "0.0",
        // while getReading(16) gives "".
        public String getReading(int readingNum) {
            switch (readingNum) {
                case 0:
                    return getReading0();
                case 1:
                    return getReading1();
                case 2:
                    return getReading2();
                case 3:
                    return getReading3();
                case 4:
                    return getReading4();
                case 5:
                    return getReading5();
                case 6:
                    return getReading6();
                case 7:
                    return getReading7();
                case 8:
                    return getReading8();
                case 9:
                    return getReading9();
                case 10:
                    return getReading10();
                case 11:
                    return getReading11();
                case 12:
                    return getReading12();
                case 13:
                    return getReading13();
                case 14:
                    return getReading14();
                case 15:
                    return getReading15();
                default:
                    return "";
            }
        }

        // Writes slot readingNum through the per-slot setters and ignores any slot outside 0 to
        // 15. Neither flag changes here. A row edited after insert must be flagged with
        // setDirtyReading or setGdpDirty before ReadingsDao.update for the dirty queries to return
        // it.
        public void setReading(int readingNum, String reading) {
            switch (readingNum) {
                case 0:
                    setReading0(reading);
                    break;
                case 1:
                    setReading1(reading);
                    break;
                case 2:
                    setReading2(reading);
                    break;
                case 3:
                    setReading3(reading);
                    break;
                case 4:
                    setReading4(reading);
                    break;
                case 5:
                    setReading5(reading);
                    break;
                case 6:
                    setReading6(reading);
                    break;
                case 7:
                    setReading7(reading);
                    break;
                case 8:
                    setReading8(reading);
                    break;
                case 9:
                    setReading9(reading);
                    break;
                case 10:
                    setReading10(reading);
                    break;
                case 11:
                    setReading11(reading);
                    break;
                case 12:
                    setReading12(reading);
                    break;
                case 13:
                    setReading13(reading);
                    break;
                case 14:
                    setReading14(reading);
                    break;
                case 15:
                    setReading15(reading);
                    break;
            }
        }

        public Boolean getDirtyReading() {
        return dirtyReading;
    }

        public void setDirtyReading(Boolean dirtyReading) {
            this.dirtyReading = dirtyReading;
        }

        public Boolean getGdpDirty() {
        return gdpDirty;
    }

        public void setGdpDirty(Boolean gdpDirty) {
        this.gdpDirty = gdpDirty;
    }

        public String getLoggerID() {
        return loggerID;
    }

        public void setLoggerID(String loggerID) {
        this.loggerID = loggerID;
    }

    }
