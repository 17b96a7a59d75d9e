/*
 * Shows the connected Bluetooth device's details, a connect button, a transfer status section and
 * a scrollable log for a firmware-transfer screen hosted by FTPActivity. Connection and OTA state
 * are read from static BTService members: a null getDevice() means no device, and ota_mode and
 * ota_process decide what the connect button does. The status setters post their work through
 * activity.runOnUiThread, so worker threads can call them, while setConnected and setRSSI change
 * views directly. A firmware file is chosen either by launching FTPSelectorActivity for a result,
 * which is forwarded to the host's onActivityResult, or by calling the host's selectFile.
 */
package com.dorriren.BluPoint.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.FTPActivity;
import com.dorriren.BluPoint.FTPSelectorDialog.FTPSelectorActivity;
import com.dorriren.BluPoint.R;

import java.util.Map;

/**
 * Shows the Bluetooth device state and firmware-transfer status; views are always reached through
 * the activity given to the constructor, or taken in onCreate.
 */
public class FTPFragment extends Fragment
{
    // ** ========== INIT ==========
    // ** ----- package -----
    FTPActivity activity = null;
    /**
     * These are assigned in onCreateView, while the methods below look the same views up again by
     * id through the activity.
     */
    RelativeLayout connectButton = null;
    TextView fileName = null;
    TextView statusLabel = null;
    TextView statusValue = null;
    LinearLayout statusSection;

    // ** ----- private -----
    private static final String TAG = "FTPFragment";
    /**
     * Request code given to startActivityForResult in onFileClick and passed on unchanged in
     * onActivityResult.
     */
    private static final int REQUEST_FIRMWARE = 18;

    /**
     * Written to the saved-instance bundle under the key "state" in onSaveInstanceState.
     */
    private String state;

    /**
     * The no-argument constructor, which the fragment manager uses when it restores the page,
     * leaves activity null until onCreate takes the host.
     */
    public FTPFragment(FTPActivity activity) {
        this.activity = activity;
    }

    public FTPFragment() {}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an FTPActivity, or this cast throws ClassCastException.
        if (activity == null) activity = (FTPActivity) getActivity();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        // ** Store current state
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ** Ensure activity is not null
        if (this.activity != null)
        {
            // ** Show connected or disconnected state depending on the current device
            if (BTService.getDevice()!=null)  {
                setConnected(true);
            } else {
                setConnected(false);
            }

            // ** Log console: scrollable, long press copies its text to the clipboard
            final TextView consoleBox = activity.findViewById(R.id.ftp_conn_log);
            // ScrollingMovementMethod lets the log TextView scroll its own text when it grows past
            // its height.
            consoleBox.setMovementMethod(new ScrollingMovementMethod());
            consoleBox.setOnLongClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("OTALog", consoleBox.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
                // Returning true marks the long press as handled, so no other long-click behaviour
                // runs after the copy.
                return true;
            });
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // ** Retrieve fragment object
        final View view = inflater.inflate(R.layout.fragment_ftp, container, false);

        // ** Retrieve view components
        connectButton = view.findViewById(R.id.ftp_connect_button);
        fileName = view.findViewById(R.id.ftp_file_name);
        statusSection = view.findViewById(R.id.status_section);
        statusLabel = view.findViewById(R.id.status_label);
        statusValue = view.findViewById(R.id.status_value);

