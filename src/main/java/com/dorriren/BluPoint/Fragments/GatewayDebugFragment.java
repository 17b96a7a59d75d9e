/*
 * Runs a gateway debug screen whose buttons send text commands, mostly prefixed "ucom", to the
 * connected device through BTService, with each click routed through sendCommand or a dialog. The
 * scan and upload flags change only when the activity reports a new state through the *Changed
 * callbacks, which redraw the switches; the toggle buttons just send the opposite of the current
 * flag. A feature bitmask passed to setFeatures or setFeaturesTemp decides which button groups are
 * enabled, and the device map's "type-e" and "status" entries further disable buttons and set the
 * status label. A scrolling connection log is filled from the activity's stored history and can be
 * copied to the clipboard with a long press.
 */
package com.dorriren.BluPoint.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.GatewayActivity;
import com.dorriren.BluPoint.R;

import java.util.List;

/**
 * Holds the debug screen's UI state; most methods look views up through rootView, so they need
 * onCreateView to have run first.
 */
public class GatewayDebugFragment extends Fragment {
    /**
     * Written to the saved-state bundle under the key "state".
     */
    private String state;
    View rootView = null;

    /**
     * The scan and upload flags mirror the device state last reported through the *Changed
     * callbacks, and debug is flipped locally by its button; the *Feature flags are decoded from a
     * feature bitmask.
     */
    Boolean upload = false,
            btScan = false,
            vwScan = false,
            muxScan = false,
            debug = false,
            btScanTimer = false,
            btFeature = false,
            muxFeature = false,
            vwFeature = false,
            gwFeature = false;

    /**
     * The last mask passed to setFeatures; onGatewayStatusChange adds 0x100 to it when the device
     * goes idle.
     */
    int features = 0;

    GatewayActivity activity;

    public GatewayDebugFragment() {
    }

