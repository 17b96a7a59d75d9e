/*
 * Defines the Room table of instruments: one row per instrument, with text fields for site
 * details, coordinates and sixteen anchor slots, plus sixteen integer reading-unit codes. The
 * indexed accessors getAnchor/setAnchor and getReadingUnit/setReadingUnit map a slot number from 0
 * to 15 onto the matching fixed field, so callers can loop over slots. Most content setters raise
 * dirtyInstrument. InstrumentsDao.getAllDirty reads that flag to find pending rows, markAllDirty
 * raises it for every row, and setDirtyInstrument is the way to lower it. Readings rows point back
 * to an instrument through its generated id.
 */
package com.dorriren.BluPoint.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "Instruments",
        indices = { @Index(value ="instrumentID", unique = true)})
public class Instruments {
    // Left at 0 until insert, so SQLite assigns the key. Readings.iId stores this value rather
    // than instrumentID, so a row deleted and inserted again under the same instrumentID gets a
    // new id.
    @PrimaryKey (autoGenerate = true)
    private int id;

    // Text columns from here through the anchors start as empty strings. A freshly built
    // instrument therefore returns "" rather than null from their getters until they are set.
    @ColumnInfo(name ="instrumentName")
    private String instrumentName="";

    @ColumnInfo(name ="type")
    private String type="";

    @ColumnInfo(name ="project")
    private String project="";

    @ColumnInfo(name ="location")
    private String location="";

    // The column is named Level with a capital L while the field is level. SQLite column names are
    // case-insensitive, so raw queries may use either spelling.
    @ColumnInfo(name ="Level")
    private String level="";

    @ColumnInfo(name ="borehole")
    private String borehole="";

    @ColumnInfo(name ="stiffness")
    private String stiffness="";

    @ColumnInfo(name ="capacity")
    private String capacity="";

    // bulbed, zeroTimeStamp and installDate start with non-null defaults (false, 0L, 0L). Their
    // setters accept null, which is then stored as SQL NULL, and unboxing that value throws
    // NullPointerException.
    @ColumnInfo(name ="bulbed")
    private Boolean bulbed=false;

    @ColumnInfo(name ="zeroTimeStamp")
    private Long zeroTimeStamp=0L;

    @ColumnInfo(name ="installDate")
    private Long installDate=0L;

    @ColumnInfo(name ="installedBy")
    private String installedBy="";

    @ColumnInfo(name ="purpose")
    private String purpose="";

    @ColumnInfo(name ="notes")
    private String notes="";

    // The "" here is replaced by "HAC" in the only constructor, so every instance starts with that
    // value unless the row stored something else.
    @ColumnInfo(name ="headAt")
    private String headAt="";

    @ColumnInfo(name ="referenceAnchor")
    private String referenceAnchor="";

    // Coordinates are kept as text. An unset coordinate is the empty string, and any numeric use
    // needs parsing by the caller.
    @ColumnInfo(name ="coordE")
    private String coordE="";

    @ColumnInfo(name ="coordN")
    private String coordN="";

    @ColumnInfo(name ="coordD")
    private String coordD="";

    @ColumnInfo(name ="azimuth")
    private String azimuth="";

    @ColumnInfo(name ="dip")
    private String dip="";

    // Sixteen anchor slots, numbered 0 to 15 by their suffix, each in its own column. getAnchor
    // and setAnchor address them by number.
    @ColumnInfo(name ="anchor0")
    private String anchor0="";

    @ColumnInfo(name ="anchor1")
    private String anchor1="";

    @ColumnInfo(name ="anchor2")
    private String anchor2="";

    @ColumnInfo(name ="anchor3")
    private String anchor3="";

    @ColumnInfo(name ="anchor4")
    private String anchor4="";

    @ColumnInfo(name ="anchor5")
    private String anchor5="";

    @ColumnInfo(name ="anchor6")
    private String anchor6="";

    @ColumnInfo(name ="anchor7")
    private String anchor7="";

    @ColumnInfo(name ="anchor8")
    private String anchor8="";

    @ColumnInfo(name ="anchor9")
    private String anchor9="";

    @ColumnInfo(name ="anchor10")
    private String anchor10="";

    @ColumnInfo(name ="anchor11")
    private String anchor11="";

    @ColumnInfo(name ="anchor12")
    private String anchor12="";

    @ColumnInfo(name ="anchor13")
    private String anchor13="";