        // ** Scan, stop or reset OTA, or disconnect depending on the current state
        connectButton.setOnClickListener(v -> {
            try
            {
                // The device check comes first, so the OTA flags are consulted only while a device
                // is present. Running OTA is stopped, OTA mode that is not running is reset, and
                // otherwise the device is disconnected.
                if (BTService.getDevice() == null)
                    activity.scanForDevices();
                // CASE ** CLICK EVENT WHEN OPERATING IN OTA MODE ---------------------------
                else if (BTService.ota_mode && BTService.ota_process){
                    BTService.stopActionOTA(activity.getApplicationContext());
                }
                else if (BTService.ota_mode && !BTService.ota_process){
                    BTService.startActionOTAReset(activity.getApplicationContext());
                }
                // CASE ** CLICK EVENT IN STANDARD MODE -------
                else{
                    BTService.startActionDisconnect(getActivity());
                }
            } catch (Exception e){
                // Any exception from these BTService or activity calls is shown as a toast with
                // its message instead of propagating out of the click.
                Toast.makeText(v.getContext(), "Action failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    /**
     * Offers two ways to pick firmware, a local selector activity or the host's download path. The
     * dialog cannot be cancelled by touching outside it, only by its Cancel button or by either
     * choice, each of which dismisses it.
     */
    public void onFileClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialog_ftp = inflater.inflate(R.layout.dialog_select_ftp, null);
        AlertDialog dialog = builder.setView(dialog_ftp)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                })
                .create();

        dialog_ftp.findViewById(R.id.local_ftp_btn_icon).setOnClickListener(localFtpBtnIcon -> {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult with REQUEST_FIRMWARE.
            this.startActivityForResult(
                    new Intent(this.activity, FTPSelectorActivity.class),
                    REQUEST_FIRMWARE);
            dialog.dismiss();
        });
        dialog_ftp.findViewById(R.id.download_ftp_btn).setOnClickListener(downloadFtpBtn -> {
            activity.selectFile();
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {

        // The constructor-given activity is used first, otherwise the current host if it is an
        // FTPActivity; with neither, the result is not forwarded.
        FTPActivity target = activity != null ? activity
                : (getActivity() instanceof FTPActivity ? (FTPActivity) getActivity() : null);
        if (target != null)
            target.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the RSSI text from the device map's "rssi" entry, which must be a CharSequence for
     * the cast to succeed. Unlike the status setters it does not post to the UI thread.
     */
    public void setRSSI(){
        TextView rssiReading;
        if (activity != null) {
            if (BTService.getDevice() != null) {
                rssiReading = activity.findViewById(R.id.rssi_reading);
                rssiReading.setText((CharSequence) BTService.getDevice().get("rssi"));
            }
        }
    }

    public void setStatusSectionVisibility(final Boolean visible) {
        activity.runOnUiThread(
                ()-> {
                    LinearLayout statusSection = activity.findViewById(R.id.status_section);
                    // INVISIBLE hides the section but keeps its space in the layout, so the views
                    // around it do not move.
                    statusSection.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
        );
    }

    public void setStatusValue(String value) {
        activity.runOnUiThread(
                ()-> {
                    TextView statusValueTextView = activity.findViewById(R.id.status_value);
                    statusValueTextView.setText(value);
                }
        );
    }

    public void setStatusLabel(String label) {
        activity.runOnUiThread(
                ()-> {
                    TextView statusLabelTextView = activity.findViewById(R.id.status_label);
                    statusLabelTextView.setText(label);
                }
        );
    }

    /**
     * Hides the status section and empties its label and value in one UI-thread pass, the same
     * status reset that setConnected(false) performs.
     */
    public void resetStatusSection() {
        activity.runOnUiThread(
                ()-> {
                    LinearLayout statusSection = activity.findViewById(R.id.status_section);
                    statusSection.setVisibility(View.INVISIBLE);
                    TextView statusLabelTextView = activity.findViewById(R.id.status_label);
                    statusLabelTextView.setText("");
                    TextView statusValueTextView = activity.findViewById(R.id.status_value);
                    statusValueTextView.setText("");
                }
        );
    }

    /**
     * Fills or clears the device fields, the status section and the connect button for the given
     * state. A true argument requires BTService.getDevice() to be non-null, because the map is
     * read without a check; onViewCreated passes true only in that case.
     */
    public void setConnected(Boolean connected) {
        if (this.activity != null) {
            TextView name = activity.findViewById(R.id.bt_name);
            TextView uuid = activity.findViewById(R.id.bt_uuid);
            TextView ip = activity.findViewById(R.id.bt_ip);
            TextView rssi = activity.findViewById(R.id.rssi_reading);
            TextView status = activity.findViewById(R.id.sensor_connection_status);
            TextView connectText = activity.findViewById(R.id.sensor_connect_text);
            ImageButton connectButton = activity.findViewById(R.id.sensor_connect_button);
            TextView downloadFTPFileText = activity.findViewById(R.id.ftp_file_name);
            TextView ftpConnLog = activity.findViewById(R.id.ftp_conn_log);
            TextView statusValueTextView = activity.findViewById(R.id.status_value);
            if (connected) {
                LinearLayout statusSection = activity.findViewById(R.id.status_section);
                statusSection.setVisibility(View.VISIBLE);
                Map device = BTService.getDevice();
                name.setText((CharSequence) device.get("name"));
                uuid.setText((CharSequence) device.get("uuid"));
                rssi.setText((CharSequence) device.get("rssi"));
                ip.setText((CharSequence) device.get("ip"));
                downloadFTPFileText.setText("");
                statusValueTextView.setText("");
                connectButton.setImageResource( R.drawable.bluetooth_connect);
                connectText.setText(R.string.bt_dc_btn);
                status.setText(R.string.bt_conn_status_connected);
                status.setTextColor(Color.GREEN);
                ftpConnLog.setText("");
            } else {
                LinearLayout statusSection = activity.findViewById(R.id.status_section);
                statusSection.setVisibility(View.INVISIBLE);
                TextView statusLabelTextView = activity.findViewById(R.id.status_label);
                statusLabelTextView.setText("");
                statusValueTextView.setText("");
                downloadFTPFileText.setText("");
                name.setText("");
                uuid.setText("");
                rssi.setText("");
                connectButton.setImageResource(R.drawable.connect_menu);
                connectText.setText(R.string.log_connect);
                status.setText(R.string.bt_conn_status_disconnected);
                status.setTextColor(Color.parseColor( "#E95E2D"));
            }
        }
    }
}