    /**
     * Stores the given activity, though onCreate later replaces it with getActivity().
     */
    public GatewayDebugFragment(GatewayActivity activity) {
            this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity field is used later by the toast, the clipboard, getLog, getDetails and
        // onGatewayStatusChange.
        activity = (GatewayActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The String is stored with putSerializable, which accepts it because String is
        // Serializable.
        outState.putSerializable("state", state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gateway_debug, container, false);
        // The field must be set before updateSwitches and setFeatures run, since both find their
        // views through rootView.
        this.rootView = rootView;


        // Draws the switches from the current flags, which are all false on a first creation.
        updateSwitches();
        rootView.findViewById(R.id.lte_upload_btn).setOnClickListener((View v) -> {
            // Sends the opposite of the current flag; for example, with upload false this sends
            // "ucom upload on". The flag itself changes only when uploadChanged is called.
            sendCommand("ucom upload " + ((upload)?"off":"on"));
        });
        rootView.findViewById(R.id.bt_scan_btn).setOnClickListener((View v) -> {
            sendCommand("ucom bt " + ((btScan)?"off":"on"));
        });

        rootView.findViewById(R.id.vw_scan_btn).setOnClickListener((View v) -> {
            sendCommand("ucom vibe " + ((vwScan)?"off":"on"));
        });

        rootView.findViewById(R.id.mux_scan_btn).setOnClickListener((View v) -> {
            sendCommand("ucom muxs " + ((muxScan)?"off":"on"));
        });

        // Upload is switched on unconditionally, while the bt, vibe and muxs commands go out only
        // for features the last mask enabled.
        rootView.findViewById(R.id.all_on_button).setOnClickListener((View v) -> {
            sendCommand("ucom upload on");
            if (btFeature)
                sendCommand("ucom bt on");
            if (vwFeature)
                sendCommand("ucom vibe on");
            if (muxFeature)
                sendCommand("ucom muxs on");
        });

        // Mirrors the all-on button with "off", again gating all but upload on the feature flags.
        rootView.findViewById(R.id.all_off_button).setOnClickListener((View v) -> {
            sendCommand("ucom upload off");
            if (btFeature)
                sendCommand("ucom bt off");
            if (vwFeature)
                sendCommand("ucom vibe off");
            if (muxFeature)
                sendCommand("ucom muxs off");
        });

        ImageButton debugButton_1 = (ImageButton) rootView.findViewById(R.id.dbg_button_1);
        debugButton_1.setOnClickListener((View v) -> {
            sendCommand("ucom xb_on");
        });

        ImageButton debugButton_imei = (ImageButton) rootView.findViewById(R.id.dbg_button_imei);
        debugButton_imei.setOnClickListener((View v) -> {
            sendCommand("ucom imei");
        });

        ImageButton debugButton_iccid = (ImageButton) rootView.findViewById(R.id.dbg_button_iccid);
        debugButton_iccid.setOnClickListener((View v) -> {
            sendCommand("ucom iccid");
        });

        ImageButton debugButton_2 = (ImageButton) rootView.findViewById(R.id.dbg_button_2);
        debugButton_2.setOnClickListener((View v) -> {
            sendCommand("ucom xb_test");
        });

        ImageButton debugButton_3 = (ImageButton) rootView.findViewById(R.id.dbg_button_3);
        debugButton_3.setOnClickListener((View v) -> {
            sendCommand("ucom xb_send");
        });

        ImageButton debugButton_4 = (ImageButton) rootView.findViewById(R.id.dbg_button_4);
        debugButton_4.setOnClickListener((View v) -> {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // The dialog view is inflated with a null parent because the dialog supplies its own
            // container.
            @SuppressLint("InflateParams") final View dialogView = getLayoutInflater().inflate(R.layout.dialog_send_at_command, null);
            TextView titleText = dialogView.findViewById(R.id.custom_title);
            titleText.setText("Send AT Command");

            dialog.setView(dialogView);

            final EditText txtGWName = dialogView.findViewById(R.id.command);

            txtGWName.requestFocus();
            dialog.setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (d, id) -> {
                                // The text is appended straight after "ucom AT"; for example,
                                // typing "+CSQ" sends "ucom AT+CSQ". This path checks only that a
                                // device exists, not its "type-e" entry, and does nothing when
                                // none is connected.
                                if (BTService.getDevice() != null)
                                    BTService.startActionSendCommand(getActivity(), "ucom AT" + txtGWName.getText().toString());
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (d, id) -> {
                            });

            // The dialog is created before the editor listener is set so that the listener can
            // dismiss it.
            final AlertDialog theDialog = dialog.create();

            // EditorInfo.IME_ACTION_SEND is the IME send action
            txtGWName.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
                // Only the send action sends. Returning true consumes every editor action,
                // including ones other than send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Sending from the keyboard writes an error line to the log when no device is
                    // connected, which the OK button does not do.
                    if (BTService.getDevice() != null)
                        BTService.startActionSendCommand(getActivity(), "ucom AT" + txtGWName.getText().toString());
                    else {
                        ((GatewayActivity) getActivity()).mWorkerFragment.processText("Error sending command, no device connected.", TextSource.LOCAL);
                    }
                    theDialog.dismiss();
                }
                return true;
            });

            theDialog.show();
            // Clearing these flags lets the dialog's text field take keyboard focus, and the next
            // line keeps the soft keyboard shown.
            theDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            theDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        ImageButton debugButton_5 = (ImageButton) rootView.findViewById(R.id.dbg_button_5);
        debugButton_5.setOnClickListener((View v) -> {
            sendCommand("ucom xb_off");
        });

        ImageButton debugButton_6 = (ImageButton) rootView.findViewById(R.id.dbg_button_6);
        debugButton_6.setOnClickListener((View v) -> {
            // Unlike the other toggles, this flag is flipped locally after sending, whether or not
            // a device was connected. The toast reads the flag before the flip, so with debug
            // false it sends "ucom debug on", shows "Debug on" and then sets debug to true.
            sendCommand("ucom debug " + ((debug) ? "off" : "on"));

            Toast.makeText(activity, "Debug " + ((!debug) ? "on" : "off"), Toast.LENGTH_LONG).show();

            debug = !debug;
        });

        ImageButton debugButton_7 = (ImageButton) rootView.findViewById(R.id.dbg_button_7);
        debugButton_7.setOnClickListener((View v) -> {
            sendCommand("ucom band");
        });

        ImageButton debugButton_8 = (ImageButton) rootView.findViewById(R.id.dbg_button_8);
        debugButton_8.setOnClickListener((View v) -> {
            sendCommand("ucom ver");
        });

        ImageButton debugButton_10 = (ImageButton) rootView.findViewById(R.id.dbg_button_10);
        final TextView timerValue = (TextView) rootView.findViewById(R.id.btscan_timer_value);
        // Counts down 20 seconds in 1-second ticks. For example, at 15000 ms left the label shows
        // "15 seconds." The box is found through getActivity() when the timer finishes, so
        // nothing is hidden if the fragment is no longer attached at that point.
        CountDownTimer timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 14999 ms shows "14 seconds.".
                timerValue.setText(millisUntilFinished/1000 + " seconds.");
            }