    @ColumnInfo(name ="anchor14")
    private String anchor14="";

    @ColumnInfo(name ="anchor15")
    private String anchor15="";

    // Sixteen integer unit codes, one per reading slot from 0 to 15, with no initializer here. The
    // constructor fills every one of them, and getReadingUnit/setReadingUnit reach them by slot
    // number.
    @ColumnInfo(name ="reading0Unit")
    private int reading0Unit;

    @ColumnInfo(name ="reading1Unit")
    private int reading1Unit;

    @ColumnInfo(name ="reading2Unit")
    private int reading2Unit;

    @ColumnInfo(name ="reading3Unit")
    private int reading3Unit;

    @ColumnInfo(name ="reading4Unit")
    private int reading4Unit;

    @ColumnInfo(name ="reading5Unit")
    private int reading5Unit;

    @ColumnInfo(name ="reading6Unit")
    private int reading6Unit;

    @ColumnInfo(name ="reading7Unit")
    private int reading7Unit;

    @ColumnInfo(name ="reading8Unit")
    private int reading8Unit;

    @ColumnInfo(name ="reading9Unit")
    private int reading9Unit;

    @ColumnInfo(name ="reading10Unit")
    private int reading10Unit;

    @ColumnInfo(name ="reading11Unit")
    private int reading11Unit;

    @ColumnInfo(name ="reading12Unit")
    private int reading12Unit;

    @ColumnInfo(name ="reading13Unit")
    private int reading13Unit;

    @ColumnInfo(name ="reading14Unit")
    private int reading14Unit;

    @ColumnInfo(name ="reading15Unit")
    private int reading15Unit;

    // There is no initializer, so the value comes from the constructor argument. Passing null
    // leaves the flag null, and such a row is not returned by InstrumentsDao.getAllDirty, which
    // selects only rows where the flag is stored as 1.
    @ColumnInfo(name ="dirtyInstrument")
    private Boolean dirtyInstrument;

    // Unique key matched by InstrumentsDao.findByName. It is set by the constructor and by
    // setInstrumentID.
    @ColumnInfo(name ="instrumentID")
    private String instrumentID;


    // Writes unitValue into the field for slot readingNum. A slot outside 0 to 15 matches no case,
    // so nothing changes. Unlike the anchor setters it leaves dirtyInstrument alone. For example,
    // setReadingUnit(4, 7) sets reading4Unit to 7, while setReadingUnit(16, 7) does nothing.
    public void setReadingUnit(int readingNum, int unitValue) {
        switch (readingNum) {
            case 0:
                reading0Unit = unitValue;
                break;
            case 1:
                reading1Unit = unitValue;
                break;
            case 2:
                reading2Unit = unitValue;
                break;
            case 3:
                reading3Unit = unitValue;
                break;
            case 4:
                reading4Unit = unitValue;
                break;
            case 5:
                reading5Unit = unitValue;
                break;
            case 6:
                reading6Unit = unitValue;
                break;
            case 7:
                reading7Unit = unitValue;
                break;
            case 8:
                reading8Unit = unitValue;
                break;
            case 9:
                reading9Unit = unitValue;
                break;
            case 10:
                reading10Unit = unitValue;
                break;
            case 11:
                reading11Unit = unitValue;
                break;
            case 12:
                reading12Unit = unitValue;
                break;
            case 13:
                reading13Unit = unitValue;
                break;
            case 14:
                reading14Unit = unitValue;
                break;
            case 15:
                reading15Unit = unitValue;
                break;
        }
    }

    // Returns the unit for slot readingNum, boxed as Integer so that an out-of-range slot can
    // yield null. With the constructor values, getReadingUnit(0) gives 2, getReadingUnit(5) gives
    // 22 and getReadingUnit(16) gives null. Assigning that null to an int throws
    // NullPointerException.
    public Integer getReadingUnit(int readingNum) {
        switch (readingNum) {
            case 0:
                return reading0Unit;
            case 1:
                return reading1Unit;
            case 2:
                return reading2Unit;
            case 3:
                return reading3Unit;
            case 4:
                return reading4Unit;
            case 5:
                return reading5Unit;
            case 6:
                return reading6Unit;
            case 7:
                return reading7Unit;
            case 8:
                return reading8Unit;
            case 9:
                return reading9Unit;
            case 10:
                return reading10Unit;
            case 11:
                return reading11Unit;
            case 12:
                return reading12Unit;
            case 13:
                return reading13Unit;
            case 14:
                return reading14Unit;
            case 15:
                return reading15Unit;
            default:
                return null;
        }
    }

