/*
 * Holds every scanned device record plus a filtered subset that the list displays, and reports a
 * tapped device's uuid back to the hosting activity through ReturnInterface. Each record is a
 * string map read by the keys name, uuid, rssi, InstrumentService, LoggerService and
 * GatewayService. New records are tested against the current filter settings as they arrive. The
 * setters only change settings; filterResults rebuilds the visible list from all records.
 */
package com.dorriren.BluPoint.ConnectDialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectAdapter extends RecyclerView.Adapter<ConnectAdapter.SimpleConnectItemVH> {
    /**
     * All records in arrival order. Nothing here removes them, and a device reported twice is
     * stored twice.
     */
    private ArrayList<Map<String, String>> mScanResults;
    /**
     * The records that passed testItem, in arrival order. Adapter positions index into this list.
     */
    private ArrayList<Map<String, String>> mVisibleResults;
    private ReturnInterface mAdapterCallback;
    private boolean inst = false;
    private boolean log = false;
    private boolean gate = false;
    String nameContains = "";
    String mac = "";
    /**
     * At the default of -100 the RSSI filter is off, because testItem applies it only above -100.
     */
    int minRssi = -100;

    /**
     * The context must implement ReturnInterface, otherwise construction fails with a
     * ClassCastException.
     */
    ConnectAdapter(Context context) {
        try {
            this.mAdapterCallback = ((ReturnInterface) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }
        mScanResults = new ArrayList<>();
        mVisibleResults = new ArrayList<>();
    }

    static class SimpleConnectItemVH extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtUuid;
        TextView txtRssi;


        SimpleConnectItemVH(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.item_device_name) ;
            txtUuid = (TextView) itemView.findViewById(R.id.item_device_uuid);
            txtRssi = itemView.findViewById(R.id.item_device_rssi) ;
        }

    }

    /**
     * Every record is kept for later re-filtering, but only a match is shown. Example: with 3
     * visible rows, a matching record becomes row 3 and only that insertion is announced.
     */
    void mScanResultsAdd(HashMap<String, String> result) {
        mScanResults.add(result);
        if (testItem(result)) {
            mVisibleResults.add(result);
            notifyItemInserted(mVisibleResults.size() - 1);
        }
    }

    public void setInst(boolean stat) {
        inst = stat;
    }

    public void setLog(boolean stat) {
        log = stat;
    }

    public void setGate(boolean stat) {
        gate = stat;
    }

    public void setNameContains(String name) {
        nameContains = name;
    }

    public void setMac(String str) {
        mac = str;
    }

    public void setMinRssi(int i) {
        minRssi = i;
    }

    /**
     * Recomputes the visible list from all stored records using the current settings, then redraws
     * every row.
     */
    void filterResults() {
        mVisibleResults.clear();
        mScanResults.forEach((item) -> {
            if(testItem(item)){
                mVisibleResults.add(item);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * The service flags combine with OR: with none set, every device passes; otherwise a device
     * passes if any selected flag's entry is "true". The name exclusion and the name, RSSI and MAC
     * tests can then only turn a pass into a rejection. Example: with minRssi -70, a record whose
     * rssi is "-82" is rejected.
     */
    boolean testItem(Map<String, String> item) {
        boolean isVisible = false;
        if (inst == false && log == false && gate == false) {
            isVisible = true;
        }
        if (inst == true && item.get("InstrumentService").equals("true")) {
            isVisible = true;
        }
        if (log == true && item.get("LoggerService").equals("true")) {
            isVisible = true;
        }
        if (gate == true && item.get("GatewayService").equals("true")) {
            isVisible = true;
        }
        // When filtering for loggers and gateways only, hide BluLink and BluTilt devices
        if (inst == false && gate == true && log == true && (item.get("name").toUpperCase().startsWith("BLULINK") || item.get("name").toUpperCase().startsWith("BLUTILT"))) {
            isVisible = false;
        }
        // Case-insensitive substring match, so "tilt" matches "BluTilt".
        if (isVisible == true && !nameContains.equals("") && !item.get("name").toUpperCase().contains(nameContains.toUpperCase())) {
            isVisible = false;
        }
        if (isVisible == true && minRssi > -100 && Integer.parseInt(item.get("rssi")) < minRssi) {
            isVisible = false;
        }
        // Only the typed text is uppercased, so it matches only uuid text that is stored in
        // uppercase.
        if (isVisible == true && !mac.equals("") && !item.get("uuid").contains(mac.toUpperCase())) {
            isVisible = false;
        }
        if (isVisible == false) {
            Log.d("ConnectAdapter: ", "device rejected " + item.toString());
        }
        return isVisible;
    }

    @Override
    public ConnectAdapter.SimpleConnectItemVH onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mView = mInflater.inflate(R.layout.connect_item, parent, false);
        return new ConnectAdapter.SimpleConnectItemVH(mView);
    }

    @Override
    public void onBindViewHolder(ConnectAdapter.SimpleConnectItemVH holder, final int position) {
        Map<String, String> device = mVisibleResults.get(position);
        holder.txtName.setText(device.get("name"));
        holder.txtUuid.setText(device.get("uuid"));
        holder.txtRssi.setText(device.get("rssi"));
        holder.itemView.setOnClickListener((View v) -> {
            // The click reports the uuid of the record at the position bound here.
            mAdapterCallback.onClickEvent(mVisibleResults.get(position).get("uuid"));
        });
    }

    @Override
    public int getItemCount() {
        return mVisibleResults != null ? mVisibleResults.size() : 0;
    }
}
