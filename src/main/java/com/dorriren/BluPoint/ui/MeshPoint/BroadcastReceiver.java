/*
 * Listens for Bluetooth LE broadcasts and turns each one into updates on the MeshActivity. The
 * constructor registers the receiver with the activity for seven actions, so creating one starts
 * delivery, and the class itself never unregisters. GATT actions set the connection state label.
 * ACTION_DATA_AVAILABLE is dispatched a second time on its "type" extra to apply the "data" extra
 * to one field. The logger actions read device details from BTService or pass the time on. Numbers
 * are parsed here, and a parse failure is written to the console as an error instead of being
 * applied.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

import java.util.HashMap;

/**
 * The class shares its simple name with the platform class, so the superclass is written fully
 * qualified.
 */
class BroadcastReceiver extends android.content.BroadcastReceiver {
    private final MeshActivity meshActivity;

    /* Constructors */
    BroadcastReceiver(MeshActivity _meshActivity) {
        meshActivity = _meshActivity;

        // The filter lists exactly the actions handled in onReceive. A new case added to the
        // switch must also be added here, or it is never delivered.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        filter.addAction("com.dorriren.bluetooth.le.LOGGER_DETAILS");
        filter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");
        // From Android 13 (API 33), runtime-registered receivers take an export flag.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            meshActivity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            meshActivity.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once for every action. It is null when the sender set no "data" extra, so the
        // branches that call methods on it require the sender to include it.
        String recordedValue = intent.getStringExtra("data");
        // The filter admits only the listed actions, and each has a case here, so getAction() is
        // not null.
        switch (intent.getAction()) {
            // The connection label goes to Probing on GATT connect, Connected once services are
            // discovered, and Disconnected on disconnect.
            case "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED":
                meshActivity.setBluetoothConnectionState("Probing");
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                meshActivity.setBluetoothConnectionState("Connected");
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED":
                meshActivity.setBluetoothConnectionState("Disconnected");
                break;
            //OW, mesh_status, sync_mode, mesh, bt, reading_interval, mesh_reading, mesh_node, PL, ST, SP, OS, HP, rssi, max_tx, mesh_device_type, muxs, status, message
            case "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE":
                //Get the data from the command that was sent by the source connected
                String broadcastedDataType = intent.getStringExtra("type");

                //Process and display the information depending on its type
                if (broadcastedDataType != null) {
                    // An unknown type falls to the default and is ignored.
                    switch (broadcastedDataType) {
                        case "mesh_status":
                            meshActivity.processText(recordedValue, TextSource.REMOTE);
                            // The raw text is logged first, and only the trimmed copy is stored as
                            // the status; for example, " ok\n" is stored as "ok".
                            String trimmedRecordedValue = recordedValue.trim();
                            meshActivity.setMeshStatus(trimmedRecordedValue);
                            break;

                        case "sync_mode":
                            meshActivity.processSyncModeMessage(recordedValue);
                            break;

                        // For mesh, bt and muxs only the exact lowercase "on" means enabled; "ON",
                        // " on" or any other text is treated as off.
                        case "mesh":
                            boolean meshState = recordedValue.equals("on");
                            meshActivity.set900MHzRadioState(meshState);
                            break;

                        case "bt":
                            boolean btState = recordedValue.equals("on");
                            meshActivity.setBluetoothScannerState(btState);
                            break;

                        case "reading_interval":
                            // Only the first space-separated token is used, and only when there
                            // are at least two; for example, "60 s" sets "60", while a bare "60"
                            // is a single token and is ignored.
                            String[] readingIntervalMessage = recordedValue.split(" ");
                            if (readingIntervalMessage.length >= 2) {
                                String readingInterval = readingIntervalMessage[0];
                                meshActivity.setInstrumentReadingInterval(readingInterval);
                            }
                            break;

                        // Reading and node messages are echoed to the console with a prefix, then
                        // passed to the activity to parse.
                        case "mesh_reading":
                            meshActivity.processText("Reading: " + recordedValue, TextSource.REMOTE);
                            meshActivity.processReadingMessage(recordedValue);
                            break;

                        case "mesh_node":
                            meshActivity.processText("Node: " + recordedValue, TextSource.REMOTE);
                            meshActivity.processNodeMessage(recordedValue);
                            break;

                        case "PL":
                            try {
                                // Byte.parseByte accepts -128 to 127, so a value such as "200", a
                                // non-number or a missing value throws NumberFormatException and
                                // only the error line is shown.
                                byte radioTxPowerLevel = Byte.parseByte(recordedValue);
                                meshActivity.setRadioTxPower(radioTxPowerLevel);
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process the radio Tx power level value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        // ST and SP set the pending wake and sleep durations; unlike OS and OW,
                        // they do not run the cycle check.
                        case "ST":
                            try {
                                int pendingMeshWakeDuration = Integer.parseInt(recordedValue);
                                meshActivity.setPendingMeshWakeDuration(pendingMeshWakeDuration);
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process mesh's pending wake duration value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        case "SP":
                            try {
                                int pendingMeshSleepDuration = Integer.parseInt(recordedValue);
                                meshActivity.setPendingMeshSleepDuration(pendingMeshSleepDuration);
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process mesh's pending sleep duration value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        case "OS":
                            try {
                                int currentMeshSleepDuration = Integer.parseInt(recordedValue);
                                meshActivity.setCurrentMeshSleepDuration(currentMeshSleepDuration);
                                // The placeholder is refreshed only when the activity's check
                                // passes on the stored pair, so either the OS or the OW message
                                // can trigger it.
                                if (meshActivity.validateCurrentSleepAndWakeDuration())
                                    meshActivity.setMeshCyclePlaceholder();
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process mesh's current sleep duration value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        case "HP":
                            try {
                                // The HP value is parsed as a byte, with the same -128 to 127
                                // range, and stored as the mesh ID.
                                byte preamble = Byte.parseByte(recordedValue);
                                meshActivity.setMeshID(preamble);
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process the preamble value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        case "OW":
                            try {
                                int currentMeshWakeDuration = Integer.parseInt(recordedValue);
                                meshActivity.setCurrentMeshWakeDuration(currentMeshWakeDuration);
                                if (meshActivity.validateCurrentSleepAndWakeDuration())
                                    meshActivity.setMeshCyclePlaceholder();
                            } catch (NumberFormatException formatException) {
                                meshActivity.processText("Failed to process mesh's current wake duration value received from the connected device.", TextSource.ERROR);
                            }
                            break;

                        case "rssi":
                            try {
                                // The RSSI is read from BTService's device map, not from this
                                // broadcast's "data" extra. Any failure (no device, no entry or a
                                // bad number) is swallowed and the RSSI is simply not set.
                                int bluetoothRssi = Integer.parseInt(BTService.getDevice().get("rssi"));
                                meshActivity.setBluetoothRssi(bluetoothRssi);
                            } catch (Exception ignored) {
                            }
                            break;

                        case "max_tx":
                            meshActivity.setMaxReadings(recordedValue);
                            break;

                        case "status":
                            meshActivity.setDeviceStatus(recordedValue);
                            break;

                        case "mesh_device_type":
                            meshActivity.setMeshDeviceType(recordedValue);
                            break;

                        case "muxs":
                            boolean instrumentReaderState = recordedValue.equals("on");
                            meshActivity.setInstrumentReaderState(instrumentReaderState);
                            break;

                        case "message":
                            // Unlike the other types, the text comes from the "message" extra and
                            // is logged as LOCAL.
                            String msg = intent.getStringExtra("message");
                            meshActivity.processText(msg, TextSource.LOCAL);
                            break;

                        default:
                            break;
                    }
                }
                break;

            case "com.dorriren.bluetooth.le.DEBUG_MESSAGE":
                // toString() requires the sender to include a "message" extra. The text is logged
                // as REMOTE, and a line containing "released on" in any letter case is also passed
                // on as the firmware version.
                String debugMessageReceived = intent.getCharSequenceExtra("message").toString();
                meshActivity.processText(debugMessageReceived, TextSource.REMOTE);
                if (debugMessageReceived.toLowerCase().contains("released on")) {
                    meshActivity.displayFirmwareVersion(debugMessageReceived);
                }
                break;

            case "com.dorriren.bluetooth.le.LOGGER_DETAILS":
                // Details come from BTService rather than from the intent. A null map means none
                // are available, and one error line is logged instead of any field updates.
                HashMap<String, String> deviceDetails = BTService.getDevice();
                if (deviceDetails != null) {
                    meshActivity.setDeviceID(deviceDetails.get("loggerID"));

                    try {
                        // A missing or non-numeric voltage is reported. A null value throws
                        // NullPointerException, which this catch also handles.
                        float voltageTextFieldValue = Float.parseFloat(deviceDetails.get("voltage"));
                        meshActivity.setVoltage(voltageTextFieldValue);
                    } catch (NumberFormatException | NullPointerException numberFormatException) {
                        meshActivity.processText("Failed to get a voltage reading from the connected device.", TextSource.ERROR);
                    }

                    // The ID and interval are passed on as they are, possibly null, and only the
                    // voltage is parsed. A voltage failure does not stop the interval update.
                    meshActivity.setInstrumentReadingInterval(deviceDetails.get("interval"));
                }
                else
                    meshActivity.processText("Failed to retrieve some details from the connected device (e.g. ID, voltage, reading interval, etc).", TextSource.ERROR);
                break;

            case "com.dorriren.bluetooth.le.LOGGER_TIME":
                // The device's time arrives in the "data" extra and is handed to the activity's
                // date and time check.
                meshActivity.checkDeviceDateTime(recordedValue);
                break;
        }
    }
}
