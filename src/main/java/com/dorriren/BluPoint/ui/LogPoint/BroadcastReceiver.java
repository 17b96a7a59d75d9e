/*
 * Receives the app's own Bluetooth broadcasts, mostly from BTService, and turns each one into a
 * call on the owning LogActivity. Creating an instance is enough to start receiving, because the
 * constructor stores the activity and then registers the receiver with it. onReceive first picks a
 * branch by the intent action. For ACTION_DATA_AVAILABLE it picks a second branch by the "type"
 * extra. Text from the gateway reaches the console tagged REMOTE, and text the app produces itself
 * is tagged LOCAL.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

import java.util.HashMap;

/**
 * Handles events broadcast throughout the app, particularly events from the {@link BTService}
 * class indicating that a Gateway has been discovered, connected, or has sent data to the apps.
 */
class BroadcastReceiver extends android.content.BroadcastReceiver {


    /**
     * {@link LogActivity} instance the {@link BroadcastReceiver} is being used
     * in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link BroadcastReceiver}.
     *
     * @param logActivity {@link LogActivity} instance the {@link BroadcastReceiver} is
     *                                       being used in.
     */
    BroadcastReceiver(LogActivity logActivity) {

        // The activity reference is stored before registration, because once the receiver is
        // registered onReceive may call into logActivity.
        this.logActivity = logActivity;

        // Registers the broadcast receiver:
        final IntentFilter intentFilter = new IntentFilter();
        // Each action string must match the sender's Intent action exactly; a broadcast whose
        // action is not added here never reaches onReceive, even if the switch below has a case
        // for it.
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_PROCESS_LOGGER");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_SEND_COMMAND");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_MESSAGE");
        intentFilter.addAction("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_DETAILS");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");
        intentFilter.addAction("com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_READING");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_DOWNLOAD_FINISHED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ANNOUNCE_HYBRID_FOUND");
        intentFilter.addAction("com.dorriren.bluetooth.le.ANNOUNCE_PPV_FOUND");
        // LOGGER_TIME is added twice; ACTION_DEVICE_DISCOVERED is absent,
        // so its switch case below is never reached through this filter.
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");


