/*
 * Keeps one row per instrument, keyed by the third space-separated token of each incoming message,
 * and shows its signal, battery, packet counts and channel values in a RecyclerView. addItem and
 * addHealth parse a message, create or update the Instrument in an insertion-ordered map, then
 * notify the row at that instrument's map position. onBindViewHolder reads each row back by the
 * same position. scanStarted must run before a scan's messages and scanEnded after them:
 * instruments left without a reading in between get their missed count raised and an error shown.
 * Each instrument also remembers its bound view so scanEnded can write into it directly.
 */
package com.dorriren.BluPoint.ui.LogPoint;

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

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Row positions follow the iteration order of instruments. Putting an existing key again into a
 * LinkedHashMap keeps its place, so an instrument keeps its row until clear is called.
 */
public class LoggerDebugAdapter extends RecyclerView.Adapter<LoggerDebugAdapter.DebugItemVH> {

    private static final int VIEW_TYPE_EMPTY_LIST_PLACEHOLDER = 0;
    private static final int VIEW_TYPE_OBJECT_VIEW = 1;

    /**
     * The key is the raw device token from a message; the value holds every count and string shown
     * for that device.
     */
    private LinkedHashMap<String, Instrument> instruments = new LinkedHashMap<String, Instrument>();
    /**
     * Used only to look up the quality label strings while binding.
     */
    private Context context;
    private static String TAG = "LoggerDebugAdapter";

    LoggerDebugAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DebugItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout serves every row; viewType is not consulted.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.logger_debug_item, parent, false);
        return new DebugItemVH(itemView);
    }

    @Override
    public void onBindViewHolder(final DebugItemVH holder, final int position) {
        // Even positions get a translucent tint and odd ones a fully transparent background, so
        // rows alternate and a recycled view never keeps the other colour.
        if (position % 2 == 0){
            holder.itemView.setBackgroundColor(0x20e95e2d);
        }
        else{
            holder.itemView.setBackgroundColor(0x00ffffff);
        }
        // Copies the map values to an array on every bind so that position picks the instrument
        // inserted at that place; for example, position 2 is the third device ever seen.
        Instrument currItem = instruments.values().toArray(new Instrument[0])[position];
        holder.txtInstrumentID.setText(currItem.instID);
        holder.txtUUID.setText(currItem.UUID);
        holder.txtVoltage.setText(currItem.voltage.toString());
        holder.txtRecentPackets.setText(currItem.recentPackets.toString());
        // Sums every packet count recorded for this instrument, one entry per accepted reading.
        Integer totalPackets = 0;
        for(Integer x:currItem.packets){
            totalPackets += x;
        }
        double averagePackets = 0;
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        if(!currItem.packets.isEmpty()){
            // Missed scans count as readings of zero packets: packets [10, 20] with missed 1 give
            // 30 / 3 = 10. With no packets the average stays 0, which also avoids dividing by
            // zero.
            averagePackets = (double)totalPackets / (currItem.packets.size() + currItem.missed);
        }
        holder.txtTotalPackets.setText(totalPackets.toString());
        holder.txtAveragePackets.setText(decimalFormat.format(averagePackets));
        // A missing or non-integer RSSI leaves RSSI null, and the row is shown without a quality label.
        Integer RSSI;
        try {
            RSSI = Integer.parseInt(currItem.RSSI);
        } catch (NumberFormatException e) {
            RSSI = null;
        }
        SpannableStringBuilder span = new SpannableStringBuilder();
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        // The raw RSSI text comes first, then two spaces, then a label chosen from the parsed
        // value: poor below -80, moderate from -80 to -61, good from -60 up.
        span.append(currItem.RSSI != null ? currItem.RSSI : "");
        span.append("  ");
        if (RSSI == null) {
            // no quality label without a usable RSSI
        } else if(RSSI < -80){
            span.append(context.getResources().getString(R.string.quality_poor));
            // Colouring starts one character past the number's length, which is the second space.
            // For -85 the text is "-85  " plus the label, so colouring starts at index 4 and
            // covers that space and the label.
            span.setSpan(redSpan, RSSI.toString().length()+1, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else if(RSSI < -60){
            span.append(context.getResources().getString(R.string.quality_moderate));
            span.setSpan(blueSpan, RSSI.toString().length()+1, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else{
            span.append(context.getResources().getString(R.string.quality_good));
            span.setSpan(greenSpan, RSSI.toString().length() + 1, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        holder.txtRSSI.setText(span);
        holder.totalChannels.setText(currItem.totalChannels);
        // Mirrors what scanEnded writes, so the missed message survives rebinding; once a reading
        // sets gotReading, the message is hidden.
        if (!currItem.gotReading && currItem.missed > 0) {
            holder.txtError.setText("MISSED" + "\n" + currItem.missed + " READINGS");
            holder.txtError.setVisibility(View.VISIBLE);
        } else {
            holder.txtError.setVisibility(View.GONE);
        }
        // Cleared first because a recycled row still holds the channel views of the instrument it
        // last showed.
        holder.additionalItemSection.removeAllViews();
         processInstrData(currItem.data, holder.additionalItemSection, this.context);
        // Replaced on every bind so the listener toggles this holder's sections. The two sections
        // flip independently, so if they start in different states they stay opposite.
        holder.expandSectionButton.setOnClickListener(view -> {
            // toggle visibility of the extra section and the instrument data section
            if (holder.item_extra != null) {
                if (holder.item_extra.getVisibility() == View.GONE) {
                    holder.item_extra.setVisibility(View.VISIBLE);
                } else {
                    holder.item_extra.setVisibility(View.GONE);
                }
            }
            if (holder.instrumentDataSection.getVisibility() == View.GONE) {
                holder.instrumentDataSection.setVisibility(View.VISIBLE);
            } else {
                holder.instrumentDataSection.setVisibility(View.GONE);
            }
        });

        // Kept so scanEnded can write the missed message straight into the row; after recycling
        // this view may show another instrument, so that instrument's reference is dropped first.
        for (Instrument other : instruments.values()) {
            if (other.itemView == holder.itemView) other.itemView = null;
        }
        currItem.itemView = holder.itemView;
    }

    @Override
    public int getItemCount() {
        // Zero before any instrument has been parsed, otherwise one row per map entry.
        if(!instruments.isEmpty()){
            return instruments.size();
        }
        return 0;
    }

    /**
     * Marks every instrument as not yet heard in the new scan; addItem or addHealth set the flag
     * back to true when that device's message arrives.
     */
    public void scanStarted() {
        for(Instrument i:instruments.values()){
            i.gotReading = false;
        }
    }

    public void scanEnded() {
        // count tracks each instrument's map position, which equals its row, so the matching row
        // is rebound.
        int count = 0;
        for(Instrument i:instruments.values()){
            if(!i.gotReading){
                i.missed++;
                // A missed scan zeroes the recent-packet figure, while the packet history is kept;
                // the raised missed count lowers the shown average.
                i.recentPackets = 0;
                // an instrument that was never bound has no view yet
                if (i.itemView != null) {
                    // Updates the view at once; the rebind below then sets the same text from
                    // missed and gotReading.
                    TextView errorText = i.itemView.findViewById(R.id.item_error);
                    errorText.setText("MISSED" + "\n" + i.missed + " READINGS");
                    errorText.setVisibility(View.VISIBLE);
                }
                // Rebinding keeps the missed message visible until the next reading arrives.
                notifyItemChanged(count);
            }
            count++;
        }
    }

    /**
     * Looks up each child view once, when the row is created, so binding only sets values.
     */
    static class DebugItemVH extends RecyclerView.ViewHolder {
        TextView txtInstrumentID, txtUUID, txtRSSI, txtVoltage, txtRecentPackets, txtTotalPackets, txtAveragePackets, txtError, totalChannels;
        /**
         * item_extra is null-checked in the expand toggle, so the layout may omit it.
         */
        LinearLayout item_extra, instrumentDataSection, additionalItemSection, expandSectionButton;
        View itemView;

        DebugItemVH(View itemView) {
            super(itemView);
            this.itemView = itemView;
            txtInstrumentID = itemView.findViewById(R.id.item_instrument_id);
            txtUUID = itemView.findViewById(R.id.item_device_uuid);
            txtRSSI = itemView.findViewById(R.id.item_device_rssi);
            txtVoltage = itemView.findViewById(R.id.item_device_voltage);
            txtRecentPackets = itemView.findViewById(R.id.item_device_packet_recent);
            txtTotalPackets = itemView.findViewById(R.id.item_device_packet_sum);
            txtAveragePackets = itemView.findViewById(R.id.item_device_packet_average);
            item_extra = itemView.findViewById(R.id.item_extra);
            txtError = itemView.findViewById(R.id.item_error);
            expandSectionButton = itemView.findViewById(R.id.additional_data_button);
            instrumentDataSection = itemView.findViewById(R.id.instr_data_section);
            additionalItemSection = itemView.findViewById(R.id.additional_item_section);
            totalChannels = itemView.findViewById(R.id.additional_data_total_channel);
        }
    }

    /**
     * Per-device state shared by the two parsers, the binder and the scan methods.
     */
    private class Instrument{
        /**
         * RSSI is kept as received text and is only parsed when the row is bound.
         */
        protected String instID, UUID, RSSI, totalChannels;
        protected Double voltage;
        protected Integer recentPackets, missed;
        /**
         * Not set by the constructor; addItem and addHealth both create the list when they make a
         * new instrument, before adding the first count.
         */
        protected List<Integer> packets;
        protected Boolean gotReading;
        protected String[] data;
        /**
         * The view this instrument was last bound to, or null before its first bind.
         */
        protected View itemView = null;
        Instrument() {
            // This value marks an instrument with no id yet; addItem checks for it to decide
            // whether to fall back to the fifth token.
            instID = "999999999";
            missed = 0;
            recentPackets = 0;
            voltage = 0.0;
            gotReading = false;
        }
    }

    /**
     * Parses a fixed-position health message: token 2 is the device key, token 3 the RSSI, token 4
     * the id, token 5 the packet count and token 6 the battery, each cut at fixed offsets. Any
     * parse error, such as too few tokens or a key under 12 characters, is caught and logged, and
     * the message is dropped. Fields set before the failure stay on an already known instrument.
     */
    public void addHealth(String item){

        try {
            // Strips every character except letters, digits, colon, comma, equals, space and
            // hyphen before splitting.
            item = item.replaceAll("[^a-zA-Z0-9:,= -]+","");
            String[] entries = item.split(" ");
            Instrument currentReading;
            if (instruments.containsKey(entries[2])) {
                currentReading = instruments.get(entries[2]);
            } else {
                currentReading = new Instrument();
                currentReading.packets = new ArrayList<>();
                // Formats the first twelve characters of the key in pairs: A1B2C3D4E5F6 becomes
                // A1:B2:C3:D4:E5:F6.
                currentReading.UUID = entries[2].substring(0, 2) + ":" + entries[2].substring(2, 4) + ":" +
                        entries[2].substring(4, 6) + ":" + entries[2].substring(6, 8) + ":" +
                        entries[2].substring(8, 10) + ":" + entries[2].substring(10, 12);
                // The id is taken only when the instrument is first created, with its last
                // character dropped.
                currentReading.instID = entries[4].substring(0, entries[4].length() - 1);
            }
            currentReading.RSSI = entries[3].substring(5, entries[3].length()-1);
            // The character at index 8 becomes the whole part and everything after it the
            // fraction: a token whose text from index 8 is 375 gives 3.75.
            currentReading.voltage = Double.parseDouble(entries[6].substring(8, 9) + "."+ entries[6].substring(9));
            currentReading.recentPackets = Integer.parseInt(entries[5].substring(8, entries[5].length()-1));
            currentReading.packets.add(currentReading.recentPackets);
            currentReading.gotReading = true;

            // Checked again before put because the map still lacks a new key here; this decides
            // between a change at the found position and an insert at the end.
            if (instruments.containsKey(entries[2])) {
                int index = 0;
                // Walks the keys in order until the match; that count is the row position that
                // onBindViewHolder uses.
                for (String i : instruments.keySet()) {
                    if (i.equals(entries[2])) {
                        break;
                    }
                    index++;
                }
                instruments.put(entries[2], currentReading);
                notifyItemChanged(index);
            } else {
                instruments.put(entries[2], currentReading);
                notifyItemInserted(instruments.size() - 1);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error adding health: " + e.getMessage());
        }
    }

    /**
     * Adds one inflated row per channel value to the section, labelled CH plus its index. Indexes
     * run from 0 to one before the last entry, and null entries are skipped without closing the
     * gap in numbering. A null data array or any inflate failure is caught and logged, and no
     * further rows are added.
     */
    private void processInstrData(String[] data, LinearLayout additionalItemSection, Context context) {
        try {

            List<String> sampleList = Arrays.asList(data);
            Log.d("LOOK HERE", "processInstrData data:" + data);
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int j = 0; j < (sampleList.size()-1); j ++) {
                if (sampleList.get(j) != null) {
                    String value = sampleList.get(j);
                    Log.d("LOOK HERE", "value:" + value);
                    View view = inflater.inflate(R.layout.logger_debug_additional_item, null);
                    Log.d("LOOK HERE", "inflator created");

                    LinearLayout channelIDLL = view.findViewById(R.id.channel_id_section);
                    LinearLayout channelValueLL = view.findViewById(R.id.channel_val_section);

                    TextView channelIDTV = channelIDLL.findViewById(R.id.channel_id);
                    TextView channelValueTV = channelValueLL.findViewById(R.id.channel_val);
                    Log.d("LOOK HERE", "channelIDTV channelValueTV created ");
                    channelIDTV.setText("CH" + j);
                    channelValueTV.setText(value);
                    Log.d("LOOK HERE", "channelIDTV channelValueTV setText ");
                    additionalItemSection.addView(view);
                    Log.d("LOOK HERE", "addView ");
                }
            }
        } catch (Exception e) {
            Log.d("processInstrData", "e:" + e.getMessage());
        }
    }

    /**
     * Parses a key=value message: the device key is always token 2, and every other token
     * containing = updates the field named before its first =. Values lose their last character,
     * so each token is expected to end with a separator; tokens with an unknown name or no = are
     * ignored. Errors are caught and logged, and a new instrument is then not added.
     */
    public void addItem(String item){

        Log.d("LOOK HERE", "LoggerDebugAdapter addItem:" + item);
        try {
            String[] entries = item.split(" ");
            Instrument currentReading;

            Log.d("LOOK HERE", "LoggerDebugAdapter instruments:" + instruments.toString());
            if (instruments.containsKey(entries[2])) {
                Log.d("LOOK HERE", "LoggerDebugAdapter found instrument!");
                currentReading = instruments.get(entries[2]);
            } else {
                // create an instrument
                currentReading = new Instrument();
                currentReading.packets = new ArrayList<>();
                currentReading.UUID = entries[2].substring(0, 2) + ":" + entries[2].substring(2, 4) + ":" +
                        entries[2].substring(4, 6) + ":" + entries[2].substring(6, 8) + ":" +
                        entries[2].substring(8, 10) + ":" + entries[2].substring(10, 12);
            }
            // begin populating with data
            // loop through all elements in $RID
            for (String item_piece : entries)
            {
                Log.d("LOOK HERE", "Special for loop part:" + item_piece);
            }
            for (String item_piece : entries)
            {
                Log.d("LOOK HERE", "for loop part:" + item_piece);

                // search for the first equal sign, split the string at that index and then compare the first part
                int equalIndex = item_piece.indexOf('=');
                if(equalIndex != -1) {
                    switch (item_piece.substring(0,equalIndex)) {
                        case "id":
                            // + 1 because we don't want the equal sign
                            currentReading.instID = item_piece.substring(equalIndex + 1,  item_piece.length() - 1);
                            break;
                        case "rssi":
                            currentReading.RSSI = item_piece.substring(equalIndex + 1,  item_piece.length() - 1);
                            break;
                        case "data":
                            // Channel values are split on commas, one entry per channel shown by
                            // processInstrData.
                            currentReading.data = item_piece.substring(equalIndex + 1,  item_piece.length() - 1).split(",");
                            break;
                        case "battery":
                            // Uses fixed offsets because battery= is eight characters long:
                            // battery=375; gives 3 + . + 75 = 3.75.
                            currentReading.voltage =  Double.parseDouble(item_piece.substring(8, 9) + "."+ item_piece.substring(9, item_piece.length() - 1));
                            break;
                        case "packets":
                            // packets= is also eight characters long, so packets=12; yields 12,
                            // which is also appended to the history used for the total and the
                            // average.
                            currentReading.recentPackets = Integer.parseInt(item_piece.substring(8, item_piece.length() - 1));
                            currentReading.packets.add(currentReading.recentPackets);
                            break;
                        case "ch":
                            currentReading.totalChannels = item_piece.substring(equalIndex + 1,  item_piece.length() - 1);
                            break;
                        default:
                            break;
                    }
                }
            }

            // if no id was received, take the fifth entry without its last character
            try {
                // Only an instrument that has never received an id still holds the constructor
                // value; a known instrument keeps its earlier id when a message lacks one.
                if (currentReading.instID.equals("999999999")) {
                    // Throws if the message has fewer than five tokens or that token is empty,
                    // which leads to the placeholder below.
                    currentReading.instID = entries[4].substring(0, entries[4].length() - 1);
                }
            } catch (Exception e) {
                // fall back to a placeholder id
                currentReading.instID = "000000000";
            }
            Log.d("LOOK HERE", "LoggerDebugAdapter selected instID ID: " + currentReading.instID);
            // Set only after every field has parsed, so a failing message leaves the instrument
            // counted as missed for this scan unless another message for it succeeds.
            currentReading.gotReading = true;

            if (instruments.containsKey(entries[2])) {
                int index = 0;
                for (String i : instruments.keySet()) {
                    if (i.equals(entries[2])) {
                        break;
                    }
                    index++;
                }
                instruments.put(entries[2], currentReading);
                notifyItemChanged(index);
            } else {
                instruments.put(entries[2], currentReading);
                notifyItemInserted(instruments.size() - 1);
            }
        } catch (Exception e) {
            Log.d(TAG, "Error adding item: " + e.getMessage());
        }

    }

    /**
     * Drops every instrument, along with its missed count and bound view, and redraws the whole
     * list as empty.
     */
    public void clear() {
        instruments.clear();
        notifyDataSetChanged();
    }
}
