/*
 * Runs the firmware-update screen: it shows the connected device's name, uuid, rssi and status,
 * routes the connect button by the BTService OTA flags, and offers a firmware source and a
 * confirmation before the update starts. Progress calls post their view updates to the UI thread.
 * The activity field, set by the constructor or in onCreate, is the root for every view lookup.
 * setConnected, setRSSI and onViewCreated check it for null, while the other methods use it
 * directly.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.AssetSelectorDialog.AssetSelectorActivity;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.OTAActivity;
import com.dorriren.BluPoint.R;

import java.util.Map;

public class OTAFragment extends Fragment{
    private static final int REQUEST_BT_CONNECT = 14;
    /**
     * Request code used when starting AssetSelectorActivity; the result is passed on to the
     * activity in onActivityResult.
     */
    private static final int REQUEST_FIRMWARE = 18;

    OTAActivity activity = null;

    RelativeLayout connectButton = null;
    RelativeLayout otaButton = null;
    TextView fileName = null;
    TextView uploadAmt = null;
    TextView uploadTotal = null;

    private String state;

    private static final String TAG = "OTAFragment";

    /**
     * The system calls this constructor when it recreates the fragment; the activity is then taken
     * in onCreate.
     */
    public OTAFragment(){
        activity = null;
        connectButton = null;
        otaButton = null;
        fileName = null;
        uploadAmt = null;
        uploadTotal = null;
    }

    public OTAFragment(OTAActivity d_activity){
        activity = d_activity;
        connectButton = null;
        otaButton = null;
        fileName = null;
        uploadAmt = null;
        uploadTotal = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system has used the no-argument constructor, the activity is taken from
        // getActivity() and cast to OTAActivity.
        if (activity == null) activity = (OTAActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the connection state from whether BTService reports a device. A long press on the
        // log copies its text to the clipboard with the label "OTALog".
        if (activity != null) {
            if (BTService.getDevice() != null) {
                setConnected(true);
            } else {
                setConnected(false);
            }
            final TextView logView = (TextView) activity.findViewById(R.id.ota_conn_log);
            logView.setMovementMethod(new ScrollingMovementMethod());
            logView.setOnLongClickListener(v -> {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("OTALog", logView.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
                return true;
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ota, container, false);

        // These fields hold views from this fragment's layout, but later methods look up the same
        // ids again through the activity.
        connectButton = view.findViewById(R.id.ota_connect_button);
        otaButton = view.findViewById(R.id.ota_start_button);
        fileName = view.findViewById(R.id.ota_file_name);
        uploadAmt = view.findViewById(R.id.upload_progress);
        uploadTotal = view.findViewById(R.id.upload_total);

        // With no device, this starts a scan. With a device, it stops the OTA when ota_mode and
        // ota_process are both set, resets the OTA when only ota_mode is set, and otherwise
        // disconnects. Exceptions are logged and not rethrown.
        connectButton.setOnClickListener(v -> {
            try {
                if (BTService.getDevice() == null) {
                    activity.scanForDevices();
                } else {
                    if (BTService.ota_mode && BTService.ota_process) {
                        BTService.stopActionOTA(activity.getApplicationContext());
                    } else if (BTService.ota_mode && !BTService.ota_process) {
                        BTService.startActionOTAReset(activity.getApplicationContext());
                    } else {
                        BTService.startActionDisconnect(getActivity());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Connect button action failed", e);
            }
        });

        return view;
    }

    /**
     * Offers two firmware sources. The local choice opens AssetSelectorActivity with
     * REQUEST_FIRMWARE, and the download choice calls the activity's selectFile. Each choice
     * dismisses the dialog, which otherwise closes only through Cancel.
     */
    public void onFileClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_select_fw, null);

        AlertDialog d = builder.setView(inflate).setCancelable(false)
            .setNegativeButton(android.R.string.cancel,
            (dialog1, id) -> {
            }).create();

        inflate.findViewById(R.id.local_fw_btn).setOnClickListener(v -> {

            startActivityForResult(new Intent(activity, AssetSelectorActivity.class), REQUEST_FIRMWARE);

            d.dismiss();
        });

        inflate.findViewById(R.id.download_fw_btn).setOnClickListener(v -> {
            activity.selectFile();
            d.dismiss();
        });

        d.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for activities started from this fragment arrive here and are handed to the
        // activity, so the activity handles them.
        activity.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks for confirmation only when both the device name and the file name are non-empty. The
     * parts before the first '-' are only logged; for example "ABC-12" logs "ABC". YES runs
     * BeginOTAButtonHandler with the activity.
     */
    public void onOTAClick(View view){
        TextView btName = activity.findViewById(R.id.bt_name);
        TextView filename = activity.findViewById(R.id.ota_file_name);

        String btString = (String) btName.getText();
        String filenameString =(String)  filename.getText();

        if (!btString.isEmpty() && !filenameString.isEmpty()) {

            Log.v("onOTAClick", "btString:" + btString);
            Log.v("onOTAClick", "filenameString:" + filenameString);

            String[] bs = btString.split("-");
            String btName2 = bs[0];
            String[] fs = filenameString.split("-");
            String filename2 = fs[0];
            Log.v("onOTAClick", "btName:" + btName2);
            Log.v("onOTAClick", "filename:" + filename2);

            new AlertDialog.Builder(activity)
                    .setTitle("WARNING!")
                    .setIcon(R.drawable.alert_icon)
                    .setMessage("ARE YOU SURE DEVICE AND FILE NAME IS CORRECT?")
                    .setPositiveButton("YES", new BeginOTAButtonHandler(activity))
                    .setNegativeButton("NO", null).show();
        } else {
            // If either text is empty, an information dialog is shown and no update starts.
            new AlertDialog.Builder(activity)
                    .setTitle("No Device Connected or File Selected")
                    .setMessage("Please make sure that you have selected a file or connected a device")
                    .setIcon(R.drawable.alert_icon)
                    .setNeutralButton(android.R.string.ok, null).create().show();
        }
    }

    /**
     * Posts through runOnUiThread so it can be called from any thread. It shows the progress row
     * and bar, resets the bar to 0 and sets the total text.
     */
    public void otaTotalUpdate(final String ota_total) {
        activity.runOnUiThread(() -> {
            final LinearLayout progress = (LinearLayout) activity.findViewById(R.id.ota_progress);
            final ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.ota_progress_bar);
            final TextView uploadTotal = (TextView) activity.findViewById(R.id.upload_total);
            progress.setVisibility(View.VISIBLE);
            pBar.setVisibility(View.VISIBLE);
            pBar.setProgress(0);
            uploadTotal.setText(ota_total);
        });
    }

    /**
     * Shows the raw string with a percent sign and sets the bar to the rounded number, so "42.6"
     * displays "42.6%" and moves the bar to 43. Text that is not a number makes parseDouble throw
     * inside the posted runnable.
     */
    public void otaCurrentUpdate(final String ota_current){
        activity.runOnUiThread(() -> {
            TextView uploadAmt = (TextView) activity.findViewById(R.id.upload_progress);
            uploadAmt.setText(ota_current + "%");
            final ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.ota_progress_bar);
            int pos = Math.toIntExact(Math.round(Double.parseDouble(ota_current)));
            pBar.setProgress(pos, true);
        });

    }

    public void setRSSI(){
        if(activity != null) {
            if (BTService.getDevice() != null) {
                TextView rssi = activity.findViewById(R.id.rssi_reading);
                // The device map's "rssi" entry is cast to CharSequence and shown as-is.
                rssi.setText((CharSequence) BTService.getDevice().get("rssi"));
            }
        }
    }

    public void setConnected(Boolean connected){
        if (activity != null) {
            TextView name = activity.findViewById(R.id.bt_name);
            TextView uuid = activity.findViewById(R.id.bt_uuid);
            TextView rssi = activity.findViewById(R.id.rssi_reading);
            TextView conInd = activity.findViewById(R.id.sensor_connection_status);
            TextView conBt = activity.findViewById(R.id.sensor_connect_text);

            ImageButton connectBtnImage = (ImageButton) activity.findViewById(R.id.sensor_connect_button);

            // For the connected state, this reads BTService.getDevice() again, so a device must be
            // present whenever true is passed. It hides and resets the progress, fills in the
            // device fields, and shows the connected icon, button text and green status.
            if (connected) {
                final LinearLayout progress = (LinearLayout) activity.findViewById(R.id.ota_progress);
                final ProgressBar pBar = (ProgressBar) activity.findViewById(R.id.ota_progress_bar);
                progress.setVisibility(View.INVISIBLE);
                pBar.setVisibility(View.INVISIBLE);
                pBar.setProgress(0);

                Map device = BTService.getDevice();

                name.setText((CharSequence)device.get("name"));
                uuid.setText((CharSequence)device.get("uuid"));
                rssi.setText((CharSequence)device.get("rssi"));

                connectBtnImage.setImageResource(R.drawable.bluetooth_connect);
                conBt.setText(R.string.bt_dc_btn);
                conInd.setText(R.string.bt_conn_status_connected);
                conInd.setTextColor(Color.GREEN);
            } else {
                // For the disconnected state, this clears the device fields and shows the connect
                // icon, the connect text and an orange-red status.
                name.setText("");
                uuid.setText("");
                rssi.setText("");

                connectBtnImage.setImageResource(R.drawable.connect_menu);
                conBt.setText(R.string.log_connect);
                conInd.setText(R.string.bt_conn_status_disconnected);
                conInd.setTextColor(Color.parseColor("#E95E2D"));
            }
        }
    }
}
