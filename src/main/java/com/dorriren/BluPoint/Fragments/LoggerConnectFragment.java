/*
 * Drives the logger connection screen: it reads the last device's details from BTService's static
 * state, writes them into views looked up through the host LoggerActivity, and shows the
 * activity's stored connection log in a scrollable, copyable text view. setConnected switches the
 * connect button, status texts and counters between a connected and a disconnected look. Through
 * toggleButtons it also enables the extract and erase buttons only for a device whose type is
 * "logger". Button handlers start a new-readings or full extraction, open the file explorer, or
 * scan or disconnect, and pair BTService actions with the activity worker fragment's time
 * estimate. Most methods find views through the activity rather than through the fragment's own
 * view.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.LoggerActivity;
import com.dorriren.BluPoint.R;

import java.util.HashMap;
import java.util.regex.Matcher;

public class LoggerConnectFragment extends Fragment {
    private static final int REQUEST_BT_CONNECT = 14;
    /**
     * Request code passed with the file explorer launch from the view-data button.
     */
    private static final int VIEW_FILES = 40;
    private RecyclerView recyclerView;
    /**
     * Written into the outgoing bundle under the key "state" by onSaveInstanceState.
     */
    private String state;

    /**
     * Link transform that turns every Linkify match into an empty URL string, whatever text
     * matched.
     */
    Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(final Matcher match, String url) {
            return "";
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable accepts this because String is Serializable; a null field is stored as
        // null.
        outState.putSerializable("state", this.state);
    }

    /**
     * Resets the new-readings counter to "0" and, because the local count starts at zero, also
     * sets the logger status to the idle text in blue. It needs an attached LoggerActivity, since
     * getActivity() is cast and used directly.
     */
    public void updateDetails() {
        LoggerActivity loggerActivity = (LoggerActivity) getActivity();
        TextView numNewReadings = (TextView) loggerActivity.findViewById(R.id.num_new_readings_value);

        Integer readings = 0;
        numNewReadings.setText("0");
        if (readings == 0) {
            TextView tv = loggerActivity.findViewById(R.id.logger_status_text);
            tv.setText(R.string.bt_status_idle);
            tv.setTextColor(Color.BLUE);
        }
    }

    /**
     * Applies the connected (true) or disconnected (false) look, and does nothing when the
     * fragment has no activity. toggleButtons runs first, so button enablement follows BTService's
     * current device whichever branch is taken. Any exception inside, such as a null state or a
     * view missing from the layout, is logged at debug level and the rest of the update is
     * skipped.
     */
    public void setConnected(final Boolean state) {
        LoggerActivity loggerActivity = (LoggerActivity) getActivity();

        if (loggerActivity != null) {
            toggleButtons();
            ImageButton iv = (ImageButton) loggerActivity.findViewById(R.id.bt_logger_connect_button);
            TextView tv = (TextView) loggerActivity.findViewById(R.id.bt_logger_connect_text);
            TextView connectionStatus = (TextView) loggerActivity.findViewById(R.id.connection_status);
            TextView loggerStatus = (TextView) loggerActivity.findViewById(R.id.logger_status_text);
            TextView readingsCountView = (TextView) loggerActivity.findViewById(R.id.num_new_readings_value);
            TextView logger_currently = (TextView) loggerActivity.findViewById(R.id.readings_total);
            try {
                if (state) {
                    iv.setImageResource(R.drawable.bluetooth_connect);

                    tv.setText(R.string.bt_dc_btn);
                    connectionStatus.setText(R.string.bt_conn_status_connected);
                    connectionStatus.setTextColor(Color.GREEN);

                    // If an extraction is already running, a reconnect shows downloading in green,
                    // restarts the time estimate and shows BTService's total reading count instead
                    // of idle.
                    if (BTService.getExtractingLogger()) {
                        loggerStatus.setTextColor(Color.GREEN);
                        loggerStatus.setText(R.string.bt_status_downloading);
                        loggerActivity.mWorkerFragment.startEstimateTime();

                        logger_currently.setText(BTService.getTotalReadingsCount().toString());

                    } else {
                        loggerStatus.setText(R.string.bt_status_idle);
                        loggerStatus.setTextColor(Color.BLUE);
                    }
                } else {
                    iv.setImageResource(R.drawable.connect_menu);
                    tv.setText(R.string.log_connect);
                    connectionStatus.setText(R.string.bt_conn_status_disconnected);
                    // Both disconnected texts share one orange-red colour parsed from hex.
                    connectionStatus.setTextColor(Color.parseColor("#E95E2D"));
                    loggerStatus.setText(R.string.bt_conn_status_disconnected);
                    loggerStatus.setTextColor(Color.parseColor("#E95E2D"));

                    // Disconnecting zeroes both the extracted-count and total displays, so
                    // progress from the last session is not left on screen.
                    TextView readingsCount = (TextView) loggerActivity.findViewById(R.id.readings_count);
                    readingsCount.setText("0");
                    logger_currently.setText("0");
                }
            } catch (Exception e) {
                Log.d("LoggerConnect", "Failure during SetConnected. " + e.getMessage());
            }
        }
    }

    /**
     * Shows the last device's RSSI followed by a coloured quality label. getDevice() must return a
     * map whose "rssi" value is an integer string, otherwise the exception reaches the caller.
     * Below -80 is poor in red, -80 to -61 moderate in blue, -60 and above good in green.
     */
    public void setRSSI(LoggerActivity loggerActivity){
        HashMap<String, String> lastDevice = BTService.getDevice();

        TextView rssi_value = (TextView) loggerActivity.findViewById(R.id.rssi_value);

        Integer rssi = Integer.parseInt(lastDevice.get("rssi"));

        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        ForegroundColorSpan spanColorR = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan spanColorG = new ForegroundColorSpan(Color.GREEN);
        ForegroundColorSpan spanColorB = new ForegroundColorSpan(Color.BLUE);

        spanStr.append(rssi.toString());
        spanStr.append("  ");

        if(rssi < -80) {
            spanStr.append(getResources().getString(R.string.quality_poor));
            // The span starts one character past the number, on the second of the two spaces, and
            // runs to the end. Example: rssi -85 gives "-85  " of length 5, so red covers index 4
            // onward, that space plus the poor label.
            spanStr.setSpan(spanColorR, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else if(rssi < -60) {
            spanStr.append(getResources().getString(R.string.quality_moderate));
            spanStr.setSpan(spanColorB, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else {
            spanStr.append(getResources().getString(R.string.quality_good));
            spanStr.setSpan(spanColorG, rssi.toString().length()+1, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        rssi_value.setText(spanStr);
    }

    /**
     * Fills the device detail rows only when the last device is a logger, replays the stored log,
     * wires copy-on-long-press, then applies the connected or disconnected look.
     */
    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        LoggerActivity loggerActivity = (LoggerActivity) getActivity();

        HashMap<String, String> lastDevice = BTService.getDevice();

        // For a logger, a memFull value of "1" shows the reading count as "30,000+" instead of the
        // numReadings string.
        if (lastDevice!=null && lastDevice.get("type")!=null && lastDevice.get("type").equals("logger")) {
            ((TextView) loggerActivity.findViewById(R.id.id_value)).setText(lastDevice.get("loggerID"));
            ((TextView) loggerActivity.findViewById(R.id.uuid_value)).setText(lastDevice.get("uuid"));
            ((TextView) loggerActivity.findViewById(R.id.num_readings_value)).setText(lastDevice.get("memFull").equals("1") ? "30,000+" : lastDevice.get("numReadings"));

            TextView voltage = (TextView) loggerActivity.findViewById(R.id.battery_value) ;
            voltage.setText(lastDevice.get("voltage"));
            try {
                // A voltage that parses below 3.5 is replaced by the unknown text; an unparsable
                // or missing value is caught silently and the raw string stays shown.
                if(Float.parseFloat(lastDevice.get("voltage")) < 3.5){
                    voltage.setText(R.string.text_unknown);
                }
            } catch (Exception e) {}
            
            ((TextView) loggerActivity.findViewById(R.id.interval_value)).setText(lastDevice.get("interval"));

            // Reached only with a non-null logger device map, so setRSSI finds a device here.
            setRSSI(loggerActivity);
        }

        TextView logView = (TextView) loggerActivity.findViewById(R.id.connection_log);

        logView.setMovementMethod(new ScrollingMovementMethod());
        // Each stored line is a styled SpannableStringBuilder, so appending keeps its colours.
        if (loggerActivity.getLog() != null) {
            for (final SpannableStringBuilder line : loggerActivity.getLog()) {
                logView.append(line);
            }
        }

        // Long press copies the whole log as plain text, with styling dropped, under the clip
        // label "SensorLog"; returning true consumes the event.
        logView.setOnLongClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) loggerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SensorLog", logView.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(loggerActivity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
            return true;
        });

        // Set the text of the button to reflect whether or
        // not we are connected to the sensor.
        if (BTService.getDevice() != null) {
            setConnected(true);
        }
        else {
            setConnected(false);
            toggleButtons();
        }
    }

    /**
     * Enables the two extract buttons and the erase button only when BTService's device map has a
     * "type" of "logger"; a null map, a missing type or any other type disables all three. Without
     * an activity it falls back to the fragment's own view and disables them there, or does
     * nothing when that view is null too.
     */
    public void toggleButtons() {
        if (getActivity() != null) {
            HashMap<String, String> lastDevice = BTService.getDevice();

            if (lastDevice != null) {
                if (lastDevice.containsKey("type")) {
                    if (lastDevice.get("type").equals("logger")) {
                        // Enable all of the buttons
                        getActivity().findViewById(R.id.bt_extract_button).setEnabled(true);
                        getActivity().findViewById(R.id.bt_extract_button_new).setEnabled(true);
                        getActivity().findViewById(R.id.bt_logger_erase_button).setEnabled(true);
                    } else {
                        getActivity().findViewById(R.id.bt_extract_button).setEnabled(false);
                        getActivity().findViewById(R.id.bt_extract_button_new).setEnabled(false);
                        getActivity().findViewById(R.id.bt_logger_erase_button).setEnabled(false);
                    }
                } else {
                    getActivity().findViewById(R.id.bt_extract_button).setEnabled(false);
                    getActivity().findViewById(R.id.bt_extract_button_new).setEnabled(false);
                    getActivity().findViewById(R.id.bt_logger_erase_button).setEnabled(false);
                }
            } else {
                getActivity().findViewById(R.id.bt_extract_button).setEnabled(false);
                getActivity().findViewById(R.id.bt_extract_button_new).setEnabled(false);
                getActivity().findViewById(R.id.bt_logger_erase_button).setEnabled(false);
            }
        } else {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.bt_extract_button).setEnabled(false);
                view.findViewById(R.id.bt_extract_button_new).setEnabled(false);
                view.findViewById(R.id.bt_logger_erase_button).setEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View convertView = inflater.inflate(R.layout.fragment_logger_connect, container, false);

        recyclerView = convertView.findViewById(R.id.fragment_connect_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // The view-data button opens FileExplorerActivity for a result tagged VIEW_FILES.
        convertView.findViewById(R.id.bt_view_data_button).setOnClickListener(v -> startActivityForResult(new Intent(getActivity().getApplicationContext(),
                FileExplorerActivity.class), VIEW_FILES));

        // Downloads only new readings, and acts only for a logger device whose shown new-reading
        // count is not the text "0".
        convertView.findViewById(R.id.bt_extract_button_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerActivity loggerActivity = (LoggerActivity) getActivity();
                if(BTService.getDevice()!=null && BTService.getDevice().get("type").equals("logger")) {
                    TextView logger_currently = (TextView) ((LoggerActivity) getActivity()).findViewById(R.id.readings_total);
                    TextView readingsCount = (TextView) ((LoggerActivity) getActivity()).findViewById(R.id.readings_count);
                    TextView  newReadings = (TextView) ((LoggerActivity) getActivity()).findViewById(R.id.num_new_readings_value);

                    if(!newReadings.getText().equals("0")) {
                        readingsCount.setText("0");
                        // Passes false here, while the full extract button passes true to the same
                        // BTService action.
                        BTService.startActionExtractLogger(getActivity(), false);
                        // Keeps the screen on during the transfer; this handler adds the flag and
                        // does not clear it.
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        TextView tv = ((LoggerActivity) getActivity()).findViewById(R.id.logger_status_text);
                        tv.setTextColor(Color.GREEN);
                        tv.setText(R.string.bt_status_downloading);
                    }
                }
            }
        });

        // Requests all readings: for a logger it zeroes the extracted counter, starts the
        // extraction, begins the time estimate and shows the expected total. A connected
        // non-logger does nothing, and with no device an error line goes to the log.
        convertView.findViewById(R.id.bt_extract_button).setOnClickListener(v -> {
            LoggerActivity loggerActivity = (LoggerActivity) getActivity();
            if(BTService.getDevice()!=null){
                if(BTService.getDevice().get("type").equals("logger")) {
                    TextView logger_currently = (TextView) ((LoggerActivity) getActivity()).findViewById(R.id.readings_total);
                    TextView readingsCount = (TextView) ((LoggerActivity) getActivity()).findViewById(R.id.readings_count);
                    readingsCount.setText("0");
                    BTService.startActionExtractLogger(getActivity(), true);

                    loggerActivity.mWorkerFragment.startEstimateTime();

                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // The expected total is "30,000+" when the device reports memFull "1", else
                    // its numReadings string.
                    logger_currently.setText(BTService.getDevice().get("memFull").equals("1") ? "30,000+" : BTService.getDevice().get("numReadings"));

                    TextView tv = ((LoggerActivity) getActivity()).findViewById(R.id.logger_status_text);
                    tv.setTextColor(Color.GREEN);
                    tv.setText(R.string.bt_status_downloading);
                    loggerActivity.processText("Requesting all readings from logger.");
                }
            } else {
                ((LoggerActivity) getActivity()).processText("Error sending command, no device connected.");
            }
        });

        // This button toggles. It scans when no device is connected and disconnects otherwise.
        // Exceptions are logged.
        convertView.findViewById(R.id.bt_logger_connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoggerActivity loggerActivity = (LoggerActivity) getActivity();
                try {
                    // Scan when no device is connected, otherwise disconnect
                    if (BTService.getDevice() == null) {
                        loggerActivity.scanForDevices();
                    }
                    else{
                        BTService.startActionDisconnect(getActivity());
                        // Disconnecting also stops the worker fragment's time estimate that the
                        // extract paths start.
                        loggerActivity.mWorkerFragment.stopEstimateTime();
                    }
                } catch (Exception e) {
                    Log.e("LoggerConnect", "Failure during connect button click.", e);
                }
            }
        });

        return convertView;
    }
}
