/*
 * Shows one row per port with its start and range values and lets the user edit either one through
 * a numeric dialog. The constructor calls connected(), which builds four ports numbered 1 to 4
 * with zero values. When a dialog is confirmed, the listener changes the Port object in the list,
 * sends a "ucom freq <port> <start> <range>" command through BTService.startActionSendCommand on a
 * new thread, and rebinds the row. updatePort lets outside code set a port's values and redraw its
 * row, using the same 1-based numbering.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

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
     * Holds the rows in display order, so port number n is at index n - 1; connected() replaces
     * the whole list.
     */
    List<Port> ports = new ArrayList<>();
    Activity activity;
    SensorWireSettingsAdapter(Activity activity) {
        this.activity = activity;
        connected();
    }

    /**
     * The port argument is 1-based, so updatePort(2, 400, 1200) changes index 1 and redraws that
     * row; a port of 0, or one above the list size, makes ports.get throw
     * IndexOutOfBoundsException.
     */
    public void updatePort(int port, int start, int range) {
        Port tempPort = ports.get(port - 1);
        tempPort.start = start;
        tempPort.range = range;
        ports.set(port - 1, tempPort);
        notifyItemChanged(port - 1);
    }

    @NonNull
    @Override
    public PortItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wire_port_item, parent, false);
        return new PortItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PortItemVH holder, int position) {
        // Both click listeners capture this same Port object, so their edits change the entry the
        // list already holds.
        Port currentPort = ports.get(position);
        // The label uses the position plus one, which gives 1 to 4 and matches the portNum values
        // set in connected().
        holder.portNum.setText(Integer.toString(position + 1));
        holder.startVal.setText(Integer.toString(currentPort.start));
        holder.rangeVal.setText(Integer.toString(currentPort.range));

        holder.startBox.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Minimum Frequency Value");
            final EditText input = new EditText(activity);
            // The number input type only allows digits and does not bound the value, so a very
            // long entry overflows int; parseInt then throws and the catch below keeps the old
            // value.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(Integer.toString(currentPort.start));
            builder.setView(input);

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // parseInt throws if the field is left empty, since the number input type still
                // allows an empty string; such input is ignored and the old value is kept.
                try {
                    currentPort.start = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                ports.set(position, currentPort);
                // The send runs off the UI thread, and any exception from it is caught and
                // dropped, while the new value stays in the list.
                new Thread(() -> {
                    try {
                        if (activity instanceof GatewayActivity) {
                            // Both values always go out together; for example, port 2 with start
                            // 400 and range 1200 sends "ucom freq 2 400 1200".
                            BTService.startActionSendCommand(activity, "ucom freq " + currentPort.portNum + " " + currentPort.start + " " + currentPort.range);
                        } else {
                            BTService.startActionSendCommand(activity, "ucom freq " + currentPort.portNum + " " + currentPort.start + " " + currentPort.range);
                        }
                    } catch (Exception ignored) {}
                }).start();

                // The row is rebound so that the new value replaces the old text.
                notifyItemChanged(position);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        // Edits the range in the same way as the start dialog above, and the command again carries
        // both values.
        holder.rangeBox.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Frequency Range Value");
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(Integer.toString(currentPort.range));
            builder.setView(input);

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                try {
                    // Empty or overflowing input returns before the list and the device are
                    // touched, and the dialog still closes.
                    currentPort.range = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                ports.set(position, currentPort);
                new Thread(() -> {
                    try {
                            BTService.startActionSendCommand(activity, "ucom freq " + currentPort.portNum + " " + currentPort.start + " " + currentPort.range);
                    } catch (Exception ignored) {}
                }).start();
                notifyItemChanged(position);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });
    }

    @Override
    public int getItemCount() {
        // Four rows after connected() has run.
        return ports.size();
    }

    /**
     * Caches the views of wire_port_item; the two LinearLayout containers are the tap targets that
     * open the edit dialogs.
     */
    static class PortItemVH extends RecyclerView.ViewHolder {
        TextView portNum;
        TextView startVal;
        TextView rangeVal;
        LinearLayout startBox;
        LinearLayout rangeBox;
        PortItemVH(@NonNull View itemView) {
            super(itemView);
            portNum = itemView.findViewById(R.id.wire_port_num);
            startVal = itemView.findViewById(R.id.wire_start_value);
            rangeVal = itemView.findViewById(R.id.wire_range_value);
            startBox = itemView.findViewById(R.id.wire_start_container);
            rangeBox = itemView.findViewById(R.id.wire_range_container);
        }
    }

    /**
     * Resets the list to four new ports numbered 1 to 4, each with start and range of 0, and
     * redraws every row, which discards any values set earlier.
     */
    public void connected() {
        ports = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Port temp = new Port();
            temp.portNum = i + 1;
            temp.start = 0;
            temp.range = 0;
            ports.add(temp);
        }

        notifyDataSetChanged();
    }

    /**
     * A mutable holder: portNum is what goes into the command, while the row label comes from the
     * list position.
     */
    private class Port {
        int portNum = 0;
        int start = 0;
        int range = 0;

        public Port() {
        }
    }

}