        // From API 33 (TIRAMISU), a receiver registered at runtime must state whether it is
        // exported; RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps. Older versions
        // use the two-argument overload, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            logActivity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            logActivity.registerReceiver(this, intentFilter);
        }
    }

    /**
     * Handles the broadcast from the GATT services specified in
     * the {@link IntentFilter} created by the {@link BroadcastReceiver} constructor.
     *
     * @param context {@link Context} the broadcast was sent from.
     * @param intent  {@link Intent} containing the broadcast information.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "data" extra is read once here and reused by most cases below; it is null for
        // broadcasts that carry no such extra, and the DEBUG_MESSAGE case replaces it.
        String message = intent.getStringExtra("data");
        Log.v("Look here", " IN BR type:" + intent.getStringExtra("type"));
        Log.v("Look here", " IN BR data:" + intent.getStringExtra("data"));
        String type;

        switch (intent.getAction()) {
            // The connection state becomes Probing when the GATT link comes up and reaches
            // Connected only after services are discovered.
            case "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED":
                logActivity.setBluetoothConnectionState("Probing");
                break;

            case "com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                logActivity.setBluetoothConnectionState("Connected");

                break;

            case "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE":

                // The "type" extra says what kind of payload the broadcast carries; if it is null,
                // the broadcast is dropped without any activity call.
                type = intent.getStringExtra("type");
                Log.v("Look here", "ACTION_DATA_AVAILABLE IN BR type:" + type);
                Log.v("Look here", "ACTION_DATA_AVAILABLE IN BR data:" + intent.getStringExtra("data"));

                // Calls the appropriate callback method in accordance with the char
                // type specified in the intent:
                if (type != null) {
                    switch (type) {
                        // These four types share one path: the payload is shown on the console as
                        // remote text.
                        case "data":
                        case "details":
                        case "instID":
                        case "GenericMsg":
                            logActivity.processText(message, TextSource.REMOTE);
                            break;
                        case "status":
                            // Sets device info:
                            logActivity.setDeviceStatus(message);
                            break;
                        case "single_reading":
                            logActivity.processSingleReading(message);
                            break;
                        // The RSSI is not read from this intent; it comes from the device map that
                        // BTService stores, parsed as an int (for example "-67" gives -67). A null
                        // map, a missing key or non-numeric text throws, and the catch block below
                        // skips the update.
                        case "rssi":
                            try {
                                // Retrieves the saved Bluetooth device:
                                final HashMap<String, String> device = BTService.getDevice();
                                // Updates the Bluetooth RSSI:
                                logActivity.setBluetoothRssi(Integer.parseInt(device.get("rssi")));
                            } catch (Exception e) {
                                // Ignores a missing or malformed RSSI value.
                            }
                            break;
                        case "mesh_device_type":
                            logActivity.setMeshDeviceType(message);
                            break;
                        case "reading_interval":
                            // A reading_interval response triggers the same deferred "data"
                            // command, with true as its flag, that ExtractAllButtonHandler sends.
                            logActivity.sendDeferredCommand("data", true);
                            break;
                        case "ppv_range":
                            logActivity.onPPVRange(message);
                            break;
                        case "ppv_thres":
                            logActivity.onPPVThres(message);
                            break;
                        case "message":
                            // BTService's notices (extraction summary, command echoes) carry
                            // their text in the "message" extra.
                            logActivity.processText(intent.getStringExtra("message"), TextSource.LOCAL);
                            break;
                        default:
                            break;
                    }
                }

                break;
            case "com.dorriren.bluetooth.le.ACTION_MESSAGE":
                logActivity.processText(message, TextSource.LOCAL);
                break;
            case "com.dorriren.bluetooth.le.DEBUG_MESSAGE":
                // Debug broadcasts carry a CharSequence under "message". It is turned into a
                // String for the console and wrapped in a SpannableStringBuilder for
                // onDebugMessage.
                message = intent.getCharSequenceExtra("message").toString();
                logActivity.processText(message, TextSource.REMOTE);
                SpannableStringBuilder spn = new SpannableStringBuilder(message);
                logActivity.onDebugMessage(spn);
                break;
            case "com.dorriren.bluetooth.le.ACTION_SEND_COMMAND":
                Log.v("Look here", "BR  sendcommend:" + message);
                logActivity.processText(message, TextSource.LOCAL);
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED":
                logActivity.setBluetoothConnectionState("Disconnected");
                break;
            case "com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED":
                // The sender puts the device record in as a Serializable map; only its "name"
                // entry is used, for the console line.
                final HashMap<String, String> deviceRecord = (HashMap<String, String>)
                        intent.getSerializableExtra("DeviceRecord");
                final String deviceName = deviceRecord.get("name");
                logActivity.processText("Found Device: " + deviceName, TextSource.LOCAL);
                break;
            case "com.dorriren.bluetooth.le.LOGGER_DETAILS":
                // The raw details response is written to the console before onLoggerRead runs. An
                // exception in either call skips the rest of this case.
                try {
                    Log.v("Look here", "BR LOGGER_DETAILS");
                    String sResponse = intent.getStringExtra("data");
                    BTService.getDevice();


                    logActivity.processText(sResponse, TextSource.REMOTE);

                    logActivity.onLoggerRead();
                } catch (Exception e) {
                    // Ignores failures while processing the logger details.
                }
                break;
            case "com.dorriren.bluetooth.le.LOGGER_TIME":
                // The gateway's time response is shown on the console and also handed to
                // checkGatewayDateTime.
                Log.v("Look here", "BR LOGGER_TIME");
                logActivity.processText(message, TextSource.REMOTE);
                logActivity.checkGatewayDateTime(message);
                break;
            case "com.dorriren.bluetooth.le.LOGGER_READING":
                // These last four actions carry no payload that is used here; each one only
                // signals the matching LogActivity callback.
                logActivity.onLoggerReading();
                break;
            case "com.dorriren.bluetooth.le.ANNOUNCE_PPV_FOUND":
                logActivity.ppvFound();
                break;
            case "com.dorriren.bluetooth.le.ANNOUNCE_HYBRID_FOUND":
                logActivity.hybridFound();
                break;
            case "com.dorriren.bluetooth.le.LOGGER_DOWNLOAD_FINISHED":
                logActivity.onLoggerFinished();
                break;
            default:
                break;
        }
    }
}
