/*
 * Builds the per-channel rows for one instrument reading and binds them into a RecyclerView, in
 * view or edit mode. setData records the reading's id, instrument id and time, and loads
 * comparison readings from AppDatabase on a background thread. On the UI thread it then turns each
 * channel into a DetailedReading with a label, a position, the change against the comparison
 * reading and a change per day, replaces the list and refreshes. onBindViewHolder formats each row
 * using the unit option chosen in the activity's units radio group. saveEdited writes the rows'
 * raw reading values back as a reading, so setData must run first to fill in the id, instrument id
 * and time it saves.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.Activity;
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

/** This is a multi-use Adapter that is used to create the views needed for a given Instrument
 * and displays them in an activity layout.
 */
public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.DataItemVH> {
    private static String TAG = "DataAdapter2";
    private static Boolean isUpdating = false;

    private Activity context;
    private Boolean readingMode = true; // True is the mode for original reading, false is edit mode
    /**
     * Id of the shown reading, copied in setData; 0 means it has no database row yet, which makes
     * saveEdited insert instead of update and makes setData compare against the most recent stored
     * reading.
     */
    private Integer readingID = 0;
    /**
     * Instrument id of the shown reading, used both as the key for the DAO lookups and as the
     * owner of a saved edit.
     */
    private Integer iId = 0;
    private Long time = 0L; // Time of the reading that is shown and saved when edited
    /**
     * Rows currently bound; setData replaces the whole list on the UI thread and nothing here
     * changes it in place, so item positions match this list between refreshes.
     */
    private List<DetailedReading> readings = new ArrayList<>();

    DataAdapter2(Activity context){
        this.context = context;
    }

    public boolean isEditMode(){
        return !readingMode;
    }

    // Sets the data adapter into Edit mode
    public void editMode(){
        // Within this adapter only isEditMode reads the flag; the refresh rebinds every visible
        // row.
        readingMode = false;
        notifyDataSetChanged();
    }

    // Set the data adapter into original reading mode
    public void readingMode(){
        readingMode = true;
        notifyDataSetChanged();
    }

    // Saves the Edited reading to the database
    public void saveEdited(){

        // Carries the id recorded by setData so the database step below can choose between update
        // and insert.
        final Readings fReading = new Readings(iId, time, true);
        fReading.setId(readingID);
        // Row i is stored at reading index i as that channel's raw reading text; rows are in
        // channel order because setData built them that way.
        for(int i = 0; i < readings.size(); i++){
            fReading.setReading(i, readings.get(i).raw);
        }
        final Runnable task = new Runnable() {
            public void run() {

                final AppDatabase db = AppDatabase.getDatabase(context);
                        // Id 0 means the shown reading was never saved, so it is inserted; any
                        // other id overwrites that row.
                        if(fReading.getId() != 0){

                            db.readingsDao().update(fReading); }
                        else{
                            db.readingsDao().insert(fReading); }

            }
        };
        // The database write runs off the UI thread and nothing is notified when it finishes.
        Thread thread = new Thread(task);
        thread.start();
    }

    /*
     * This method is responsible for the translation of the information that was
     * stored in its compact form in the database row for the instruments, and extracting
     * that information in such a way that it can be displayed to a user in the correct
     * format.
     */
    public void setData(final Instruments instrument, final Readings reading) {
        // These fields are written on the caller's thread before the worker starts, so saveEdited
        // sees them even before the rows have loaded.
        readingID = reading.getId();
        iId = reading.getIId();
        time = reading.getTime();
        Log.d(TAG, "SetData");
        final Runnable task = new Runnable() {
                public void run() {
                    Readings prevReading;
                    Readings prevReadingBefore;
                    // A new reading (id 0) has no stored row to look back from, so the most recent
                    // stored reading serves as both the comparison reading and the baseline for
                    // the rate.
                    if(reading.getId() == 0) {
                        prevReading = AppDatabase.getDatabase(context).readingsDao().findRecentReading(reading.getIId());
                        prevReadingBefore = prevReading;
                    }
                    else {
                        prevReading = AppDatabase.getDatabase(context).readingsDao().findPrevReading(reading.getIId(), reading.getTime());
                        // The baseline lookup is given midnight at the start of the reading's day
                        // in the device's default time zone, not the reading's own time.
                        Calendar readingCal = Calendar.getInstance();
                        readingCal.setTimeInMillis(reading.getTime());
                        readingCal.set(Calendar.HOUR_OF_DAY, 00);
                        readingCal.set(Calendar.MINUTE,00);
                        readingCal.set(Calendar.SECOND,00);
                        readingCal.set(Calendar.MILLISECOND,00);
                        Log.d(TAG, "Start Of Day: " + readingCal.getTimeInMillis());
                        prevReadingBefore = AppDatabase.getDatabase(context).readingsDao().findReadingBeforeDate(reading.getIId(), readingCal.getTimeInMillis());
                    }

                        final Readings prev = prevReading;
                        final Readings before = prevReadingBefore;
                        // Rows are built and swapped on the UI thread because the adapter's list
                        // and notifyDataSetChanged must only be touched there.
                        context.runOnUiThread(() -> {
                            List<DetailedReading> readings2 = new ArrayList<>();
                            // 16 rows are used when the instrument ID is neither 9 nor 10
                            // characters long, or when its count digits fail to parse.
                            int anchorCount = 16;
                            int instType = 0;
                            try {
                                // A 9-character ID holds a one-digit anchor count at index 4 and
                                // the type digit at index 5; a 10-character ID holds a two-digit
                                // count at indexes 4–5 and the type at index 6. For example, an ID
                                // whose characters 4–5 are "12" gives 12 rows.
                                if(instrument.getInstrumentID().length() == 9) {
                                    anchorCount = Integer.parseInt(instrument.getInstrumentID().substring(4, 5));
                                    instType = Integer.parseInt(instrument.getInstrumentID().substring(5, 6));
                                }
                                else if(instrument.getInstrumentID().length() == 10) {
                                    anchorCount = Integer.parseInt(instrument.getInstrumentID().substring(4, 6));
                                    instType = Integer.parseInt(instrument.getInstrumentID().substring(6, 7));
                                }
                            }
                            catch(Exception e){
                                // Unparsable instrument ID: fall back to the generic type
                                instType = 0;
                            }
                            if (reading != null) {
                                for (int i = 0; i < anchorCount; i++) {
                                    DetailedReading aReading = new DetailedReading();
                                    aReading.units = instrument.getReadingUnit(i);
                                    // The first row is always labelled 01, whatever the instrument
                                    // type.
                                    if (i == 0){
                                        aReading.anchorNum = "01\n";
                                    }
                                    else if (instType == 1) {
                                        aReading.anchorNum = "Anchor " + i + "\n";
                                    }
                                    else if (instType == 2){
                                        aReading.anchorNum = "Temperature " + i + "\n";
                                    }
                                    else if (instType == 3){
                                        // Rows 1 to 3 are labelled A and rows from 4 on are
                                        // labelled B, each keeping its own index, e.g. A3 followed
                                        // by B4.
                                        if(i <= 3) {
                                            aReading.anchorNum = "A" + i + "\n";
                                        }
                                        else {
                                            aReading.anchorNum = "B" + i + "\n";
                                        }
                                    }
                                    else if (instType == 4){
                                        // Integer division: a unit code of 10 or more (or -10 or
                                        // less) gets the padded Value label, while single-digit
                                        // codes get a port label where rows 1 and 2 are port 1 and
                                        // rows 3 and 4 are port 2.
                                        if(aReading.units / 10 != 0) {
                                            aReading.anchorNum = String.format("%-14s%s", " ", "Value\n");
                                        }
                                        else {
                                            aReading.anchorNum = "Port " + ((i + 1) / 2) + ": Temp";
                                        }
                                    }
                                    else if (instType == 6){
                                        // Labels count from 1 and are zero-padded, so row 4 shows
                                        // 05.
                                        aReading.anchorNum = String.format(Locale.getDefault(),"%02d", (i + 1));
                                    }
                                    else if (instType == 7){
                                        aReading.anchorNum = "P" + i + "\n";
                                    }
                                    else if(instrument.getType().equals("12")) {
                                        if(aReading.units / 10 != 0) {
                                            aReading.anchorNum = String.format(Locale.getDefault(),"%02d", (i / 2));
                                        }
                                        else {
                                            aReading.anchorNum = "Channel " + (i) + "\n";
                                        }
                                    }
                                    else {
                                        aReading.anchorNum = "Channel " + (i) + "\n";
                                    }
                                    aReading.anchorPos = instrument.getAnchor(i);
                                    aReading.raw = reading.getReading(i);

                                    DecimalFormat df = new DecimalFormat("#0.00");

                                    // Without a comparison reading, both values take the -1.0
                                    // marker, which onBindViewHolder shows as zero.
                                    if (prev == null) {
                                        aReading.reading = -1.0;
                                        aReading.delta = -1.0;
                                    } else {
                                        Log.d(TAG, "prevReading " + prev);
                                        // Each channel is expressed as the last channel minus
                                        // channel i, for both the shown reading and the comparison
                                        // reading.
                                        final Double latest = Double.parseDouble(reading.getReading(anchorCount - 1)) - Double.parseDouble(reading.getReading(i));
                                        final Double previous = Double.parseDouble(prev.getReading(anchorCount - 1)) - Double.parseDouble(prev.getReading(i));
                                        Calendar latestTimeCal = Calendar.getInstance();
                                        latestTimeCal.setTimeInMillis(reading.getTime());
                                        Calendar beforeCal = Calendar.getInstance();
                                        beforeCal.setTimeInMillis(reading.getTime());
                                        double beforeValue = 0.0f;
                                        double change = -1.0;
                                        // The change used for the rate defaults to channel i's raw
                                        // difference against the baseline; HAC instruments use the
                                        // last-minus-channel form instead. Without a baseline it
                                        // stays at -1.0.
                                        if (before != null) {
                                            change = Double.parseDouble(reading.getReading(i)) - Double.parseDouble(before.getReading(i));
                                            beforeCal.setTimeInMillis(before.getTime());
                                            beforeValue = Double.parseDouble(before.getReading(anchorCount - 1)) - Double.parseDouble(before.getReading(i));
                                            if(instrument.getHeadAt().equals("HAC")){
                                                change = latest - beforeValue;
                                            }
                                        }
                                        // Days between the two readings come from day-of-year.
                                        // Each year boundary crossed adds the length of that year
                                        // in days; a zero span counts as one day so the division
                                        // never divides by zero. E.g. day 5 against day 362 of a
                                        // 365-day year gives -357 + 365 = 8 days.
                                        int timespan = latestTimeCal.get(Calendar.DAY_OF_YEAR) - beforeCal.get(Calendar.DAY_OF_YEAR);
                                        while (beforeCal.get(Calendar.YEAR) < latestTimeCal.get(Calendar.YEAR)) {
                                            timespan += beforeCal.getActualMaximum(Calendar.DAY_OF_YEAR);
                                            beforeCal.add(Calendar.YEAR, 1);
                                        }
                                        if (timespan < 0) {
                                            timespan+=365;
                                        }
                                        if(timespan == 0)
                                            timespan = 1;
                                        final double latestValue;
                                        final double previousValue;
                                        // HAT instruments report the raw channel difference from
                                        // the comparison reading; all others report the difference
                                        // of the last-minus-channel values.
                                        if(instrument.getHeadAt().equals("HAT")){
                                            latestValue = Double.parseDouble(reading.getReading(i));
                                            previousValue = Double.parseDouble(prev.getReading(i));
                                        }
                                        else{
                                            latestValue = latest;
                                            previousValue = previous;
                                        }
                                        aReading.reading = latestValue - previousValue;
                                        // E.g. a change of 0.6 over 3 days gives 0.2 per day. With
                                        // no baseline, change is -1.0 and the span is 1, since
                                        // both calendars hold the reading's time, so delta ends up
                                        // as the -1.0 marker.
                                        final Double changePerDay = (change) / (timespan); // Per day
                                        Log.d(TAG,"velocity " + changePerDay);
                                        aReading.delta = changePerDay;
                                    }
                                    readings2.add(aReading);

                                }
                                Log.d(TAG,"Readings Count: " + readings2.size());
                            }
                            // Replacing the list and then notifying keeps getItemCount and the
                            // bound rows in step.
                            setReadings(readings2);
                            notifyDataSetChanged();
                        });
                }
        };
        Thread thread = new Thread(task);
        thread.start();
    }



    @Override
    public DataItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item, parent, false);
        return new DataItemVH(view);
    }

    /*
     * This method is responsible for editing the values in the layouts as well as changing the
     * visual apperance of the Layouts whenever there is an update.
     */
    @Override
    public void onBindViewHolder(DataItemVH holder, final int position) {
        Log.d(TAG, "Bind View");
        holder.setIsRecyclable(true);

        Integer i = position;


        DetailedReading reading = readings.get(i);

        boolean unitType = true;
        // The unit option is read from the activity's radio group on every bind, so a refresh
        // after the user switches units reformats all rows. reading_1 shows stored values; the
        // other option converts them through Units.convertChange, as both values are changes.
        if(((RadioGroup)context.findViewById(R.id.units_group)).getCheckedRadioButtonId() == R.id.reading_1){
            unitType = true;

        }
        else{
            unitType = false;
        }
        isUpdating = true;
        String units = reading.units.toString();
        // Codes 109 and 67 are remapped before their last digit is taken, so both get 2 decimals;
        // a code such as 23 would give 3.
        if(units.equals("109"))
            units = "22";
        if(units.equals("67"))
            units = "02";
        // The last digit of the unit code gives the number of decimals
        int dec = Integer.parseInt(units.substring(units.length()-1));
            // The -1.0 marker from setData shows as 0.00 with an empty units label; rows that have
            // a value show their units.
            if(reading.reading == -1.0){
                holder.txtReadingVal.setText(String.format(Locale.getDefault(),"%.2f", 0.0f));
                holder.txtUnits.setText("");
            }
            else {
                holder.txtUnits.setText(Units.getUnits(reading.units, unitType));
                if (unitType) {
                    holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + dec + "f", reading.reading));

                } else {
                    holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + dec + "f", Units.convertChange(reading.reading, reading.units)));
                }
            }

        holder.txtAnchorNum.setText(reading.anchorNum);

        holder.txtAnchorVal.setText(reading.anchorPos);

        DecimalFormat df = new DecimalFormat("#0.000");

        // The rate's label is the reading unit per day, picked with the same unit option as the
        // value.
        holder.txtDeltaUnits.setText(Units.getUnits(reading.units,unitType) + "/day");
           // The rate always shows 4 decimals, whatever the unit code, and the -1.0 marker shows
           // as zero.
           if(reading.delta == -1.0){
               holder.txtDelta.setText(String.format(Locale.getDefault(),"%.4f", 0.0f));

           }
           else {
               if (unitType) {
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
        if(!readings.isEmpty())
            return readings.size();
        else
            return 0;
    }

    /**
     * Swaps in the new list; in this adapter it is called only from the UI-thread block in
     * setData.
     */
    private void setReadings(List<DetailedReading> reading){readings = reading;}

    /**
     * One display row: units is the channel's numeric unit code, anchorNum its label, anchorPos
     * the position text, reading the change against the comparison reading and delta the change
     * per day; -1.0 in either means no data. raw is the channel's stored reading text.
     */
    private class DetailedReading{
        protected Integer units;
        protected String anchorNum;
        protected String anchorPos;
        protected Double reading;
        protected Double delta;
        protected String raw;

        DetailedReading(){

        }
    }

    /* This is the ViewHolder that is used define the item views that will be shown when Viewing and Editing the Reading Values. */
    static class DataItemVH extends RecyclerView.ViewHolder{
        TextView txtAnchorNum;
        TextView txtAnchorVal;
        TextView txtReadingVal;
        TextView txtDelta;
        TextView txtUnits;
        View theView;
        TextView txtDeltaUnits;
        /**
         * Each row view is looked up once when the holder is created, so binding only sets text.
         */
        DataItemVH(View itemView) {
            super(itemView);
            txtAnchorNum = (TextView) itemView.findViewById(R.id.anchor_number);
            txtAnchorVal = (TextView) itemView.findViewById(R.id.anchor_pos_val);
            txtReadingVal = (TextView) itemView.findViewById(R.id.reading_value);
            txtDelta= (TextView) itemView.findViewById(R.id.delta_t);
            txtUnits = (TextView) itemView.findViewById(R.id.reading_unit);
            txtDeltaUnits = (TextView) itemView.findViewById(R.id.delta_unit);
            theView = itemView;



        }
    }
}
