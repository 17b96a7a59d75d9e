/*
 * Holds the networks parsed from device scan lines and shows one row per network. addItem turns a
 * space-separated line into a Wifi record and appends it, and reset empties the list before a new
 * scan. Tapping a row either returns the SSID and encryption through the activity's returnWith, or
 * asks for a password. It then sends SSID, key, encryption code and a write command to the device
 * from a worker thread. Finally it calls the activity's onClickEvent and BTService.getWiFi.
 */
package com.dorriren.BluPoint.GatewayScanDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

import java.util.ArrayList;
import java.util.List;

public class GatewayScanAdapter extends RecyclerView.Adapter<GatewayScanAdapter.ScanVH> {
    private ReturnInterface mAdapterCallback;
    List<Wifi> wifiList=new ArrayList<>();

    /**
     * The activity must be a GatewayScanActivity; the cast on the next line throws
     * ClassCastException for any other activity.
     */
    public GatewayScanAdapter(Activity activity, Boolean doReturn) {
        this.activity = (GatewayScanActivity) activity;
        this.doReturn = doReturn;
        try {
            this.mAdapterCallback = (ReturnInterface) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
    }

    /**
     * Replaces the list rather than clearing it, then redraws every row.
     */
    public void reset() {
        wifiList = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Example: "x 6 WPA2 -52 My Home" gives channel "6", encryption "WPA2", rssi "-52" and ssid
     * "My Home". Token 0 is discarded. A line with fewer than four tokens throws
     * ArrayIndexOutOfBoundsException. Duplicates are not checked, so a repeated line shows as a
     * repeated row.
     */
    public void addItem(String msg) {
        String[] arr = msg.split(" ");

        Wifi wifi = new Wifi();
        wifi.channel = arr[1];
        wifi.encryption = arr[2];
        wifi.rssi = arr[3];
        for (int i=4; i<arr.length; i++) {
            // ssid starts as "", so tokens from index 4 on are rejoined with single spaces and no
            // leading space; exactly four tokens leaves the SSID empty.
            wifi.ssid += (i > 4 ? " " : "") + arr[i];
        }
        wifiList.add(wifi);
        notifyItemInserted(wifiList.size() - 1);
    }

    GatewayScanActivity activity = null;
    Boolean doReturn = false;

    /**
     * Only channel, encryption, rssi and ssid are filled by addItem.
     */
    private class Wifi {
        protected String channel = "";
        protected String encryption = "";
        protected String rssi = "";
        protected String ssid = "";
        protected String sIp = "";
        protected String sSubnet = "";
        protected String sGateway = "";
        protected String sDns = "";
    }

    /**
     * Caches a row's views so binding does not search the layout again.
     */
    static class ScanVH extends RecyclerView.ViewHolder {

        ConstraintLayout item;
        TextView ssid;
        TextView rssi;
        TextView channel;
        TextView encryption;

        ScanVH(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.scan_layout);
            ssid = itemView.findViewById(R.id.scan_ssid);
            rssi = itemView.findViewById(R.id.scan_rssi);
            channel = itemView.findViewById(R.id.scan_channel);
            encryption = itemView.findViewById(R.id.scan_encryption);
        }
    }

    @Override
    public ScanVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gateway_scan_item, parent,false);
        return new ScanVH(view);
    }

    @Override
    public void onBindViewHolder(ScanVH holder, int position) {
        Wifi wifi = wifiList.get(position);

        holder.encryption.setText(wifi.encryption);
        holder.channel.setText(wifi.channel);
        holder.rssi.setText(wifi.rssi);
        holder.ssid.setText(wifi.ssid);

        // The listener captures this row's Wifi record, so a click acts on the network bound at
        // that moment.
        holder.item.setOnClickListener(v -> {
            if (doReturn) {
                activity.returnWith(wifi.ssid, wifi.encryption);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Password:");
                final EditText input = new EditText(activity);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);
                // The commands run on a worker thread with short sleeps between them, so the
                // device receives them in order: SSID, key, encryption code, then WR.
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Thread thread = new Thread(() -> {
                        try {
                            // Reads the SSID back from the row's text, which binding set to
                            // wifi.ssid.
                            BTService.startActionSendCommand(activity, "ucom xb_ssid " + holder.ssid.getText().toString());
                            Thread.sleep(100);
                            BTService.startActionSendCommand(activity, "ucom xb_pk " + input.getText().toString());
                            Thread.sleep(100);
                            String encryption="0";
                            // Maps the label to the device's numeric code, for example "WPA2" to
                            // "2"; any unknown label keeps "0", the same as "Open".
                            switch(holder.encryption.getText().toString()) {
                                case "WEP":
                                    encryption = "3";
                                    break;
                                case "WPA":
                                    encryption = "1";
                                    break;
                                case "WPA2":
                                    encryption = "2";
                                    break;
                                case "Open":
                                    encryption = "0";
                                    break;
                            }

                            BTService.startActionSendCommand(activity, "ucom xb_ee " + encryption);
                            Thread.sleep(100);

                            BTService.startActionSendCommand(activity, "ucom xbee WR");
                            Thread.sleep(250);

                            // onClickEvent unregisters the receiver and closes the activity;
                            // getWiFi then runs on the same new thread.
                            Thread thread1 = new Thread(() -> {
                                mAdapterCallback.onClickEvent("");
                                BTService.getWiFi(activity);

                            });
                            thread1.start();

                            // An exception earlier in this block skips the dismissal and is
                            // swallowed silently.
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    });
                    thread.start();
                });
                // Cancel closes the prompt without sending anything to the device.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }
}
