/*
 * Fills a RecyclerView grid with one row per anchor of an instrument, showing each anchor's change
 * and daily rate. setData stores the reading's id, instrument id and time, then on a background
 * thread loads a comparison reading and an older reading from the database. It moves to the UI
 * thread to build one DetailedReading per anchor, swap that list in and refresh the grid.
 * onBindViewHolder formats each row, choosing units from the radio group in the hosting activity.
 * saveEdited writes the rows' raw reading values back as a Readings row using the fields the last
 * setData call stored.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.Database.Units;
import com.dorriren.BluPoint.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.DataItemVH> {


    // When true the grid is in reading mode. When false in edit mode.
    private Boolean readingMode = true;

    /**
     * One grid row; reading and delta hold -1 when no comparison reading exists, and units holds
     * the instrument's unit code for the anchor.
     */
    private class DetailedReading {
        protected String anchorNum;
        protected String anchorPos;
        protected Integer units;
        protected Double reading;
        protected Double delta;
        protected String raw;
    }

    /**
     * The hosting activity, used for database access, runOnUiThread, resources and the units radio
     * group lookup.
     */
    private Activity context;

    DataAdapter2(Activity MainContext) {
        context = MainContext;
    }

    // Returns true if the grid is in edit mode.
    public boolean isEditMode() {
        return !readingMode;
    }

    // Switches the grid into edit mode.
    public void editMode() {
        readingMode = false;
        notifyDataSetChanged();
        return;
    }

    // Switches the grid into reading mode.
    public void readingMode() {
        readingMode = true;
        notifyDataSetChanged();
        return;
    }

    // Saves the changes that were made to the grid.
    public void saveEdited() {
        // Uses the instrument id and time stored by the last setData call, so saveEdited must
        // follow setData.
        final Readings fReading = new Readings(iId, this.time, true);
        // An id of 0 sends the row down the insert path below; any other id updates that stored
        // reading.
        fReading.setId(readingID);

        // Row t fills reading slot t with that anchor's raw reading text.
        for (int t=0;t<readings.size();t++) {
            fReading.setReading(t, readings.get(t).raw);
        }

        // The write runs on its own thread, so saveEdited returns before the row is stored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase database = AppDatabase.getDatabase(context);
                if(fReading.getId() != 0) {
                    database.readingsDao().update(fReading);
                } else {
                    database.readingsDao().insert(fReading);
                }
            }
        });
        thread.start();
        return;
    }



    private static String TAG = "DataAdapter";
    /**
     * Static, so every adapter instance shares it; it is true only while a row is being bound.
     */
    private static Boolean isUpdating = false;
    /**
     * 0 means no stored reading, which makes setData compare against the instrument's most recent
     * reading.
     */
    private Integer readingID = 0;
    private Integer iId = 0;
    private Long time = 0l;
    private int setDataGeneration = 0;

    // Takes an instrument and a reading and displays all of the necesary information to the user.
    public void setData(final Instruments instrument, final Readings reading) {
        // The background thread reads copies of these fields taken here, so each call works from
        // its own reading.
        readingID = reading.getId();
        iId = reading.getIId();
        time = reading.getTime();
        final Integer fReadingID = readingID;
        final Integer fIId = iId;
        final Long fTime = time;
        final int fGeneration = ++setDataGeneration;

        Log.d("LOOK HERE", "Called SetData");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Readings olderReading;
                Readings recentReading;

                Log.d("LOOK HERE", "tier0  readingID: " + String.valueOf(DataAdapter2.this.readingID));
                Log.d("LOOK HERE", "tier0  iId: " + String.valueOf(DataAdapter2.this.iId));
                Log.d("LOOK HERE", "tier0  time: " + String.valueOf(DataAdapter2.this.time));

                // With no id, the most recent stored reading is used both as the comparison and as
                // the older reading. Otherwise the comparison is the reading before this id, and
                // the older one is the latest reading before this reading's day began.
                if (fReadingID.equals(0)) {
                    // find the most recent reading with iId
                    recentReading = AppDatabase.getDatabase(context).readingsDao().findRecentReading(fIId);
                    olderReading = recentReading;
                } else {
                    // find the reading with iId that comes before this reading's time
                    recentReading = AppDatabase.getDatabase(context).readingsDao().findPrevReading(fIId, fTime);

                    // Calculate Start Of Day
                    Calendar SOD = Calendar.getInstance();
                    // A reading taken at 14:30 gives 00:00:00.000 of the same day in the device's
                    // time zone.
                    SOD.setTimeInMillis(reading.getTime());
                    SOD.set(Calendar.HOUR_OF_DAY, 0);
                    SOD.set(Calendar.MINUTE, 0);
                    SOD.set(Calendar.SECOND, 0);
                    SOD.set(Calendar.MILLISECOND, 0);
                    Log.d(TAG, "Start Of Day: " + SOD.getTimeInMillis());

                    // find a reading with iId before the start of the reading's day
                    olderReading = AppDatabase.getDatabase(context).readingsDao().findReadingBeforeDate(fIId, SOD.getTimeInMillis());
                }

                Log.d("LOOK HERE", "tier1 if reading: " + String.valueOf(reading));
                Log.d("LOOK HERE", "tier1 if olderReading: " + olderReading);

                final Readings finalOlderReading = olderReading;
                final Readings finalRecentReading = recentReading;
                // Building and swapping the row list on the UI thread keeps every change to
                // readings on the same thread that binds rows.
                context.runOnUiThread(() -> {
                    if (fGeneration != setDataGeneration) return;

                    // Count number of anchors.
                    List<DetailedReading> details = new ArrayList<>();
                    // A 9-character instrument id gives the digit at index 4, and a 10-character
                    // id gives the two digits at indexes 4 and 5, so "08" there gives 8 anchors.
                    // Any other length, a parse failure or a null id leaves 16.
                    int numOfAnchors = 16;
                    try {
                        if(instrument.getInstrumentID().length() == 9) numOfAnchors = Integer.parseInt(instrument.getInstrumentID().substring(4, 5));
                        else if (instrument.getInstrumentID().length() == 10) numOfAnchors = Integer.parseInt(instrument.getInstrumentID().substring(4,6));
                    } catch(Exception ex) {}

                    Log.d("LOOK HERE", "tier2 if reading: " + String.valueOf(reading));
                    Log.d("LOOK HERE", "tier2 if olderReading: " + finalOlderReading);

                    // A null reading leaves details empty, so the grid shows no rows.
                    if(reading != null) {
                        for (int anchor = 0; anchor < numOfAnchors; anchor++) {
                            DetailedReading anchorInfo = new DetailedReading();

                            anchorInfo.units = instrument.getReadingUnit(anchor);
                            // Integer division is 0 only for unit codes 0 to 9, which label the
                            // row "T". Code 22 on anchor 5 gives "05".
                            if((anchorInfo.units / 10) != 0) {
                                anchorInfo.anchorNum = String.format(Locale.getDefault(), "%02d", anchor);
                            } else {
                                anchorInfo.anchorNum = "T";
                            }



                            anchorInfo.anchorPos = instrument.getAnchor(anchor);
                            anchorInfo.raw = reading.getReading(anchor);

                            DecimalFormat df = new DecimalFormat("#0.00");

                            Log.d("LOOK HERE", "tier3 if reading: " + String.valueOf(reading));
                            Log.d("LOOK HERE", "tier3 if olderReading: " + finalOlderReading);

                            // If there is no previous reading then there is going to be no calculations made.
                            if(finalRecentReading == null) {
                                // -1 is the marker onBindViewHolder shows as zero.
                                anchorInfo.reading = -1d;
                                anchorInfo.delta = -1d;
                            } else {
                                // Get the last anchor minus the current anchor.
                                Double recentDifferential = Double.parseDouble(reading.getReading(numOfAnchors - 1)) - Double.parseDouble(reading.getReading(anchor));

                                // Same differential for the previous reading.
                                Double deltaRecentDifferential = Double.parseDouble(finalRecentReading.getReading(numOfAnchors - 1)) - Double.parseDouble(finalRecentReading.getReading(anchor));

                                // Instantiate a Date class for the current reading's date.
                                Calendar recentReadingDate = Calendar.getInstance();
                                // Get day of the current reading.
                                recentReadingDate.setTimeInMillis(reading.getTime());

                                // Variable to hold the velocity.
                                Double velocity = -1d;
                                // Make a date instance for the old date.
                                Calendar olderReadingDate = Calendar.getInstance();
                                // Starting at the current reading's time makes the day count 0,
                                // and so 1, when no older reading exists. Velocity then stays -1 /
                                // 1 = -1, the no-value marker.
                                olderReadingDate.setTimeInMillis(reading.getTime());
                                // if there is no older reading skip this velocitys calculation
                                // Note: Unsure if the correct velocity calculation is used here.
                                Log.d("LOOK HERE", "olderReading: " + finalOlderReading);
                                // Velocity is this anchor's raw change since the older reading,
                                // for example 7.5 - 7.0 = 0.5.
                                if (finalOlderReading != null) {
                                    // Find old reading
                                    velocity = Double.parseDouble(reading.getReading(anchor)) - Double.parseDouble(finalOlderReading.getReading(anchor));
                                    // Get the date of the old reading.
                                    olderReadingDate.setTimeInMillis(finalOlderReading.getTime());

                                    // The differential is the last anchor's value minus this
                                    // anchor's, for example 10.0 - 7.5 = 2.5, measured in the
                                    // older reading.
                                    Double olderDifferential = Double.parseDouble(finalOlderReading.getReading(numOfAnchors - 1)) - Double.parseDouble(finalOlderReading.getReading(anchor));

                                    /* If its HAC we need to get the difference between the differentials for const. head
                                     * Not the difference between current and older reading
                                     * Keep this in mind in the future.
                                     */
                                    if(instrument.getHeadAt().equals("HAC")) velocity = recentDifferential - olderDifferential;
                                }

                                // Find number of days between the two readings.
                                int numOfDays = (int) Math.round((startOfDay(recentReadingDate) - startOfDay(olderReadingDate)) / (double) TimeUnit.DAYS.toMillis(1));

                                // Handle cases where the older reading is dated after the recent one.
                                if (numOfDays < 0) {
                                    // 365 is number of days in a calander year.
                                    numOfDays += 365;
                                }

                                // Handle cases where the recent reading is on the same day as the old one.
                                if(0 == numOfDays) numOfDays = 1;

                                // "HAT" shows this anchor's raw change against the comparison
                                // reading, for example 7.5 - 7.2 = 0.3. Other formats show how
                                // much the last-minus-anchor differential changed.
                                if (instrument.getHeadAt().equals("HAT"))
                                {
                                    // The data is in head at top format.
                                    anchorInfo.reading = Double.parseDouble(reading.getReading(anchor)) - Double.parseDouble(finalRecentReading.getReading(anchor));
                                } else {
                                    // Any other format uses the differentials.
                                    anchorInfo.reading = recentDifferential - deltaRecentDifferential;
                                }
                                Log.d("LOOK HERE", "oldDiff: " + velocity);
                                // Day counts are whole calendar days between the two readings'
                                // dates, so 3 January against 26 December gives 8, and a
                                // same-day pair counts as 1. A change of 0.8 over 8 days gives 0.1
                                // per day.
                                velocity = velocity / numOfDays;
                                Log.d("LOOK HERE", "Velocity: " + velocity);
                                anchorInfo.delta = velocity;
                            }
                            // Add the new anchor to the list.
                            details.add(anchorInfo);
                        }
                        // Log how many anchors are being worked with.
                        Log.d("LOOK HERE", "Readings Count: " + details.size());
                    }
                    // Actually display all of the readings to the users.
                    setReadings(details);
                    // Notifying after the swap makes the RecyclerView recount rows from the new
                    // list.
                    notifyDataSetChanged();
                });
            }
        });
        thread.start();
    }

    /**
     * Replaced whole by setReadings and empty until the first setData finishes, so the grid starts
     * with no rows.
     */
    private List<DetailedReading> readings = new ArrayList<>();



    @Override
    public DataItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies layout params, and false leaves attaching the row to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item, parent, false);
        return new DataItemVH(view);
    }

    @Override
    public void onBindViewHolder(final DataItemVH holder, final int position) {
        Log.d(TAG, "Bind View");
        holder.setIsRecyclable(true);
        // Both branches set a colour so a recycled row never keeps the previous tint. 0xFFFFFF has
        // zero alpha, so odd rows are transparent.
        if(position % 2 == 0 ) {
            holder.theView.setBackgroundColor(0x20E95E2D);
        } else {
            holder.theView.setBackgroundColor(0xFFFFFF);
        }
        Integer reversePosition = position;
        TypedArray sweetColors = this.context.getResources().obtainTypedArray(R.array.colors);
        DetailedReading reading = readings.get(reversePosition);
        // floorMod keeps the index in 0..19, and red is the fallback when the colors array has no
        // entry there.
        holder.txtAnchorNum.setTextColor(sweetColors.getColor(Math.floorMod(position, 20), Color.RED));
        // A TypedArray must be recycled once read.
        sweetColors.recycle();

        // Check if the readings are in engineering units.
        Boolean engUnits = false;
        // The units choice is read from the activity on every bind, with reading_1 meaning
        // engineering units. If units_group is absent from the activity layout, the lookup is null
        // and this throws.
        RadioGroup theOptions = this.context.findViewById(R.id.units_group);
        if(theOptions.getCheckedRadioButtonId() == R.id.reading_1) {
            engUnits = true;
        }

        isUpdating = true;

        // The last digit of the unit code sets the decimal places. 109 and 67 are first mapped to
        // 22 and 02, so both show 2 places, and code 13 would show 3.
        String unitsString = reading.units.toString();
        if(unitsString.equals("109")) {
            unitsString = "22";
        }
        if(unitsString.equals("67")) {
            unitsString = "02";
        }
        //# of decimal places, taken from the last digit of the units code
        unitsString = unitsString.substring(unitsString.length()-1);
        // A -1 marker row shows 0.00 with an empty units label, whatever the unit's decimal
        // places. A computed value of exactly -1 is shown the same way.
        if(reading.reading == -1d) {
            // No value has been set.
            holder.txtUnits.setText("");
            holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%.2f", 0.0f));
        } else {
            // The value has been set.
            holder.txtUnits.setText(Units.getUnits(reading.units, engUnits));
            if(engUnits) {
                // Display the value in engineering units.
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + unitsString + "f", reading.reading));
            } else {
                // The value and its unit code go to Units.convertChange when engineering units
                // aren't selected, as the value is a change.
                double convertedVal = Units.convertChange(reading.reading, reading.units);
                // Display the converted value.
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + unitsString + "f", convertedVal));
            }
        }

        holder.txtAnchorNum.setText(reading.anchorNum);
        holder.txtAnchorVal.setText(reading.anchorPos);

        DecimalFormat df = new DecimalFormat("#0.000");

        // Delta is a change per day, so its label is the reading's unit with "/day" added.
        holder.txtDeltaUnits.setText(Units.getUnits(reading.units,engUnits) + "/day");

        // Delta always shows four decimals, and the -1 marker shows as 0.0000.
        if(reading.delta == -1d) {
            holder.txtDelta.setText(String.format(Locale.getDefault(), "%.4f", 0.0f));
        } else {
            if(engUnits) {
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%.4f", reading.delta));
            } else {
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%.4f", Units.convertChange(reading.delta, reading.units)));
            }
        }

        isUpdating = false;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "Counting");
        // Gives one row per DetailedReading, or 0 when the list is empty.
        if(!readings.isEmpty()) {
            return readings.size();
        }
        return 0;
    }

    private void setReadings(List<DetailedReading> read) {
        // Takes the caller's list as is without copying it, and is called only from setData's
        // UI-thread block.
        this.readings = read;
    }

    // Returns the time of midnight at the start of the given calendar's day.
    private static long startOfDay(Calendar day) {
        Calendar sod = (Calendar) day.clone();
        sod.set(Calendar.HOUR_OF_DAY, 0);
        sod.set(Calendar.MINUTE, 0);
        sod.set(Calendar.SECOND, 0);
        sod.set(Calendar.MILLISECOND, 0);
        return sod.getTimeInMillis();
    }

    /**
     * Finds each row's views once when the holder is made, so binding only sets text and colours.
     */
    static class DataItemVH extends RecyclerView.ViewHolder{
        TextView txtAnchorNum, txtAnchorVal, txtReadingVal, txtDelta, txtUnits, txtDeltaUnits;
        View theView;

        DataItemVH(View itemView) {
            super(itemView);
            txtAnchorNum = itemView.findViewById(R.id.anchor_number);
            txtAnchorVal = itemView.findViewById(R.id.anchor_pos_val);
            txtReadingVal = itemView.findViewById(R.id.reading_value);
            txtDelta = itemView.findViewById(R.id.delta_t);
            txtUnits = itemView.findViewById(R.id.reading_unit);
            txtDeltaUnits = itemView.findViewById(R.id.delta_unit);
            theView = itemView;
        }
    }
}
