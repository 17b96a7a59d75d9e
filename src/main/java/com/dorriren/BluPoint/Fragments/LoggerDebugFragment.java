/*
 * Hosts the logger's debug screen: a scrolling text log seeded from BTService history, a list of
 * health and instrument messages, a dialog for sending typed commands, and a countdown shown while
 * a discovery scan runs. The host activity drives it through the public callbacks, which update
 * the LoggerDebugAdapter and toggle views found through the activity. The started flag pairs
 * onScanStart with onScanDone, and countDownTimer links onDiscScanStarted to onDiscScanStopped,
 * which cancels the timer and so needs onDiscScanStarted to have run first.
 */
package com.dorriren.BluPoint.Fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.LoggerActivity;
import com.dorriren.BluPoint.R;

import java.util.Iterator;

public class LoggerDebugFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView debugRecycler;

    private String state;
    private LoggerDebugAdapter debugAdapter;
    /**
     * Set by onScanStart and cleared by onScanDone, so scanEnded reaches the adapter at most once
     * for each scanStarted.
     */
    boolean started = false;
    /**
     * Assigned only in onDiscScanStarted; onDiscScanStopped cancels whatever timer this holds.
     */
    CountDownTimer countDownTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key "state" and read back from the same key in onViewCreated.
        outState.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d("LoggerConfig", "Start Logger config");
        if(savedInstanceState != null)
        {
            state = (String) savedInstanceState.getSerializable("state");
        }

        // Log setup is skipped when the fragment has no activity, but the button code after this
        // block still calls getActivity() directly.
        LoggerActivity activity = (LoggerActivity) getActivity();
        if(activity != null) {
            LoggerActivity context = (LoggerActivity) getContext();
            BTService.getDevice();

            // The log view is looked up in the activity's hierarchy rather than in this fragment's
            // inflated view.
            final TextView debugLog = (TextView) activity.findViewById(R.id.debug_log);

            // A long press copies the whole log to the clipboard with the label "SensorLog" and
            // consumes the event by returning true.
            debugLog.setOnLongClickListener(v -> {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("SensorLog", debugLog.getText().toString());
                clipboardManager.setPrimaryClip(clip);

                Toast.makeText(activity, "Text copied to clipboard", Toast.LENGTH_LONG).show();
                return true;
            });

            debugLog.setMovementMethod(new ScrollingMovementMethod());
            // Horizontal scrolling keeps each appended entry on a single line instead of wrapping
            // it.
            debugLog.setHorizontallyScrolling(true);

            // Replays the stored history. Each entry is cast to SpannableStringBuilder and has all
            // \r and \n removed, so it fills exactly one line after the "\n<" prefix; for example
            // "OK\r\n" is appended as "\n<OK".
            if (BTService.getDebugLog() != null) {
                Iterator hIterator = BTService.getDebugLog().iterator();
                while (hIterator.hasNext()) {
                    SpannableStringBuilder builder = (SpannableStringBuilder) hIterator.next();
                    debugLog.append("\n<" + builder.toString().replaceAll("\r", "").replaceAll("\n", ""));
                }
            }
        }

        // Re-enable the scan and mux buttons
        ImageButton scanButton = (ImageButton) getActivity().findViewById(R.id.logger_scan_button);
        ImageButton muxButton = (ImageButton) getActivity().findViewById(R.id.logger_mux_button);

        // Both buttons are enabled and tinted bg_dark, the same look that onDiscScanStopped and
        // the timer's onFinish restore after onDiscScanStarted greys them out.
        muxButton.setEnabled(true);
        scanButton.setEnabled(true);

        muxButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.bg_dark));
        scanButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.bg_dark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logger_debug, container, false);

        // This list gets a SimpleAdapter, starts hidden, and shares the empty-message view with
        // debugRecycler, whose callbacks toggle that message later.
        recyclerView = view.findViewById(R.id.fragment_config_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));


        SimpleAdapter adapter;
        TextView recyclerEmpty = view.findViewById(R.id.debug_recycler_empty);
        recyclerView.setVisibility(View.GONE); // Hide the RecyclerView initially
        recyclerEmpty.setVisibility(View.VISIBLE); // Show the empty message TextView
        adapter = new SimpleAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Enter Custom Command
        View button = view.findViewById(R.id.custom_command_button);
        // Each click builds and inflates a new dialog, so no text or checkbox state carries over
        // from an earlier command.
        button.setOnClickListener(v -> {
            LayoutInflater inflater1 = getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view1 = inflater1.inflate(R.layout.dialog_send_command_new, null);
            builder.setView(view1);

            EditText command_input = (EditText) view1.findViewById(R.id.command);
            command_input.requestFocus();

            // With setCancelable(false), only OK, Cancel or the keyboard Send action close the
            // dialog.
            builder.setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        CheckBox ucom = (CheckBox) view1.findViewById(R.id.ucom_command_checkbox);
                        Boolean useUcom = ucom.isChecked();
                        // A ticked checkbox adds the "ucom " prefix. For example, typed text x
                        // with the box ticked is sent as "ucom x", and with the box clear it is
                        // sent as "x".
                        String usc = !useUcom ? "" : "ucom ";
                        String typedCommand = command_input.getText().toString();
                        String command = usc + typedCommand;

                        // When no device is present, OK closes the dialog without sending or
                        // logging anything. The Send action below reports an error in that case.
                        if (BTService.getDevice() != null) {
                            BTService.startActionSendCommand(getActivity(), command);
                        }
                    }).setNegativeButton(android.R.string.cancel,
                            (dialog, id) -> {
                                //do nothing;
                            });

            // The dialog is created before the editor listener is set so the listener can dismiss
            // it.
            AlertDialog customDCDiag = builder.create();

            // The keyboard Send action adds the ucom prefix the same way as the OK button.
            command_input.setOnEditorActionListener((commandView, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    CheckBox ucomBox = (CheckBox) view1.findViewById(R.id.ucom_command_checkbox);
                    String prefix = !ucomBox.isChecked() ? "" : "ucom ";
                    if (BTService.getDevice() != null) {
                        BTService.startActionSendCommand(getActivity(), prefix + command_input.getText().toString());
                    } else {
                        ((LoggerActivity) getActivity()).mWorkerFragment.processText("Error sending command, no device connected.", TextSource.LOCAL);
                    }
                    customDCDiag.dismiss();
                }
                // Returning true consumes every editor action, not only Send; other actions leave
                // the dialog open.
                return true;
            });

            customDCDiag.show();
            // These calls run after show(). Clearing the two flags lets the dialog window take
            // focus and input-method input, and SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard
            // for the focused EditText.
            customDCDiag.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            customDCDiag.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        // This list holds the messages passed to onHealthFound and onInstrumentFound; those
        // callbacks make it visible.
        debugRecycler = view.findViewById(R.id.debug_item_recycler);
        debugRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        debugAdapter = new LoggerDebugAdapter(getContext());
        debugRecycler.setAdapter(debugAdapter);

        return view;
    }

    public void onScanStart(){
        debugAdapter.scanStarted();
        started = true;
    }

    public void onScanDone(){
        // A repeated onScanDone, or one with no preceding onScanStart, does not call scanEnded.
        if (started) {
            debugAdapter.scanEnded();
            started = false;
        }
    }

    /**
     * Adds the message and shows the list in place of the empty message. The view lookups go
     * through getActivity(), so the fragment must be attached.
     */
    public void onHealthFound(String message){
        debugAdapter.addHealth(message);
        TextView recyclerEmpty = getActivity().findViewById(R.id.debug_recycler_empty);
        debugRecycler.setVisibility(View.VISIBLE); // Show the RecyclerView
        recyclerEmpty.setVisibility(View.GONE); // Hide the empty message TextView
    }

    /**
     * Works the same way as onHealthFound, but stores the message with addItem and also writes it
     * to logcat.
     */
    public void onInstrumentFound(String message){
        Log.d("LoggerDebug", "Debug: " + message);

        debugAdapter.addItem(message);
        TextView recyclerEmpty = getActivity().findViewById(R.id.debug_recycler_empty);
        debugRecycler.setVisibility(View.VISIBLE); // Show the RecyclerView
        recyclerEmpty.setVisibility(View.GONE); // Hide the empty message TextView
    }
    /**
     * Empties the adapter but leaves the list and the empty message as they are, unlike
     * onDisconnected.
     */
    public void clearList(){
        debugAdapter.clear();
    }

    /**
     * Any exception, such as a null activity after detaching, is swallowed. The adapter may then
     * be cleared while the visibility swap is skipped.
     */
    public void onDisconnected(){
        try {
            debugAdapter.clear();
            TextView recyclerEmpty = getActivity().findViewById(R.id.debug_recycler_empty);
            debugRecycler.setVisibility(View.GONE); // Hide the RecyclerView
            recyclerEmpty.setVisibility(View.VISIBLE); // Show the empty message TextView
        }catch (Exception e){}
    }

    /**
     * Greys out and disables the scan and mux buttons, shows the time box, and starts a 20-second
     * countdown that restores them when it runs out.
     */
    public void onDiscScanStarted(){
        TextView discMessage = getActivity().findViewById(R.id.discovery_scan_message);
        TextView discTime = getActivity().findViewById(R.id.discovery_scan_timer);
        ImageButton scanButton = (ImageButton) getActivity().findViewById(R.id.logger_scan_button);
        ImageButton muxButton = (ImageButton) getActivity().findViewById(R.id.logger_mux_button);
        muxButton.setEnabled(false);
        scanButton.setEnabled(false);

        muxButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.android_gray));
        scanButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.android_gray));

        final LinearLayout time_box = (LinearLayout) getActivity().findViewById(R.id.bt_scan_time_box);
        time_box.setVisibility(View.VISIBLE);

        discMessage.setText("Scan Started. Estimated Time: 20 Seconds.");
        // The timer runs for 20000 ms and ticks every 1000 ms. Integer division shows whole
        // seconds, so 14500 ms left reads "Time Remaining: 14 seconds."
        countDownTimer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                discTime.setText("Time Remaining: " + millisUntilFinished / 1000 + " seconds.");
            }
            // When the countdown runs out, the buttons are restored and the time box is hidden,
            // but discTime keeps the text of the last tick.
            public void onFinish() {
                discMessage.setText("Time Up!");
                muxButton.setEnabled(true);
                scanButton.setEnabled(true);

                // onFinish can run after the fragment is detached, so it uses the captured views
                // rather than getActivity().
                muxButton.setColorFilter(ContextCompat.getColor(muxButton.getContext(), R.color.bg_dark));
                scanButton.setColorFilter(ContextCompat.getColor(scanButton.getContext(), R.color.bg_dark));

                // The time box is found from the button's root view, the same captured-view
                // approach used for the colours above.
                final LinearLayout time_box = (LinearLayout) muxButton.getRootView().findViewById(R.id.bt_scan_time_box);
                time_box.setVisibility(View.GONE);
            }
        }.start();
    }

    public void onDiscScanStopped() {
        // Cancelling first stops a pending onFinish from later replacing "Scan Finished!" with
        // "Time Up!".
        countDownTimer.cancel();
        TextView discMessage = getActivity().findViewById(R.id.discovery_scan_message);
        TextView discTime = getActivity().findViewById(R.id.discovery_scan_timer);
        ImageButton scanButton = (ImageButton) getActivity().findViewById(R.id.logger_scan_button);
        ImageButton muxButton = (ImageButton) getActivity().findViewById(R.id.logger_mux_button);

        discMessage.setText("Scan Finished!");
        discTime.setText("");

        muxButton.setEnabled(true);
        scanButton.setEnabled(true);

        muxButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.bg_dark));
        scanButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.bg_dark));

        final LinearLayout time_box = (LinearLayout) getActivity().findViewById(R.id.bt_scan_time_box);
        time_box.setVisibility(View.GONE);
    }
}
