/*
 * Fills a RecyclerView with one row per data point of a single instrument reading, showing each
 * point's label, value, unit and change since a zero reading. setData stores the reading's ids,
 * then a background thread looks up the zero reading and passes control to the UI thread, which
 * parses the instrument ID for the point count and type, builds the DetailedReading rows and swaps
 * them into the adapter. onBindViewHolder formats each row, using the activity's units radio group
 * to choose raw or converted values and a decimal count taken from the unit code. editMode and
 * readingMode switch the value column on or off and rebind every row. saveEdited writes the row
 * values back on another thread, so it depends on setData having stored the ids first.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.Activity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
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
import java.util.List;
import java.util.Locale;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataItemVH> {
    private static String TAG = "DataAdapter";
    private static Boolean isUpdating = false;
    private Activity context;
    /**
     * true shows reading values; false is edit mode, where onBindViewHolder hides the value
     * column.
     */
    private Boolean readingMode = true;

    private Integer readingID;
    /**
     * readingID and iId both start at 0, so saveEdited called before setData builds a Readings
     * with id 0, which takes the insert branch.
     */
    private Integer iId = readingID = 0;
    private Long time = 0L;

    /**
     * Replaced as a whole by setReadings once setData finishes building rows, and not changed in
     * place, so the list being bound is never the one under construction.
     */
    private List<DetailedReading> readings;

    DataAdapter(Activity context) {
        readings = new ArrayList<>();
        this.context = context;
    }

    public boolean isEditMode() {
        return !readingMode;
    }

    // Flip to edit mode
    public void editMode() {
        // notifyDataSetChanged is needed because the visibility of the value column is decided
        // only in onBindViewHolder, so existing rows keep their old state until they are rebound.
        readingMode = false;
        // Notify data has changed
        notifyDataSetChanged();
    }

    // Flip back to reading mode
    public void readingMode() {
        readingMode = true;
        // Notify data has changed
        notifyDataSetChanged();
    }

    // Write edited values to the database
    public void saveEdited() {
        // Each value is saved at the data point index it was loaded from, even if rows were
        // skipped during loading.
        final Readings tempEdit = new Readings(iId, time, true);
        // The id decides between update and insert in the background thread below, so it must be
        // the id stored by setData.
        tempEdit.setId(readingID);
        for (int i = 0; i < readings.size(); i++) {
            // readings may have gaps, because setData skips a point whose text fails to parse, so
            // the stored index is used rather than the loop counter; for example, if point 2
            // failed, the third row still writes to point 3. Values are written as Double.toString
            // text, such as "12.5".
            tempEdit.setReading(readings.get(i).index, readings.get(i).reading.toString());
        }

        // Make some threads to get stuff done in the background
        Thread getRead = new Thread(() -> {
            // The database is used only on this worker thread; saveEdited returns before the write
            // finishes, and a failure in the DAO call surfaces only on that thread.
            AppDatabase database = AppDatabase.getDatabase(context);

            if (tempEdit.getId() != 0)
                database.readingsDao().update(tempEdit);
            else
                database.readingsDao().insert(tempEdit);
        });
        getRead.start();
    }

    // Add readings to the Adapter
    public void setData(final Instruments instrument, final Readings instRead) {
        // These three fields are set on the caller's thread before any background work starts, so
        // saveEdited can use them even while the rows are still loading.
        readingID = instRead.getId();
        iId = instRead.getIId();
        time = instRead.getTime();
        Log.d(TAG, "SetData");

        // Make some threads to get stuff done in the background
        Thread getRead = new Thread(() -> {
            // The zero reading is looked up only when a zero timestamp is set; otherwise deltas
            // are left null.
            Readings zeroRead = null;
            // Both null and 0 count as no zero timestamp; either way finalZero stays null and
            // every delta is left null.
            if (instrument.getZeroTimeStamp() != null && instrument.getZeroTimeStamp() != 0)
                zeroRead = AppDatabase.getDatabase(context).readingsDao()
                        .findReadingAfterDate(instrument.getId(), instrument.getZeroTimeStamp());

            Readings lastRead = instRead;
            final Readings finalZero = zeroRead;
            // Copies into final locals so the UI-thread lambda below can capture them.
            final Readings finalRead = lastRead;
            // Run the following on the UI thread
            context.runOnUiThread(() -> {
                // The rows are built and swapped in on the UI thread, so setReadings and
                // notifyDataSetChanged run where RecyclerView expects adapter changes to happen.
                List<DetailedReading> readingList = new ArrayList<>();

                //Find type number from the Instrument ID
                int dataPoints = 16;
                // Defaults of 16 points and type 0 hold for any ID that is not 9 or 10 characters
                // long.
                int instType = 0;
                try {
                    // If there is only one digit to cover the data point count.
                    if (instrument.getInstrumentID().length() == 9) {
                        // For a 9-character ID, character 4 gives the point count and character 5
                        // the type; for a 10-character ID, characters 4 and 5 give a two-digit
                        // count and character 6 the type, so a 10-character ID whose characters 4
                        // to 6 are "123" gives 12 points of type 3.
                        dataPoints = Integer.parseInt(instrument.getInstrumentID().substring(4, 5));
                        instType = Integer.parseInt(instrument.getInstrumentID().substring(5, 6));
                    } else if (instrument.getInstrumentID().length() == 10) {
                        dataPoints = Integer.parseInt(instrument.getInstrumentID().substring(4, 6));
                        // If either parse throws, only instType is reset to 0, and dataPoints
                        // keeps whatever value was assigned before the exception.
                        instType = Integer.parseInt(instrument.getInstrumentID().substring(6, 7));
                    }
                } catch (Exception e) {
                    // Couldn't find the type in the instrument id
                    instType = 0;
                }
                // Check the reading is not null
                if (finalRead != null) {
                    Log.d(TAG, "instrument ID is " + instrument.getInstrumentID() + " type is " + instType);
                    // Loop through all the data points
                    for (int i = 0; i < dataPoints; i++) {
                        // index records the point's position in the stored reading, which
                        // saveEdited relies on when rows were skipped.
                        DetailedReading detailedReading = new DetailedReading();
                        detailedReading.index = i;

                        // Type 6 instruments have no reading unit
                        if (instrument.getType().equals("6")) {
                            detailedReading.units = 0;
                        } else {
                            // Get the unit type from the instrument
                            detailedReading.units = instrument.getReadingUnit(i);
                        }

                        // Set the anchor number for each point
                        if (i == 0)
                            detailedReading.anchorNum = "01\n";
                        else if (instType == 1)
                            detailedReading.anchorNum = "Anchor " + i + "\n";
                        else if (instType == 2)
                            detailedReading.anchorNum = "Temperature " + i + "\n";
                        else if (instType == 3) {
                            // Points 1 to 3 get an "A" prefix and point 4 onward a "B" prefix,
                            // keeping the point number, so i = 5 gives "B5".
                            if (i <= 3)
                                detailedReading.anchorNum = "A" + i + "\n";
                            else
                                detailedReading.anchorNum = "B" + i + "\n";
                        } else if (instType == 4) {
                            // Integer division is non-zero only for unit codes of 10 or more (or
                            // -10 or less); smaller codes get a Port label where (i + 1) / 2 pairs
                            // points, so i = 1 and 2 give Port 1 and i = 3 gives Port 2.
                            if (detailedReading.units / 10 != 0)
                                detailedReading.anchorNum = String.format("%-14s%s", " ", "Value\n");
                            else {
                                int j = (i + 1) / 2;
                                detailedReading.anchorNum = "Port " + j + ": Temp";
                            }
                        } else if (instType == 6)
                            detailedReading.anchorNum = String.format(Locale.getDefault(), "%02d", (i + 1));
                        else if (instType == 7)
                            detailedReading.anchorNum = "P" + i + "\n";
                        else if (instrument.getType().equals("12")) {
                            // Reached only when instType matched none of 1, 2, 3, 4, 6 or 7, and
                            // checks the instrument's type string instead; for unit codes of 10 or
                            // more, i / 2 pairs points, so i = 5 gives "02".
                            if (detailedReading.units / 10 != 0) {
                                int j = i / 2;
                                detailedReading.anchorNum = String.format(Locale.getDefault(), "%02d", j);
                            } else
                                detailedReading.anchorNum = "Channel " + i + "\n";
                        } else
                            detailedReading.anchorNum = "Channel " + i + "\n";

                        // Sort out the Anchor position/name
                        // For type 6 instruments the label depends on the mode stored in reading 5
                        if (instrument.getType().equals("6")) {

                            // Load up the type code
                            String dataType = finalRead.getReading(5);
                            // Rows 0 to 5 get fixed labels, and rows 1 to 4 depend on the mode
                            // text "0.0" to "3.0"; any other mode text, and any row from 6 up,
                            // leaves anchorPos null.
                            switch (i) {
                                case 0:
                                    detailedReading.anchorPos = "T0";
                                    // 'p' marks the row but onBindViewHolder acts only on 'b', so
                                    // this label is shown without any span.
                                    detailedReading.specialInst = 'p';
                                    break;
                                case 1:
                                    switch (dataType) {
                                        case ("1.0"):
                                            detailedReading.anchorPos = "\u03B1"; // Alpha
                                            break;
                                        case ("2.0"):
                                            detailedReading.anchorPos = "X";
                                            break;
                                        case ("3.0"):
                                            detailedReading.anchorPos = "\u03C6"; // Phi
                                            break;
                                        case ("0.0"):
                                            detailedReading.anchorPos = "ax";
                                            // 'b' makes onBindViewHolder subscript the label's
                                            // last character, so "ax" shows as a with a small x
                                            // below.
                                            detailedReading.specialInst = 'b';
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (dataType) {
                                        case ("1.0"):
                                            detailedReading.anchorPos = "nx";
                                            detailedReading.specialInst = 'b';
                                            break;
                                        case ("2.0"):
                                            detailedReading.anchorPos = "Y";
                                            break;
                                        case ("3.0"):
                                            detailedReading.anchorPos = "\u03B8"; // Theta
                                            break;
                                        case ("0.0"):
                                            detailedReading.anchorPos = "ay";
                                            detailedReading.specialInst = 'b';
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (dataType) {
                                        case ("1.0"):
                                            detailedReading.anchorPos = "ny";
                                            detailedReading.specialInst = 'b';
                                            break;
                                        case ("2.0"):
                                            detailedReading.anchorPos = "Z";
                                            break;
                                        case ("3.0"):
                                            detailedReading.anchorPos = "\u03A8"; // Psi
                                            break;
                                        case ("0.0"):
                                            detailedReading.anchorPos = "az";
                                            detailedReading.specialInst = 'b';
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (dataType) {
                                        case ("1.0"):
                                            detailedReading.anchorPos = "nz";
                                            detailedReading.specialInst = 'b';
                                            break;
                                        case ("2.0"):
                                            detailedReading.anchorPos = "z_up";
                                            break;
                                        case ("3.0"):
                                        case ("0.0"):
                                            detailedReading.anchorPos = "";
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 5:
                                    detailedReading.anchorPos = "Mode";
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            detailedReading.anchorPos = instrument.getAnchor(i);
                        }

                        // A point is added to readingList only if all of its parsing succeeds; any
                        // exception below skips that point alone and the loop moves on.
                        DecimalFormat df = new DecimalFormat("#0.00");
                        try {
                            detailedReading.reading = Double.parseDouble(finalRead.getReading(i));
                            if (finalZero == null) {
                                // null marks "no zero reading"; onBindViewHolder checks for
                                // null and then shows 0.00.
                                detailedReading.delta = null;
                            } else {
                                // This is point i's offset from the last point (dataPoints - 1) in
                                // the current reading, and the next line computes the same offset
                                // in the zero reading.
                                final Double lastExtentometer = Double.parseDouble(finalRead.getReading(dataPoints - 1))
                                        - Double.parseDouble(finalRead.getReading(i));
                                final Double currentExtentometer = Double.parseDouble(finalZero.getReading(dataPoints - 1))
                                        - Double.parseDouble(finalZero.getReading(i));
                                // With "HAT", the delta is the plain change of point i from the
                                // zero reading; otherwise it is the change of the offset to the
                                // last point. For example, current last 10.0 and point 4.0 give
                                // 6.0, zero last 9.0 and point 4.5 give 4.5, so the delta is 1.5.
                                if (instrument.getHeadAt().equals("HAT"))
                                    detailedReading.delta = detailedReading.reading - Double.parseDouble(finalZero.getReading(i));
                                else {
                                    detailedReading.delta = lastExtentometer - currentExtentometer;
                                }
                            }
                            readingList.add(detailedReading);
                        } catch (Exception e) {
                            Log.d(TAG, "Error processing reading: " + e.getMessage());
                        }
                    }
                    // The count can be lower than dataPoints when points failed to parse, and is 0
                    // when finalRead was null.
                    int ansd = readingList.size();
                    Log.d(TAG, "Readings Count: " + ansd);
                }
                // Set the Readings
                setReadings(readingList);
                // Notify data has changed
                notifyDataSetChanged();
            });
        });
        // Start the thread
        getRead.start();
    }

    @Override
    public DataItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from R.layout.data_item without attaching to the parent, as
        // RecyclerView attaches them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item, parent, false);
        return new DataItemVH(view);
    }

    @Override
    public void onBindViewHolder(DataItemVH holder, final int position) {
        Log.d(TAG, "Bind View");
        holder.setIsRecyclable(true);

        // Set each Text View
        Integer reading_position = position;
        // position indexes readings directly, which is safe because getItemCount reports the size
        // of this same list.
        DetailedReading reading = readings.get(reading_position);
        boolean units = true;

        // Find the current unit setting
        RadioGroup unitsGroup = context.findViewById(R.id.units_group);
        // Looked up on each bind, so the hosting activity must contain R.id.units_group; the
        // reading_1 button selects raw values, and any other choice, including none checked,
        // selects converted values.
        int selectedbutt = unitsGroup.getCheckedRadioButtonId();

        // Set Units
        if (selectedbutt == R.id.reading_1)
            units = true;
        else
            units = false;

        // Mark that the views are being updated
        isUpdating = true;

        // Set up the signifigant figures and correct the follies of Units number
        String sigfigs = reading.units.toString();
        // The decimal count is the last digit of the unit code, after mapping 109 to "22", 67 to
        // "02" and 0 to "3"; so 45 gives 5 decimals, 109 and 67 give 2, 0 gives 3, and a code
        // ending in 0, such as 10, gives none.
        if (sigfigs.equals("109"))
            sigfigs = "22";
        if (sigfigs.equals("67"))
            sigfigs = "02";
        if (sigfigs.equals("0"))
            sigfigs = "3";
        else
            sigfigs = sigfigs.substring(sigfigs.length() - 1);

        // In reading mode
        if (readingMode) {
            // Visibility is set back explicitly because recycled holders may come from edit mode,
            // where this view was set to GONE.
            holder.txtReadingVal.setVisibility(View.VISIBLE);
            holder.txtUnits.setText(Units.getUnits(reading.units, units));
            // Cover the different units
            if (units)
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + sigfigs + "f", reading.reading));
            else
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + sigfigs + "f", Units.convertValue(reading.reading, reading.units)));
        } else
            // Hide field in the Edit mode
            holder.txtReadingVal.setVisibility(View.GONE);

        // Set the View for the Anchor Number and Position
        holder.txtAnchorNum.setText(reading.anchorNum);
        // anchorPos may be null for type 6 rows 6 and up, which leaves the view's text empty.
        holder.txtAnchorVal.setText(reading.anchorPos);
        // The subscript is applied after setText so the span covers the final character of the
        // label just set; an empty label makes setSubScript fail quietly and leaves the text as
        // is.
        if (reading.specialInst != 0) {
            if (reading.specialInst == 'b')
                setSubScript(holder.txtAnchorVal, holder.txtAnchorVal.length() - 1, holder.txtAnchorVal.length());
        }

        // Set the delta difference
        DecimalFormat df3 = new DecimalFormat("#0.000");
        // Checks for the null marker set in setData.
        if (reading.delta == null)
            holder.txtDelta.setText(String.format(Locale.getDefault(), "%.2f", 0f));
        else {
            // The delta uses the same decimal count and the same unit choice as the reading value,
            // converted with Units.convertChange rather than convertValue.
            if (units)
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%." + sigfigs + "f", reading.delta));
            else
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%." + sigfigs + "f", Units.convertChange(reading.delta, reading.units)));
        }

        // isUpdating is set true just before the views are changed and false again once the row is
        // done.
        isUpdating = false;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "Counting");
        // Both branches give the list size, so an empty list yields 0 either way.
        if (!readings.isEmpty())
            return readings.size();
        else
            return 0;
    }

    /**
     * One display row per parsed data point: reading and delta are the numeric values, with delta
     * null when there is no zero reading; units is the unit code from the instrument, or 0 for
     * type 6; and specialInst marks labels that get extra formatting.
     */
    private class DetailedReading {
        protected Double reading, delta;
        protected int index;
        protected Integer units;
        protected String anchorNum;
        protected String anchorPos;
        protected char specialInst;
    }

    // Subclass for viewHolder to hold all the fields
    static class DataItemVH extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once when the row is inflated, so binding a recycled row needs no
         * further findViewById calls.
         */
        TextView txtAnchorNum;
        TextView txtAnchorVal;
        TextView txtReadingVal;
        TextView txtDelta;
        TextView txtUnits;
        TextView txtDeltaUnits;
        View theView;

        // Constructor to hold all the Text Views
        DataItemVH(View v) {
            super(v);
            txtAnchorNum = v.findViewById(R.id.anchor_number);
            txtAnchorVal = v.findViewById(R.id.anchor_pos_val);
            txtReadingVal = v.findViewById(R.id.reading_value);
            txtDelta = v.findViewById(R.id.delta_t);
            txtUnits = v.findViewById(R.id.reading_unit);
            txtDeltaUnits = v.findViewById(R.id.delta_unit);
            theView = v;
        }
    }

    // Changed text of a text view to a Super Script from the starting index to the end index
    private void setSuperScript(TextView textView, Integer s, Integer e) {
        // The span is applied to a copy of the current text, so s and e must fall within it; an
        // out-of-range index throws inside the try, and the TextView keeps its old text.
        SpannableString spanAnchor = new SpannableString(textView.getText());
        try {
            spanAnchor.setSpan(new SuperscriptSpan(), s, e, 0);
            spanAnchor.setSpan(new RelativeSizeSpan(0.7f), s, e, 0);
            textView.setText(spanAnchor, TextView.BufferType.SPANNABLE);
        } catch (Exception e1) {
        }
    }

    // Changed text of a text view to a Sub Script from the starting index to the end index
    private void setSubScript(TextView textView, Integer s, Integer e) {
        // The end index is exclusive, so passing length - 1 and length covers only the last
        // character; the 0.7 size span shrinks that character along with lowering it.
        SpannableString spanAnchor = new SpannableString(textView.getText());
        try {
            spanAnchor.setSpan(new SubscriptSpan(), s, e, 0);
            spanAnchor.setSpan(new RelativeSizeSpan(0.7f), s, e, 0);
            textView.setText(spanAnchor, TextView.BufferType.SPANNABLE);
        } catch (Exception e1) {
        }
    }

    private void setReadings(List<DetailedReading> r) {
        // Called only on the UI thread from setData, before notifyDataSetChanged, so the adapter
        // never reports a count for one list while binding from another.
        this.readings = r;
    }
}