    // The key is normally assigned by SQLite on insert. protected still allows access from the
    // rest of this package.
    protected void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    // Fills every reading-unit slot with a starting code (2 for slot 0, 22 for slots 1 to 15),
    // sets headAt to "HAC", and takes the dirty flag and instrumentID as given. All other columns
    // keep their field initializers, so text fields are "" and the id stays 0 until insert assigns
    // one.
    public Instruments(String instrumentID, Boolean dirtyInstrument) {
        Boolean localItem= true;
        reading0Unit=2;
        reading1Unit=22;
        reading2Unit=22;
        reading3Unit=22;
        reading4Unit=22;
        reading5Unit=22;
        reading6Unit=22;
        reading7Unit=22;
        reading8Unit=22;
        reading9Unit=22;
        reading10Unit=22;
        reading11Unit=22;
        reading12Unit=22;
        reading13Unit=22;
        reading14Unit=22;
        reading15Unit=22;
        this.dirtyInstrument = dirtyInstrument;
        this.instrumentID=instrumentID;
        this.headAt="HAC";
    }

    public String getInstrumentID() {
        return this.instrumentID;
    }

    // Writes the key without raising dirtyInstrument. Changing only the instrumentID therefore
    // leaves the row out of getAllDirty unless the flag is set separately.
    public void setInstrumentID(String instrumentID) {
        this.instrumentID = instrumentID;
    }

    public String getType() {
        return type;
    }

    // Every content setter from here on also sets dirtyInstrument to true. On load the DAO puts the
    // stored flag back after them.
    public void setType(String type) {
        this.type = type;
        dirtyInstrument = true;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
        dirtyInstrument = true;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
        dirtyInstrument = true;
    }

    public String getBorehole() {
        return borehole;
    }

    public void setBorehole(String borehole) {
        this.borehole = borehole;
        dirtyInstrument = true;
    }

    public String getStiffness() {
        return stiffness;
    }

    public void setStiffness(String stiffness) {
        this.stiffness = stiffness;
        dirtyInstrument = true;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
        dirtyInstrument = true;
    }

    public Boolean getBulbed() {
        return bulbed;
    }

    public void setBulbed(Boolean bulbed) {
        this.bulbed = bulbed;
        dirtyInstrument = true;
    }

    public Long getZeroTimeStamp() {
        return zeroTimeStamp;
    }

    public void setZeroTimeStamp(Long zeroTimeStamp) {
        this.zeroTimeStamp = zeroTimeStamp;
        dirtyInstrument = true;
    }

