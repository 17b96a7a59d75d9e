/*
 * Shows a list of wireless networks reported by a Bluetooth-connected device and lets the user
 * pick one. onCreate builds the list and adapter, registers a receiver for debug-message
 * broadcasts, then starts a scan. scan sends commands through BTService from a worker thread and
 * clears the list on the UI thread between them. The receiver passes each broadcast line
 * containing " ch" to the adapter as a new row. Picking a row either hands the network back
 * through returnWith, or ends in onClickEvent, which unregisters the receiver and closes the
 * screen.
 */
package com.dorriren.BluPoint.GatewayScanDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.ReturnInterface;

public class GatewayScanActivity extends AppCompatActivity implements ReturnInterface {
    /**
     * Kept so the worker-thread lambdas in scan can pass this activity to BTService.
     */
    Activity activity = this;
    Boolean save = false;
    private GatewayScanAdapter adapter;
    private RecyclerView recyclerView;
    BroadcastReceiver btEventReceiver;
    IntentFilter serviceFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_gateway_scan);

        recyclerView = findViewById(R.id.scan_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        String folder = getIntent().getStringExtra("folder");
        // Decides whether tapping a row returns the network to the caller (true) or prompts for a
        // password and configures the device (false); it is false when the extra is absent.
        Boolean doReturn = getIntent().getBooleanExtra("return", false);
        adapter = new GatewayScanAdapter(this, doReturn);
        recyclerView.setAdapter(adapter);

        // The receiver is registered before the first scan so that results broadcast by the device
        // are not missed.
        registerReciever();
        scan();

        findViewById(R.id.gateway_scan_button).setOnClickListener(v -> {
            scan();
        });

    }

    /**
     * Sends the power-on command, waits 1 s, clears the list, waits 2 s more, then requests the
     * scan, so results start about 3 s after the call. Any exception, including an interrupted
     * sleep, is only logged.
     */
    private void scan() {
        Thread thread = new Thread(() -> {
            try {
                BTService.startActionSendCommand(activity, "ucom xb_on");
                Thread.sleep(1000);
                runOnUiThread(() -> {
                    // The adapter's notify calls must run on the UI thread, so the reset is posted
                    // there from the worker.
                    adapter.reset();
                });
                Log.d("GatewayScan", "Scan for wifi");
                Thread.sleep(2000);
                BTService.startActionSendCommand(activity, "ucom xb_scan");
            } catch (Exception e) {
                Log.d("GatewayScan", "scan: EXCEPTION " + e.getMessage());
            }

        });
        thread.start();
    }



    /**
     * Registered on the application context, so it is not released with the activity; onClickEvent
     * and onDestroy unregister it.
     */
    public void registerReciever() {

        btEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CharSequence message = intent.getCharSequenceExtra("message");
                Log.d("GatewayScan", "ReceiveScan: " + message);
                // Carriage returns and line feeds are stripped so that addItem can split the line
                // cleanly on spaces. A broadcast without a "message" extra makes toString throw.
                String msg = message.toString().replaceAll("\r", "").replaceAll("\n","");
                // Only lines containing " ch" count as scan results; all other debug output is
                // ignored.
                if (msg.contains(" ch")) {
                    adapter.addItem(msg);
                }
            }
        };
        serviceFilter = new IntentFilter("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(btEventReceiver, serviceFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(btEventReceiver, serviceFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Powers the device's radio off each time the screen stops, unless save is true.
        if (!save) {
            BTService.startActionSendCommand(activity, "ucom xb_off");
        }
    }

    @Override
    public void onClickEvent(String path) {
        try {
            getApplicationContext().unregisterReceiver(btEventReceiver);
        } catch(Exception e) {

        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(btEventReceiver);
        } catch(Exception e) {

        }
    }

    /**
     * Used when doReturn is true: passes the chosen SSID and encryption label back as an OK result
     * and closes the screen.
     */
    public void returnWith(String ssid, String encryption) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ssid", ssid);
        returnIntent.putExtra("encryption", encryption);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
