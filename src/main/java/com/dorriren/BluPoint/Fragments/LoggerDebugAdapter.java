/*
 * Shows the instruments heard during scans as a RecyclerView table with one row per instrument.
 * Rows are keyed by the third space-separated token of each parsed line and kept in first-seen
 * order by a LinkedHashMap. addHealth parses fixed-position lines and addItem parses key=value
 * lines; both create or update an Instrument, append its packet count to its history, mark it
 * heard and notify the matching row. scanStarted clears every heard flag and scanEnded counts a
 * miss for each instrument still unheard, so the two bracket a scan. onBindViewHolder turns an
 * Instrument into the total and average packets, a coloured RSSI quality label and a
 * missed-readings warning.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LoggerDebugAdapter extends RecyclerView.Adapter<LoggerDebugAdapter.DebugItemVH> {
    private static String TAG = "LoggerDebugAdapter";
    private static final int VIEW_TYPE_EMPTY_LIST_PLACEHOLDER = 0;
    private static final int VIEW_TYPE_OBJECT_VIEW = 1;

    /**
     * Iteration order is insertion order, which is also row order, and putting a new value under
     * an existing key keeps its place.
     */
    private LinkedHashMap<String, Instrument> instruments = new LinkedHashMap<>();
    /**
     * Used to read the quality label strings during bind.
     */
    private Context context;

    LoggerDebugAdapter(Context context) {
        this.context = context;
    }

    @Override
    public LoggerDebugAdapter.DebugItemVH onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row uses one layout; the view type argument is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.logger_debug_item, parent, false);
        LoggerDebugAdapter.DebugItemVH vh = new LoggerDebugAdapter.DebugItemVH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final @NonNull DebugItemVH holder, final int position) {
        // Alternate the background of the table
        if (position % 2 == 0) {
            // Even rows get a translucent tint with alpha 0x20 and odd rows a fully transparent
            // colour, set on every bind so recycled views never keep the wrong shade.
            holder.itemView.setBackgroundColor(0x20E95E2D);
        }
        else {
            holder.itemView.setBackgroundColor(0x00ffffff);
        }

        // Fill in the view for the holder
        Instrument[] arr = instruments.values().toArray(new Instrument[0]);

        // Row position is an index into insertion order, copied out of the map on each bind.
        Instrument instance = arr[position];

        holder.txtInstrumentID.setText(instance.instID);
        holder.txtUUID.setText(instance.UUID);
        holder.txtVoltage.setText(instance.voltage.toString());
        holder.txtRecentPackets.setText(instance.recentPackets.toString());

        Integer total = 0;
        for (Integer i : instance.packets) {
            total += i;
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);

        Double average = 0.0;

        if (!instance.packets.isEmpty()) {
            // Divides by readings received plus scans missed, so misses pull the average down.
            // Example: packets [3, 5, 4] and missed 1 give 12 / 4 = 3; at most two fraction digits
            // are shown.
            average = (double)total / (instance.packets.size() + instance.missed);
        }

        holder.txtTotalPackets.setText(total.toString());
        holder.txtAveragePackets.setText(df.format(average));

        // A missing or non-integer RSSI leaves rssi null, and the row is shown without a quality label.
        Integer rssi;
        try {
            rssi = Integer.parseInt(instance.RSSI);
        } catch (NumberFormatException e) {
            rssi = null;
        }

        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        ForegroundColorSpan spanColorR = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan spanColorG = new ForegroundColorSpan(Color.GREEN);
        ForegroundColorSpan spanColorB = new ForegroundColorSpan(Color.BLUE);

        spanStr.append(instance.RSSI != null ? instance.RSSI : "");
        spanStr.append("  ");

        if (rssi == null) {
            // no quality label without a usable RSSI
        } else if(rssi < -80) {
            spanStr.append(context.getResources().getString(R.string.quality_poor));
            spanStr.setSpan(spanColorR, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else if(rssi < -60) {
            spanStr.append(context.getResources().getString(R.string.quality_moderate));
            // Example: RSSI "-65" gives "-65  " of length 5, so blue spans from index 4, the
            // second space, through the moderate label.
            spanStr.setSpan(spanColorB, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else {
            spanStr.append(context.getResources().getString(R.string.quality_good));
            spanStr.setSpan(spanColorG, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        holder.txtRSSI.setText(spanStr);

        if (holder.item_extra != null) {
            // The listener is set again on every bind, so a click toggles the extra panel of the
            // row that currently shows this holder.
            holder.itemView.setOnClickListener(v -> {
                if (holder.item_extra.getVisibility() == View.GONE) {
                    holder.item_extra.setVisibility(View.VISIBLE);
                }
                else {
                    holder.item_extra.setVisibility(View.GONE);
                }
            });
        }

        // The warning shows only for an instrument that has not been heard since the last
        // scanStarted and has at least one miss; a new reading hides it again.
        if (!instance.gotReading && instance.missed > 0) {
            holder.txtError.setText("MISSED\n" + instance.missed + " READINGS");
            holder.txtError.setVisibility(View.VISIBLE);
        }
        else {
            holder.txtError.setVisibility(View.GONE);
        }

        // The bound row is kept for reference; the missed-readings text is written during bind.
        instance.itemView = holder.itemView;
    }

    /**
     * Required method for determining the size of the data set.
     *
     * @return Size of the data set.
     */
    @Override
    public int getItemCount() {
        if (!instruments.isEmpty()) {
            return instruments.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Clears every heard flag at the start of a scan so that scanEnded can tell which instruments
     * stayed silent.
     */
    public void scanStarted() {
        for (Instrument instrument : instruments.values()) {
            instrument.gotReading = false;
        }
    }

    /**
     * Every instrument not heard since scanStarted gets one more miss, its recent packet count set
     * to 0 and a visible "MISSED" label, shown when its row is bound. pos tracks the row index in
     * insertion order.
     */
    public void scanEnded() {
        int pos = 0;

        for (Instrument instrument : instruments.values()) {
            if (!instrument.gotReading) {
                instrument.missed++;
                instrument.recentPackets = 0;
                notifyItemChanged(pos);
            }
            pos++;
        }
    }

    /**
     * Parses a fixed-position health line after stripping every character except letters, digits,
     * colon, comma, equals, space and hyphen, then splits it on single spaces. Token 2 is the key,
     * at least 12 characters, and is shown as six colon-separated pairs, e.g. "A1B2C3D4E5F6"
     * becomes "A1:B2:C3:D4:E5:F6". Token 4 minus its last character becomes the ID, for a new
     * instrument only. Any failure is logged at debug level and no row is notified.
     */
    public void addHealth(String text) {
        try {
            text = text.replaceAll("[^a-zA-Z0-9:,= -]+", "");
            String[] arr = text.split(" ");

            Instrument instrument;

            if (instruments.containsKey(arr[2])) {
                instrument = instruments.get(arr[2]);
            }
            else {
                instrument = new Instrument();
                instrument.packets = new ArrayList<>();
                instrument.UUID = arr[2].substring(0, 2) + ":" +
                        arr[2].substring(2, 4) + ":" +
                        arr[2].substring(4, 6) + ":" +
                        arr[2].substring(6, 8) + ":" +
                        arr[2].substring(8, 10) + ":" +
                        arr[2].substring(10, 12);
                instrument.instID = arr[4].substring(0, (arr[4].length() - 1));
            }

            // Skips a five-character prefix and drops the trailing character, so a token like
            // "rssi=-70," yields "-70".
            instrument.RSSI = arr[3].substring(5, arr[3].length() - 1);
            // After an eight-character prefix, the first digit becomes the units and the rest the
            // fraction, so "battery=371" gives 3.71.
            instrument.voltage = Double.parseDouble(arr[6].substring(8, 9) + "."
                    + arr[6].substring(9));
            // Removes an eight-character prefix and the trailing character, so "packets=12,"
            // yields 12, which is also added to the history.
            instrument.recentPackets = Integer.parseInt(arr[5].substring(8, arr[5].length() - 1));
            instrument.packets.add(instrument.recentPackets);
            instrument.gotReading = true;

            // Update the existing row, or append a new one
            if (instruments.containsKey(arr[2])) {
                // The map has no index lookup, so the row is found by walking the keys in order up
                // to the matching one.
                int pos = 0;
                for (String item : instruments.keySet()) {
                    if (item.equals(arr[2])) {
                        break;
                    }
                    pos++;
                }
                instruments.put(arr[2], instrument);
                notifyItemChanged(pos);
            }
            else {
                instruments.put(arr[2], instrument);
                // A new key lands at the end, so its row index is the new size minus one.
                notifyItemInserted(instruments.size() - 1);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error adding health: " + e.getMessage());
        }
    }

    /**
     * Add item to the list.
     *
     * @param text String containing the data to parse.
     */
    public void addItem(String text) {
        // Values come from key=value tokens in any order, each losing its last character; tokens
        // without '=' and unknown keys are skipped.
        try {
            text = text.replaceAll("[^a-zA-Z0-9:,= -]+", "");
            String[] arr = text.split(" ");

            Instrument instrument;

            if (instruments.containsKey(arr[2])) {
                instrument = instruments.get(arr[2]);
            }
            else {
                instrument = new Instrument();
                instrument.packets = new ArrayList<>();
                instrument.UUID = arr[2].substring(0, 2) + ":" +
                        arr[2].substring(2, 4) + ":" +
                        arr[2].substring(4, 6) + ":" +
                        arr[2].substring(6, 8) + ":" +
                        arr[2].substring(8, 10) + ":" +
                        arr[2].substring(10, 12);
            }

            // Loop through all of the arguments to see what we need to be
            // adding to the list.
            for (String item : arr) {
                int index = item.indexOf('=');
                if (index == -1) {
                    continue;
                }

                String key = item.substring(0, index);
                switch (key) {
                    case "rssi":
                        instrument.RSSI = item.substring((index + 1), item.length() - 1);
                        break;
                    case "ch": // Channel is not used.
                        break;
                    case "data":  // Data type is not used.
                        break;
                    case "battery":
                        // Example: "battery=371," gives 3.71, the digit after the eight-character
                        // prefix, a point, then the rest without the trailing character.
                        instrument.voltage = Double.parseDouble(item.substring(8, 9) + "."
                                + item.substring(9, (item.length() - 1)));
                        break;
                    case "id":
                        // "id=" is three characters, so "id=12345," gives "12345".
                        instrument.instID = item.substring(3, (item.length() - 1));
                        break;
                    case "packets":
                        instrument.recentPackets = Integer.parseInt(item.substring(8, item.length() - 1));
                        instrument.packets.add(instrument.recentPackets);
                        break;
                }
            }

            try {
                // The constructor's "999999999" marks an ID that no line has set; the ID then
                // falls back to token 4 minus its last character, and to "000000000" when that
                // token is missing or empty.
                if (instrument.instID.equals("999999999")) {
                    instrument.instID = arr[4].substring(0, (arr[4].length() - 1));
                }
            } catch (Exception e) {
                instrument.instID = "000000000";
            }

            instrument.gotReading = true;

            // Update the existing row, or append a new one
            if (instruments.containsKey(arr[2])) {
                int pos = 0;
                for (String item : instruments.keySet()) {
                    if (item.equals(arr[2])) {
                        break;
                    }
                    pos++;
                }
                instruments.put(arr[2], instrument);
                notifyItemChanged(pos);
            }
            else {
                instruments.put(arr[2], instrument);
                notifyItemInserted(instruments.size() - 1);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error adding item: " + e.getMessage());
        }
    }

    /**
     * Utility method to clear the list.
     */
    public void clear() {
        // Empties the map and redraws the whole list, since every row disappears at once.
        instruments.clear();
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for a single instrument row.
     */
    static class DebugItemVH extends RecyclerView.ViewHolder {
        View itemView;
        TextView txtInstrumentID;
        TextView txtUUID;
        TextView txtRSSI;
        TextView txtVoltage;
        TextView txtRecentPackets;
        TextView txtTotalPackets;
        TextView txtAveragePackets;
        TextView txtError;
        LinearLayout item_extra;

        /**
         * Looks up each row's views once per inflated row so that binds reuse them; item_extra
         * stays null when the layout lacks it, which the bind checks.
         */
        DebugItemVH(View v) {
            super(v);

            itemView = v;
            txtInstrumentID = (TextView) v.findViewById(R.id.item_instrument_id);
            txtUUID = (TextView) v.findViewById(R.id.item_device_uuid);
            txtRSSI = (TextView) v.findViewById(R.id.item_device_rssi);
            txtVoltage = (TextView) v.findViewById(R.id.item_device_voltage);
            txtRecentPackets = (TextView) v.findViewById(R.id.item_device_packet_recent);
            txtTotalPackets = (TextView) v.findViewById(R.id.item_device_packet_sum);
            txtAveragePackets = (TextView) v.findViewById(R.id.item_device_packet_average);
            item_extra = (LinearLayout) v.findViewById(R.id.item_extra);
            txtError = (TextView) v.findViewById(R.id.item_error);
        }
    }

    /**
     * Container class to hold information about the individual sensor connected to the phone.
     */
    private class Instrument {
        /**
         * The last row view this instrument was bound to, set on every bind.
         */
        protected View itemView = null;
        protected String instID;
        protected String RSSI;
        protected String UUID;
        /**
         * Packet count from the newest parsed line; scanEnded sets it to 0 on a miss.
         */
        protected Integer recentPackets;
        protected Double voltage;
        /**
         * One entry per parsed line that carries a packet count, summed and averaged during bind.
         */
        protected List<Integer> packets;
        /**
         * Counts scans that ended without a reading from this instrument.
         */
        protected Integer missed = 0;
        /**
         * True once a line from this instrument arrives during the current scan.
         */
        protected Boolean gotReading = false;

        Instrument() {
            // Marker that addItem checks to decide whether to use its fallback ID.
            instID = "999999999";
            recentPackets = 0;
            voltage = 0.0;
        }
    }
}
