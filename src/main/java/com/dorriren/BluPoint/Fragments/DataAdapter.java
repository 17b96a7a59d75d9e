/*
 * Lists one row per anchor of a stored instrument reading, with its label, value, units and change
 * since the instrument's zero reading. setData records the reading's keys and looks up the zero
 * reading on a worker thread. It then builds the DetailedReading rows on the UI thread and
 * refreshes the list. onBindViewHolder formats each row from its unit code and from the hosting
 * activity's units radio group. editMode and readingMode switch whether the value column shows,
 * and saveEdited writes the row values back to the database as one reading on a worker thread.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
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
    private List<DetailedReading> readings;
    private Activity context;
    /**
     * Database id of the reading shown; 0 makes saveEdited insert a new row instead of updating an
     * existing one.
     */
    private Integer readingID = 0;
    private Integer iId = 0;
    private Long time = 0L;
    private Boolean readingMode = true;
    private static Boolean isUpdating = false;

    public boolean isEditMode() { return !readingMode; }

    /**
     * Rebinding every row hides the value column; readingMode below shows it again.
     */
    public void editMode() {
        readingMode = false;
        notifyDataSetChanged();
    }

    public void readingMode() {
        readingMode = true;
        notifyDataSetChanged();
    }

    public void saveEdited() {
        // The true flag and the values come from the current rows. Values are stored at each row's
        // original anchor index.
        Readings reading = new Readings(iId, time, true);
        reading.setId(readingID);

        // Rows that failed to parse in setData are not in the list, so their anchors get no value
        // here.
        for (int i = 0; i < readings.size(); i++) {
            // Double.toString stores the number as text, for example 1.5 becomes "1.5".
            reading.setReading(readings.get(i).index, readings.get(i).reading.toString());
        }

        // Database access runs off the main thread, and nothing is reported back when it finishes.
        new Thread(()->{
            AppDatabase db = AppDatabase.getDatabase(context);
            if (reading.getId() != 0) {
                db.readingsDao().update(reading);
            } else {
                db.readingsDao().insert(reading);
            }
        }).start();
    }

    DataAdapter(Activity context) {
        readings = new ArrayList<>();
        this.context = context;
    }

    public void setData(final Instruments inst, final Readings reading) {
        // The keys are copied at once, so saveEdited can rebuild the same reading before the rows
        // arrive.
        readingID = reading.getId();
        iId = reading.getIId();
        time = reading.getTime();

        Log.d(TAG, "SetData");

        new Thread( () -> {
            Readings zeroRead = null;

            // A zero reading is looked up only when the instrument has a nonzero zero timestamp;
            // otherwise every delta stays null.
            if (inst.getZeroTimeStamp() != null && inst.getZeroTimeStamp() != 0)
                zeroRead = AppDatabase.getDatabase(context).readingsDao().findReadingAfterDate(inst.getId(), inst.getZeroTimeStamp());

            Readings finalZeroRead = zeroRead;
            // Row building and the list swap run on the UI thread, the thread where RecyclerView
            // reads the adapter's data.
            context.runOnUiThread(()-> {
                int anchorCount = 16;
                List<DetailedReading> constructReadings = new ArrayList<>();

                try {
                    // The anchor count comes from the instrument ID: a 9-character ID gives the
                    // one digit at index 4, and a 10-character ID gives the two digits at indices
                    // 4–5, so "12" there gives 12 rows. Other lengths, or digits that fail to
                    // parse, keep 16.
                    if (inst.getInstrumentID().length() == 9)
                        anchorCount = Integer.parseInt(inst.getInstrumentID().substring(4, 5));
                    else if (inst.getInstrumentID().length() == 10)
                        anchorCount = Integer.parseInt(inst.getInstrumentID().substring(4, 6));
                }catch(Exception ignored){}

                if(reading != null) {
                    for (int i = 0; i < anchorCount; i++) {
                        DetailedReading tmp = new DetailedReading();
                        tmp.index = i;
                        // Type "6" rows carry unit code 0; other types take each anchor's unit
                        // from the instrument.
                        if(inst.getType().equals("6")){
                            tmp.units = 0;
                        }else
                            tmp.units = inst.getReadingUnit(i);

                        // For anchor numbers, type "6" counts from 01. Type "12" shows i/2 when
                        // unit code/10 is nonzero (code 21 at i=5 gives "02"), otherwise "T" plus
                        // (i+1)/2 (i=3 gives "T2"). Other types show i as two digits, or a plain
                        // "T".
                        if (inst.getType().equals("6")) {
                            tmp.anchorNum = String.format(Locale.getDefault(), "%02d", i + 1);
                        } else if (inst.getType().equals("12")) {
                            if (tmp.units / 10 != 0)
                                tmp.anchorNum = String.format(Locale.getDefault(), "%02d", i / 2);
                            else
                                tmp.anchorNum = "T" + ((i + 1) / 2);
                        } else {
                            if (tmp.units / 10 != 0)
                                tmp.anchorNum = String.format(Locale.getDefault(), "%02d", i);
                            else
                                tmp.anchorNum = "T";
                        }

                        if(inst.getType().equals("6")){  //special anchor determination for 6" inst
                            // The value at index 5 is a mode, compared as the text "0.0" to "3.0",
                            // that picks the labels of rows 1 to 4. A mode outside those leaves
                            // the label null.
                            String red = reading.getReading(5);
                            switch(i) {
                                // specialInst 'b' lowers and 'p' raises the label's last character
                                // at bind time. So with mode "0.0", row 1 shows "ax" with a
                                // lowered x, and row 0 always shows "T0" with a raised 0.
                                case 5:
                                    tmp.anchorPos = "Mode";
                                    break;
                                case 4:
                                    switch(red) {
                                        case "0.0": case"3.0":
                                            tmp.anchorPos = "";
                                            break;
                                        case "1.0":
                                            tmp.anchorPos = "nz";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "2.0":
                                            tmp.anchorPos = "z_up";
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch(red) {
                                        case "0.0": //az
                                            tmp.anchorPos = "az";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "1.0":
                                            tmp.anchorPos = "ny";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "2.0": //Z
                                            tmp.anchorPos = "Z";
                                            break;
                                        case "3.0": //Ψ
                                            tmp.anchorPos = "\u03a8";
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch(red) {
                                        case "0.0": //ay
                                            tmp.anchorPos = "ay";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "1.0":
                                            tmp.anchorPos = "nx";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "2.0": //Y
                                            tmp.anchorPos = "Y";
                                            break;
                                        case "3.0": //θ
                                            tmp.anchorPos = "\u03b8";
                                            break;
                                    }
                                    break;
                                case 1:
                                    switch(red) {
                                        case "0.0": //ax
                                            tmp.anchorPos = "ax";
                                            tmp.specialInst = 'b';
                                            break;
                                        case "1.0": //α
                                            tmp.anchorPos = "\u03b1";
                                            break;
                                        case "2.0": //X
                                            tmp.anchorPos = "X";
                                            break;
                                        case "3.0": //φ
                                            tmp.anchorPos = "\u03c6";
                                            break;
                                    }
                                    break;
                                case 0:
                                    tmp.anchorPos = "T0";
                                    tmp.specialInst = 'p';
                                    break;
                            }
                        } else {
                            // Other types take the anchor label stored on the instrument.
                            tmp.anchorPos = inst.getAnchor(i);
                        }

                        DecimalFormat temps = new DecimalFormat("#0.00");
                        try {
                            // A value that fails to parse throws, and the catch drops the whole
                            // row, so list positions can fall behind index.
                            tmp.reading = Double.parseDouble(reading.getReading(i));
                            // With no zero reading, delta is set to null, which onBindViewHolder
                            // treats as "no delta" and shows as 0.00.
                            if (finalZeroRead == null)
                                tmp.delta = null;
                            else {
                                // Change is measured against the last anchor. With a current last
                                // value of 10 and this anchor at 4, rin is 6; with zero-reading
                                // values 9 and 4, rin0 is 5, so delta is 1.
                                Double rin = Double.parseDouble(reading.getReading(anchorCount-1)) - Double.parseDouble(reading.getReading(i));
                                Double rin0 = Double.parseDouble(finalZeroRead.getReading(anchorCount-1)) - Double.parseDouble(finalZeroRead.getReading(i));

                                // "HAT" heads skip the last-anchor reference and take this
                                // anchor's plain change since zero: 4 minus 4 gives 0.
                                if(inst.getHeadAt().equals("HAT"))
                                    tmp.delta = tmp.reading - Double.parseDouble(finalZeroRead.getReading(i));
                                else
                                    tmp.delta = rin - rin0;
                            }

                            constructReadings.add(tmp);
                        } catch (Exception ignored) {
                            Log.d(TAG, "Error processing reading: " + ignored.getMessage());
                        }
                    }
                Log.d(TAG, "Readings Count: " + constructReadings.size());
                }

                // The list reference is replaced, then every row is rebound.
                setReadings(constructReadings);
                notifyDataSetChanged();
            });
        }).start();
    }

    @Override
    public DataItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item, parent, false);
        return new DataItemVH(v);
    }

    @Override
    public void onBindViewHolder(DataItemVH holder, final int position) {
        Log.d(TAG, "Bind View");
        holder.setIsRecyclable(true);
        // Even positions get a faint tint (alpha 0x20) and odd ones are transparent, which gives
        // striped rows.
        if ((position % 2) == 0)
            holder.theView.setBackgroundColor(0x20E95E2D);
        else
            holder.theView.setBackgroundColor(0x00FFFFFF);

        Integer ipos = position;

        TypedArray colors = context.getResources().obtainTypedArray(R.array.colors);

        DetailedReading tmpRead = readings.get(ipos);

        // Anchor-number colors cycle through the first 20 entries of the colors array, using red
        // when an entry has no color; for position 23, floorMod picks entry 3.
        holder.txtAnchorNum.setTextColor( colors.getColor((Math.floorMod(position, 20)), Color.RED) );
        colors.recycle();

        // The units toggle is looked up in the hosting activity on each bind. reading_1 checked
        // means stored units; any other choice means converted ones.
        RadioGroup units = context.findViewById(R.id.units_group);
        boolean isDefaultUnits = units.getCheckedRadioButtonId() == R.id.reading_1;
        isUpdating = true;

        // Decimal places come from the unit code. 109 and 67 are first remapped to "22" and "02",
        // code 0 gives 3, and any other code uses its last digit, so 21 gives one place and 109
        // gives two.
        String lookupUnit = tmpRead.units.toString();
        if(lookupUnit.equals("109"))
            lookupUnit = "22";
        if(lookupUnit.equals("67"))
            lookupUnit = "02";
        String tempUnit =( lookupUnit.equals("0")) ? "3":lookupUnit.substring(lookupUnit.length()-1); // number of decimal places, taken from the unit code
        // Unit text and value are set only in reading mode. In edit mode the value view is gone
        // and the unit view keeps whatever text it last had.
        if (readingMode) {
            holder.txtReadingVal.setVisibility(View.VISIBLE);
            holder.txtUnits.setText(Units.getUnits(tmpRead.units, isDefaultUnits));
            if (isDefaultUnits)
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + tempUnit + "f", (tmpRead.reading)));
            else
                holder.txtReadingVal.setText(String.format(Locale.getDefault(), "%." + tempUnit + "f", Units.convertValue(tmpRead.reading, tmpRead.units)));
        } else {
            holder.txtReadingVal.setVisibility(View.GONE);
        }

        holder.txtAnchorNum.setText(tmpRead.anchorNum);

        holder.txtAnchorVal.setText(tmpRead.anchorPos);

        // '\0' is the char default and means the label is drawn without any script.
        if (tmpRead.specialInst != '\0') {
            if (tmpRead.specialInst == 'p')
                setSuperScript(holder.txtAnchorVal, holder.txtAnchorVal.length() - 1, holder.txtAnchorVal.length());
            else if (tmpRead.specialInst == 'b')
                setSubScript(holder.txtAnchorVal, holder.txtAnchorVal.length() - 1, holder.txtAnchorVal.length());
        }

        DecimalFormat mm = new DecimalFormat("#0.000");
        // With no zero reading, the change shows as 0.00 whatever the unit's decimal places.
        if (tmpRead.delta == null) {
            holder.txtDelta.setText(String.format(Locale.getDefault(), "%.2f", 0f));
        } else {
            // For converted units, changes go through convertChange, while values above go through
            // convertValue.
            if (isDefaultUnits)
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%." + tempUnit + "f", (tmpRead.delta)));
            else
                holder.txtDelta.setText(String.format(Locale.getDefault(), "%." + tempUnit + "f", Units.convertChange(tmpRead.delta, tmpRead.units)));
        }

        isUpdating = false;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "Counting");
        if (!readings.isEmpty())
            return readings.size();
        else
            return 0;
    }

    /**
     * Holds the views of one data_item row, found once at creation, so binding does no view
     * lookups.
     */
    static class DataItemVH
            extends RecyclerView.ViewHolder {
        TextView txtAnchorNum, txtAnchorVal, txtReadingVal, txtDelta, txtUnits, txtDeltaUnits;
        View theView;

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

    /**
     * One anchor row. index is the anchor's position in the stored reading and is kept for
     * saveEdited, because dropped rows shift list positions. delta is null when there is no zero
     * reading.
     */
    private class DetailedReading {
        protected String anchorPos;
        protected String anchorNum;
        protected Double reading;
        protected Integer units;
        protected Double delta;
        protected char specialInst;
        protected int index;

        DetailedReading() {

        }
    }

    /**
     * Raises the given range of the view's current text and shrinks it to 70%. On empty text the
     * start is -1, setSpan throws, and the text stays plain.
     */
    private void setSuperScript(TextView txt, Integer posStart, Integer posEnd) {
        Spannable spannable = new SpannableString(txt.getText());
        try {
            spannable.setSpan(new SuperscriptSpan(), posStart, posEnd, 0);
            spannable.setSpan(new RelativeSizeSpan(0.7f), posStart, posEnd, 0);

            txt.setText(spannable, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like setSuperScript but lowers the range instead of raising it.
     */
    private void setSubScript(TextView txt, Integer posStart, Integer posEnd) {
        Spannable spannable = new SpannableString(txt.getText());
        try {
            spannable.setSpan(new SubscriptSpan(), posStart, posEnd, 0);
            spannable.setSpan(new RelativeSizeSpan(0.7f), posStart, posEnd, 0);

            txt.setText(spannable, TextView.BufferType.SPANNABLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called only from setData on the UI thread, before notifyDataSetChanged.
     */
    private void setReadings(List<DetailedReading> readings){
        this.readings = readings;
    }
}
