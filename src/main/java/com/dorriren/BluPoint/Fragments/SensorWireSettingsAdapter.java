/*
 * Shows four numbered ports in a RecyclerView, each with a start value and a range value (the
 * dialogs call them frequency minimum and range). Tapping either value opens a numeric dialog; OK
 * writes the number into that port, sends "ucom freq <port> <start> <range>" on a new thread and
 * rebinds the row. connected() resets the list to four zeroed ports, and updatePort lets incoming
 * data overwrite one port by its 1-based number.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;

import java.util.ArrayList;
import java.util.List;

public class SensorWireSettingsAdapter extends RecyclerView.Adapter<SensorWireSettingsAdapter.PortItemVH> {

    /**
     * List position is always the port number minus 1, an order kept by connected and updatePort.
     */
    List<Port> ports = new ArrayList<>();
    Activity activity;

    SensorWireSettingsAdapter(Activity activity) {
        this.activity = activity;
        // Fills the list before the first bind, so getItemCount reports four rows from the start.
        connected();
    }

    /**
     * portNum is 1-based: updatePort(3, 100, 50) changes index 2, and 0 or anything above 4 throws
     * IndexOutOfBoundsException.
     */
    public void updatePort(int portNum, int start, int range) {
        Port port = ports.get(portNum - 1);
        port.start = start;
        port.range = range;
        ports.set(portNum - 1, port);
        notifyItemChanged(portNum - 1);
    }

    private class Port {
        int portNum = 0;
        int start = 0;
        int range = 0;
    }

    static class PortItemVH extends RecyclerView.ViewHolder {
        TextView portNum;
        TextView startVal;
        TextView rangeVal;
        LinearLayout startBox;
        LinearLayout rangeBox;

        PortItemVH(View v) {
            super(v);
            portNum = v.findViewById(R.id.wire_port_num);
            startVal = v.findViewById(R.id.wire_start_value);
            rangeVal = v.findViewById(R.id.wire_range_value);
            startBox = v.findViewById(R.id.wire_start_container);
            rangeBox = v.findViewById(R.id.wire_range_container);
        }
    }

    @NonNull
    @Override
    public PortItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext())
                .inflate(R.layout.wire_port_item, parent, false);
        return new PortItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PortItemVH holder, final int position) {
        Port port = ports.get(position);
        // The label uses position + 1, which matches port.portNum as connected numbers them.
        holder.portNum.setText(Integer.toString(position + 1));
        holder.startVal.setText(Integer.toString(port.start));
        holder.rangeVal.setText(Integer.toString(port.range));

        holder.startBox.setOnClickListener(view -> {
            // port2 is the same object held in the list, so assigning to it changes the list entry
            // directly; the later set stores that same object again.
            final Port port2 = port;
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Minimum Frequencey Value");
            final EditText editText = new EditText(activity);
            // No signed flag, so the keyboard offers non-negative whole numbers only; empty text
            // is ignored.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setText(Integer.toString(port2.start));
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    port2.start = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                ports.set(position, port2);
                // The command always carries both numbers, so changing the start resends the
                // current range. Sending happens off the UI thread, and any failure is dropped
                // silently.
                new Thread(() -> {
                    try {
                        if (activity instanceof GatewayActivity) {
                            BTService.startActionSendCommand(activity, "ucom freq " + port2.portNum + " " + port2.start + " " + port2.range);
                        } else {
                            BTService.startActionSendCommand(activity, "ucom freq " + port2.portNum + " " + port2.start + " " + port2.range);
                        }
                    } catch (Exception ignored) {

                    }
                }).start();
                // The row is redrawn from the local value right away, whether or not the send
                // succeeds.
                notifyItemChanged(position);
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
            mBuilder.show();
        });

        holder.rangeBox.setOnClickListener(view -> {
            final Port port2 = port;
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            mBuilder.setTitle("Frequencey Range Value");
            final EditText editText = new EditText(activity);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setText(Integer.toString(port2.range));
            mBuilder.setView(editText);
            mBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                try {
                    port2.range = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                ports.set(position, port2);
                new Thread(() -> {
                    try {
                        // Same three-number command as the start dialog, so the current start is
                        // resent with the new range.
                        BTService.startActionSendCommand(activity, "ucom freq " + port2.portNum + " " + port2.start + " " + port2.range);
                    } catch (Exception ignored) {

                    }
                }).start();
                notifyItemChanged(position);
            });
            mBuilder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
            mBuilder.show();
        });
    }

    @Override
    public int getItemCount() {
        return ports.size();
    }

    /**
     * Replaces the list with four fresh ports numbered 1 to 4 at zero, dropping any earlier
     * values; the whole data set is flagged as changed because the list object itself is new.
     */
    public void connected() {
        ports = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Port port = new Port();
            port.portNum = i + 1;
            port.start = 0;
            port.range = 0;
            ports.add(port);
        }
        notifyDataSetChanged();
    }
}