    public Long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Long installDate) {
        this.installDate = installDate;
        dirtyInstrument = true;
    }

    public String getInstalledBy() {
        return installedBy;
    }

    public void setInstalledBy(String installedBy) {
        this.installedBy = installedBy;
        dirtyInstrument = true;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
        dirtyInstrument = true;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        dirtyInstrument = true;
    }

    public String getHeadAt() {
        return headAt;
    }

    public void setHeadAt(String headAt) {
        this.headAt = headAt;
        dirtyInstrument = true;
    }

    public String getCoordE() {
        return coordE;
    }

    public void setCoordE(String coordE) {
        this.coordE = coordE;
        dirtyInstrument = true;
    }

    public String getCoordN() {
        return coordN;
    }

    public void setCoordN(String coordN) {
        this.coordN = coordN;
        dirtyInstrument = true;
    }

    public String getCoordD() {
        return coordD;
    }

    public void setCoordD(String coordD) {
        this.coordD = coordD;
        dirtyInstrument = true;
    }

    public String getAnchor0() {
        return anchor0;
    }

    public void setAnchor0(String anchor0) {
        this.anchor0 = anchor0;
        dirtyInstrument = true;
    }

    public String getAnchor1() {
        return anchor1;
    }

    public void setAnchor1(String anchor1) {
        this.anchor1 = anchor1;
        dirtyInstrument = true;
    }

    public String getAnchor2() {
        return anchor2;
    }

    public void setAnchor2(String anchor2) {
        this.anchor2 = anchor2;
        dirtyInstrument = true;
    }

    public String getAnchor3() {
        return anchor3;
    }

    public void setAnchor3(String anchor3) {
        this.anchor3 = anchor3;
        dirtyInstrument = true;
    }

    public String getAnchor4() {
        return anchor4;
    }

    public void setAnchor4(String anchor4) {
        this.anchor4 = anchor4;
        dirtyInstrument = true;
    }

    public String getAnchor5() {
        return anchor5;
    }

    public void setAnchor5(String anchor5) {
        this.anchor5 = anchor5;
        dirtyInstrument = true;
    }

    public String getAnchor6() {
        return anchor6;
    }

    public void setAnchor6(String anchor6) {
        this.anchor6 = anchor6;
        dirtyInstrument = true;
    }

    public String getAnchor7() {
        return anchor7;
    }

    public void setAnchor7(String anchor7) {
        this.anchor7 = anchor7;
        dirtyInstrument = true;
    }

    public String getAnchor8() {
        return anchor8;
    }

    public void setAnchor8(String anchor8) {
        this.anchor8 = anchor8;
        dirtyInstrument = true;
    }

    public String getAnchor9() {
        return anchor9;
    }

    public void setAnchor9(String anchor9) {
        this.anchor9 = anchor9;
        dirtyInstrument = true;
    }

    public String getAnchor10() {
        return anchor10;
    }

    public void setAnchor10(String anchor10) {
        this.anchor10 = anchor10;
        dirtyInstrument = true;
    }

    public String getAnchor11() {
        return anchor11;
    }

    public void setAnchor11(String anchor11) {
        this.anchor11 = anchor11;
        dirtyInstrument = true;
    }

    public String getAnchor12() {
        return anchor12;
    }

    public void setAnchor12(String anchor12) {
        this.anchor12 = anchor12;
        dirtyInstrument = true;
    }

    public String getAnchor13() {
        return anchor13;
    }

    public void setAnchor13(String anchor13) {
        this.anchor13 = anchor13;
        dirtyInstrument = true;
    }

    public String getAnchor14() {
        return anchor14;
    }

    public void setAnchor14(String anchor14) {
        this.anchor14 = anchor14;
        dirtyInstrument = true;
    }

    public String getAnchor15() {
        return anchor15;
    }

    public void setAnchor15(String anchor15) {
        this.anchor15 = anchor15;
        dirtyInstrument = true;
    }

    // Reads anchor slot anchorNum through the per-slot getters. A slot outside 0 to 15 gives "",
    // the same value an unset anchor holds, so the caller cannot tell the two cases apart from the
    // result.
    public String getAnchor(int anchorNum) {
        switch (anchorNum) {
            case 0:
                return getAnchor0();
            case 1:
                return getAnchor1();
            case 2:
                return getAnchor2();
            case 3:
                return getAnchor3();
            case 4:
                return getAnchor4();
            case 5:
                return getAnchor5();
            case 6:
                return getAnchor6();
            case 7:
                return getAnchor7();
            case 8:
                return getAnchor8();
            case 9:
                return getAnchor9();
            case 10:
                return getAnchor10();
            case 11:
                return getAnchor11();
            case 12:
                return getAnchor12();
            case 13:
                return getAnchor13();
            case 14:
                return getAnchor14();
            case 15:
                return getAnchor15();
            default:
                return "";
        }
    }

    // Writes anchor slot anchorNum through the per-slot setters, so each valid slot also raises
    // dirtyInstrument. A slot outside 0 to 15 matches no case: nothing is stored and the flag
    // keeps its value. For example, setAnchor(3, "12.5") sets anchor3 and the flag, while
    // setAnchor(-1, "12.5") does neither.
    public void setAnchor(int anchorNum, String anchor) {
        switch (anchorNum) {
            case 0:
                setAnchor0(anchor);
                break;
            case 1:
                setAnchor1(anchor);
                break;
            case 2:
                setAnchor2(anchor);
                break;
            case 3:
                setAnchor3(anchor);
                break;
            case 4:
                setAnchor4(anchor);
                break;
            case 5:
                setAnchor5(anchor);
                break;
            case 6:
                setAnchor6(anchor);
                break;
            case 7:
                setAnchor7(anchor);
                break;
            case 8:
                setAnchor8(anchor);
                break;
            case 9:
                setAnchor9(anchor);
                break;
            case 10:
                setAnchor10(anchor);
                break;
            case 11:
                setAnchor11(anchor);
                break;
            case 12:
                setAnchor12(anchor);
                break;
            case 13:
                setAnchor13(anchor);
                break;
            case 14:
                setAnchor14(anchor);
                break;
            case 15:
                setAnchor15(anchor);
                break;
        }
    }

    public Boolean getDirtyInstrument() {
        return dirtyInstrument;
    }

    // The only setter here that can lower the flag, because InstrumentsDao offers markAllDirty but
    // no query that sets the flag to 0. The new value reaches the table only through
    // InstrumentsDao.update or insert.
    public void setDirtyInstrument(Boolean dirty) {
        this.dirtyInstrument = dirty;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
        dirtyInstrument = true;
    }

    // These per-slot unit setters write only the field and leave dirtyInstrument unchanged, the
    // same as setReadingUnit. A unit change on its own therefore does not put the row in
    // getAllDirty's result.
    public void setReading0Unit(int reading0Unit) {
        this.reading0Unit = reading0Unit;
    }

    public void setReading1Unit(int reading1Unit) {
        this.reading1Unit = reading1Unit;
    }

    public void setReading2Unit(int reading2Unit) {
        this.reading2Unit = reading2Unit;
    }

    public void setReading3Unit(int reading3Unit) {
        this.reading3Unit = reading3Unit;
    }

    public void setReading4Unit(int reading4Unit) {
        this.reading4Unit = reading4Unit;
    }

    public void setReading5Unit(int reading5Unit) {
        this.reading5Unit = reading5Unit;
    }

    public void setReading6Unit(int reading6Unit) {
        this.reading6Unit = reading6Unit;
    }

    public void setReading7Unit(int reading7Unit) {
        this.reading7Unit = reading7Unit;
    }

    public void setReading8Unit(int reading8Unit) {
        this.reading8Unit = reading8Unit;
    }

    public void setReading9Unit(int reading9Unit) {
        this.reading9Unit = reading9Unit;
    }

    public void setReading10Unit(int reading10Unit) {
        this.reading10Unit = reading10Unit;
    }

    public void setReading11Unit(int reading11Unit) {
        this.reading11Unit = reading11Unit;
    }

    public void setReading12Unit(int reading12Unit) {
        this.reading12Unit = reading12Unit;
    }

    public void setReading13Unit(int reading13Unit) {
        this.reading13Unit = reading13Unit;
    }

    public void setReading14Unit(int reading14Unit) {
        this.reading14Unit = reading14Unit;
    }

    public void setReading15Unit(int reading15Unit) {
        this.reading15Unit = reading15Unit;
    }

    public int getReading0Unit() {
        return reading0Unit;
    }

    public int getReading1Unit() {
        return reading1Unit;
    }

    public int getReading2Unit() {
        return reading2Unit;
    }

    public int getReading3Unit() {
        return reading3Unit;
    }

    public int getReading4Unit() {
        return reading4Unit;
    }

    public int getReading5Unit() {
        return reading5Unit;
    }

    public int getReading6Unit() {
        return reading6Unit;
    }

    public int getReading7Unit() {
        return reading7Unit;
    }

    public int getReading8Unit() {
        return reading8Unit;
    }

    public int getReading9Unit() {
        return reading9Unit;
    }

    public int getReading10Unit() {
        return reading10Unit;
    }

    public int getReading11Unit() {
        return reading11Unit;
    }

    public int getReading12Unit() {
        return reading12Unit;
    }

    public int getReading13Unit() {
        return reading13Unit;
    }

    public int getReading14Unit() {
        return reading14Unit;
    }

    public int getReading15Unit() {
        return reading15Unit;
    }

    // InstrumentsDao.delete(String) matches rows on this column, while findByName matches on
    // instrumentID.
    public String getInstrumentName() {
        return instrumentName;
    }

    // setInstrumentName, setReferenceAnchor, setAzimuth and setDip write only their field and
    // leave dirtyInstrument as it was.
    public void setInstrumentName(String instrumentName) {
        this.instrumentName = instrumentName;
    }

    public String getReferenceAnchor() {
        return referenceAnchor;
    }

    public void setReferenceAnchor(String referenceAnchor) {
        this.referenceAnchor = referenceAnchor;
    }

    public String getAzimuth()
    {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth=azimuth;
    }

    public String getDip()
    {
        return dip;
    }

    public void setDip(String dip) {
        this.dip=dip;
    }
}