            public void onFinish() {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                // The box is hidden once the 20 seconds run out.
                LinearLayout box = (LinearLayout)activity.findViewById(R.id.btscan_timer_box);
                box.setVisibility(View.GONE);
            }
        };
        // Sends "ucom scan", shows the countdown box and starts the 20-second timer.
        debugButton_10.setOnClickListener((View v) -> {
            Activity activity = getActivity();
            // The box is looked up through the activity rather than rootView, and getActivity() is
            // used without a null check here.
            LinearLayout box = (LinearLayout)activity.findViewById(R.id.btscan_timer_box);
            sendCommand("ucom scan");
            box.setVisibility(View.VISIBLE);
            timer.start();
        });

        ImageButton debugButton_11 = (ImageButton) rootView.findViewById(R.id.dbg_button_11);
        debugButton_11.setOnClickListener((View v) -> {
            sendCommand("ucom vw");
        });

        ImageButton debugButton_12 = (ImageButton) rootView.findViewById(R.id.dbg_button_12);
        debugButton_12.setOnClickListener((View v) -> {
            sendCommand("ucom mux");
        });

        ImageButton debugButton_13 = (ImageButton) rootView.findViewById(R.id.dbg_button_13);
        debugButton_13.setOnClickListener((View v) -> {
            AlertDialog.Builder sendCommand = new AlertDialog.Builder(getActivity());
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_send_command_new, null);

            sendCommand.setView(dialogView);

            final EditText txtGWName = dialogView.findViewById(R.id.command);

            txtGWName.requestFocus();
            sendCommand.setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            (d, id) -> {
                                // When the checkbox is ticked, "ucom " is added before the typed
                                // text. The IME send path below adds it the same way.
                                Boolean ucom_command = ((CheckBox)dialogView.findViewById(R.id.ucom_command_checkbox)).isChecked();
                                // For example, with the box ticked and "ver" typed, c becomes
                                // "ucom ver"; with it unticked, "ver" is sent as typed.
                                String c = ucom_command ? "ucom " : "";
                                c += txtGWName.getText().toString();
                                if (BTService.getDevice() != null)
                                    BTService.startActionSendCommand(getActivity(), c);
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (d, id) -> { });

            final AlertDialog theDialog = sendCommand.create();

            // The keyboard send path builds the same string, and unlike the OK button it logs an
            // error when no device is connected.
            txtGWName.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (BTService.getDevice() != null)
                        BTService.startActionSendCommand(getActivity(), (((CheckBox)dialogView.findViewById(R.id.ucom_command_checkbox)).isChecked() ? "ucom " : "") + txtGWName.getText().toString());
                    else {
                        ((GatewayActivity) getActivity()).mWorkerFragment.processText("Error sending command, no device connected.", TextSource.LOCAL);
                    }
                    theDialog.dismiss();
                }
                return true;
            });

            theDialog.show();
            // Same focus and soft-keyboard setup as in the AT command dialog.
            theDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            theDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        });

        TextView connection_log = (TextView) rootView.findViewById(R.id.debug_connection_log);
        connection_log.setOnLongClickListener((View v) -> {
            // A long press copies the whole visible log under the clip label "SensorLog".
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SensorLog", connection_log.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
            return true;
        });

        connection_log.setMovementMethod(new ScrollingMovementMethod());

        // Replays the activity's stored messages so the log keeps its history when the view is
        // recreated; a null history leaves the log empty.
        List<SpannableStringBuilder> messageHistory = activity.getLog();
        if (messageHistory != null) {
            for (SpannableStringBuilder message : messageHistory) {
                connection_log.append(message);
            }
        }

        // Stops the parent from taking the touch so the log scrolls inside a scrolling parent;
        // returning false still lets the TextView handle scrolling and the long press.
        connection_log.setOnTouchListener((View v, MotionEvent event) -> {
            connection_log.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

        // With a zero mask, every feature-gated group starts disabled until real features are set.
        setFeatures(0);

        return rootView;
    }

    /**
     * Enables or disables each direct child of the box, not nested ones. Image buttons are tinted
     * solid gray with SRC_IN when disabled and have the tint removed when enabled.
     */
    private void setButtonEnabled(int boxID, boolean status)
    {
        ViewGroup box = rootView.findViewById(boxID);
        for (int j = 0; j < box.getChildCount(); j++) {
            View view = box.getChildAt(j);
            view.setEnabled(status);
            if (view instanceof ImageButton) {
                if (status == true)
                    ((ImageButton)view).setColorFilter(null);
                else
                    ((ImageButton)view).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Sends only when a device is connected and its map has a "type-e" entry; otherwise one of two
     * error lines goes to the log through the worker fragment.
     */
    private void sendCommand(String command) {
        if (BTService.getDevice() != null) {
            if (BTService.getDevice().containsKey("type-e"))
                BTService.startActionSendCommand(getActivity(), command);
            else {
                ((GatewayActivity) getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
            }
        } else
            ((GatewayActivity) getActivity()).mWorkerFragment.processText("No device connected.", TextSource.LOCAL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The switches only display the flags. Clicks go through the separate buttons, and each
     * switch's label reads "On" or "Off".
     */
    private void updateSwitches()
    {
        SwitchCompat swScan = (SwitchCompat) rootView.findViewById(R.id.lte_upload_sw);
        TextView txtScan = (TextView) rootView.findViewById(R.id.lte_upload_status);
        swScan.setChecked(upload);
        txtScan.setText(upload?"On":"Off");

        swScan = (SwitchCompat) rootView.findViewById(R.id.bt_scan_sw);
        txtScan = (TextView) rootView.findViewById(R.id.bt_scan_status);
        swScan.setChecked(btScan);
        txtScan.setText(btScan?"On":"Off");

        swScan = (SwitchCompat) rootView.findViewById(R.id.vw_scan_sw);
        txtScan = (TextView) rootView.findViewById(R.id.vw_scan_status);
        swScan.setChecked(vwScan);
        txtScan.setText(vwScan?"On":"Off");

        swScan = (SwitchCompat) rootView.findViewById(R.id.mux_scan_sw);
        txtScan = (TextView) rootView.findViewById(R.id.mux_scan_status);
        swScan.setChecked(muxScan);
        txtScan.setText(muxScan?"On":"Off");
    }

    public void uploadChanged(String state)
    {
        // Only the exact string "on" counts as on, so "ON" or any other text means off; state must
        // not be null.
        upload = state.equals("on");
        updateSwitches();
    }

    public void btScanChanged(String state)
    {
        btScan = state.equals("on");
        updateSwitches();
    }

    public void vwScanChanged(String state)
    {
        vwScan = state.equals("on");
        updateSwitches();
    }

    public void muxScanChanged(String state)
    {
        muxScan = state.equals("on");
        updateSwitches();
    }

    /**
     * Decodes the mask bit by bit; for example, 0x09 sets btFeature and gwFeature and leaves mux
     * and vw off. The "all on", "all off" and version controls are not touched here.
     */
    public void setFeatures(int features)
    {
        this.features = features;

        btFeature = (features & 0x01) != 0;
        muxFeature = (features & 0x02) != 0;
        vwFeature = (features & 0x04) != 0;
        gwFeature = (features & 0x08) != 0;

        // The bt, vw and mux boxes follow their own bits, and the gateway-only debug buttons
        // follow gwFeature.
        setButtonEnabled(R.id.bt_scan_box, btFeature);
        setButtonEnabled(R.id.lte_upload_box, gwFeature);
        setButtonEnabled(R.id.vw_scan_box, vwFeature);
        setButtonEnabled(R.id.mux_scan_box, muxFeature);
        setButtonEnabled(R.id.dbg_button_10_box, btFeature);
        setButtonEnabled(R.id.dbg_button_11_box, vwFeature);
        setButtonEnabled(R.id.dbg_button_12_box, muxFeature);
        setButtonEnabled(R.id.lte_upload_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_5_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_1_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_2_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_7_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_6_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_4_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_3_box, gwFeature);

        // The wifi check runs after the enabling above so that it overrides gwFeature for the
        // band, ICCID and IMEI buttons. Those last two boxes are only ever disabled here, never
        // enabled.
        if (BTService.getDevice() != null && BTService.getDevice().containsKey("type-e"))
        {
            String conn = BTService.getDevice().get("type-e");
            if (conn.equals("wifi")) {
                setButtonEnabled(R.id.dbg_button_7_box, false);
                setButtonEnabled(R.id.dbg_button_iccid_box, false);
                setButtonEnabled(R.id.dbg_button_imei_box, false);
            }
        }
    }

    /**
     * Works like setFeatures but leaves the stored features field alone, so onGatewayStatusChange
     * still builds on the last setFeatures mask. Bit 0x100 also gates the all-on, all-off and
     * version controls.
     */
    public void setFeaturesTemp(int features)
    {
        btFeature = (features & 0x01) != 0;
        muxFeature = (features & 0x02) != 0;
        vwFeature = (features & 0x04) != 0;
        gwFeature = (features & 0x08) != 0;
        boolean c = (features & 0x100) != 0;

        setButtonEnabled(R.id.bt_scan_box, btFeature);
        setButtonEnabled(R.id.lte_upload_box, gwFeature);
        setButtonEnabled(R.id.vw_scan_box, vwFeature);
        setButtonEnabled(R.id.mux_scan_box, muxFeature);
        setButtonEnabled(R.id.dbg_button_10_box, btFeature);
        setButtonEnabled(R.id.dbg_button_11_box, vwFeature);
        setButtonEnabled(R.id.dbg_button_12_box, muxFeature);
        setButtonEnabled(R.id.lte_upload_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_5_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_1_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_2_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_7_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_6_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_4_box, gwFeature);
        setButtonEnabled(R.id.dbg_button_3_box, gwFeature);

        // For example, 0x0109 enables these three controls along with the bt and gateway groups,
        // while 0 disables them all.
        rootView.findViewById(R.id.all_off_button).setEnabled(c);
        rootView.findViewById(R.id.all_on_button).setEnabled(c);
        setButtonEnabled(R.id.dbg_button_8_box, c);

        // The device map is read here without a null check, so a device must be connected when
        // this is called.
        if (BTService.getDevice().containsKey("type-e"))
        {
            String conn = BTService.getDevice().get("type-e");
            if (conn.equals("wifi")) {
                setButtonEnabled(R.id.dbg_button_7_box, false);
                setButtonEnabled(R.id.dbg_button_iccid_box, false);
                setButtonEnabled(R.id.dbg_button_imei_box, false);
            }
        }
    }

    /**
     * Applies the wifi restrictions and, only for a disconnect, sets the status label; passing
     * true leaves the label as it was.
     */
    public void setConnected(Boolean connected)
    {
        Log.d("GatewayFragment", "setConnected");
        GatewayActivity activity = (GatewayActivity)getActivity();

        // BTService.getDevice() must not be null here.
        if (BTService.getDevice().containsKey("type-e"))
        {
            String conn = BTService.getDevice().get("type-e");
            if (conn.equals("wifi")) {
                setButtonEnabled(R.id.dbg_button_7_box, false);
                setButtonEnabled(R.id.dbg_button_iccid_box, false);
                setButtonEnabled(R.id.dbg_button_imei_box, false);
            }
        }

        if (activity != null) {
            TextView text = (TextView) activity.findViewById(R.id.debug_gateway_status);
            if (!connected) {
                text.setText(R.string.bt_conn_status_disconnected);
                // The status label turns orange-red to show a disconnect.
                text.setTextColor(Color.parseColor("#E95E2D"));
            }
        }
    }

    public void getDetails()
    {

        // Only devices with a "type-e" entry count as gateways; others get an error line in the
        // log.
        if (BTService.getDevice().containsKey("type-e")) {
            String val = BTService.getDevice().get("status");

            TextView text = (TextView) activity.findViewById(R.id.debug_gateway_status);
            // Thanks to the short-circuit, status is compared only when a "serviceID" entry
            // exists. A missing serviceID or a status of "0" counts as active and enables controls
            // with 0x0109, which turns on bt, gateway and the 0x100 controls but not mux or vw.
            if (BTService.getDevice().containsKey("serviceID") && !val.equals("0")) {
                text.setText("Waiting for Status");
                text.setTextColor(Color.RED);
            } else {
                text.setText("Active");
                text.setTextColor(Color.GREEN);
                setFeaturesTemp(0x0109);
            }
        }
        else
        {
            Log.d("GatewayFragment", "Not a gateway");
            ((GatewayActivity) getActivity()).mWorkerFragment.processText("Connected device not a Gateway.", TextSource.LOCAL);
        }
    }

    /**
     * Maps the device's "status" entry to a label and the enabled controls; the entry must be
     * present. Values other than "0" to "4" match no case and change nothing.
     */
    public void onGatewayStatusChange()
    {
        TextView text = (TextView) activity.findViewById(R.id.debug_gateway_status);
        String val = BTService.getDevice().get("status");
        switch (val)
        {
            case "0":
                text.setText("0 - Idle");
                text.setTextColor(Color.GREEN);
                // Idle restores the last setFeatures mask plus the 0x100 controls; for example,
                // 0x09 becomes 0x109.
                setFeaturesTemp(features + 0x100);
                break;
            case "1":
                text.setText("1 - Scanning Bluetooth");
                text.setTextColor(Color.BLUE);
                // Any scanning or busy state passes 0, which disables every gated control until
                // the device goes idle again.
                setFeaturesTemp(0);
                break;
            case "2":
                text.setText("2 - Scanning MUX");
                text.setTextColor(Color.BLUE);
                setFeaturesTemp(0);
                break;
            case "3":
                text.setText("3 - Scanning VW");
                text.setTextColor(Color.BLUE);
                setFeaturesTemp(0);
                break;
            case "4":
                text.setText("4 - Modem Busy");
                text.setTextColor(Color.BLUE);
                setFeaturesTemp(0);
                break;
        }
    }

}
