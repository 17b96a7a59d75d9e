/*
 * Receives the Bluetooth broadcasts from BTService and turns each one into a call on ViewActivity.
 * It registers itself in its constructor, so creating an instance is enough to start receiving.
 * Connection-state actions become status strings. ACTION_DATA_AVAILABLE is split further by its
 * "type" extra. Some branches read the current instrument record from BTService.getDevice()
 * instead of the intent, so they show whatever BTService holds when the broadcast arrives.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

import java.util.HashMap;

// BroadcastReceiver receives Intents broadcast by BTService to handle Bluetooth-connection events
class BroadcastReceiver extends android.content.BroadcastReceiver
{
    private final ViewActivity viewActivity;

    // broadcastReceiver registers itself with viewActivity for receiving Intents broadcast by BTService
    BroadcastReceiver(ViewActivity viewActivity)
    {
        this.viewActivity = viewActivity;

        // Only the actions added to this filter ever reach onReceive.
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED");
        intent_filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intent_filter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intent_filter.addAction("com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE");
        intent_filter.addAction("com.dorriren.bluetooth.le.ACTION_MESSAGE");
        intent_filter.addAction("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        intent_filter.addAction("com.dorriren.bluetooth.le.LOGGER_DETAILS");
        intent_filter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");
        intent_filter.addAction("com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED");
        // On Android 13 and later the overload taking a flag is used, and RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out; older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            viewActivity.registerReceiver(this, intent_filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            viewActivity.registerReceiver(this, intent_filter);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once as a String for the branches that share it. The tilt_gain and tilt_offset
        // branches reread the same key as a String[], since that is how BTService stores it there.
        String data = intent.getStringExtra("data");
        switch (intent.getAction()) {
            case "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE":
                String type = intent.getStringExtra("type");
                Log.d("LOOK HERE", "ACTION_DATA_AVAILABLE type:"+type);
                Log.d("LOOK HERE", "ACTION_DATA_AVAILABLE data:"+data);
                // A data broadcast without a "type" extra is ignored.
                if (type != null) {
                    switch (type) {
                        case "reading":
                            // Any exception from onNewReading is swallowed, and the case simply
                            // ends.
                            try {
                                viewActivity.onNewReading();
                            }
                            catch(Exception e) {
                                break;
                            }
                            break;
                        case "data":

                            // The raw text goes to the console before it is parsed, so it is shown
                            // even if parsing below fails.
                            viewActivity.processText(data,TextSource.REMOTE);

                            try {

                                // The text before the first colon picks the follow-up; for example
                                // "Readings:12.3,4.5" yields "Readings" and triggers
                                // processNewReading. Text with no colon yields the whole string. A
                                // null data throws inside this try and ends the case.
                                String s = data.split(":")[0];
                                if (s != null) {
                                    switch (s) {
                                        case "Readings":
                                            viewActivity.processNewReading();
                                            break;
                                    }
                                }

                                } catch (Exception e){
                                    break;
                                }

                            break;
                        case "wire_props":
                            viewActivity.onNewWireProperty(intent.getStringExtra("data"));
                            break;
                        case "tilt_gain":
                            // BTService puts the values as a String[] "data" extra.
                            String[] record = intent.getStringArrayExtra("data");
                            // The value is confirmed to BTService before the activity is notified;
                            // every tilt case keeps this same order.
                            BTService.confirmProperty("tilt_gain",record);
                            viewActivity.onTiltGain(record);
                            break;
                        case "tilt_offset":
                            String[] orec = intent.getStringArrayExtra("data");
                            BTService.confirmProperty("tilt_offset",orec);
                            viewActivity.onTiltOffset(orec);
                            break;
                        case "tilt_mode":
                            BTService.confirmProperty("tilt_mode",intent.getStringExtra("data"));
                            viewActivity.onTiltMode(intent.getStringExtra("data"));
                            break;
                        case "tilt_z_up":
                            BTService.confirmProperty("tilt_z_up",intent.getStringExtra("data"));
                            viewActivity.onTiltZUp(intent.getStringExtra("data"));
                            break;
                        case "tilt_temp":
                            BTService.confirmProperty("tilt_temp",intent.getStringExtra("data"));
                            viewActivity.onTiltTemp(intent.getStringExtra("data"));
                            break;
                        case "rssi":
                            try {
                                // The RSSI comes from the stored device record, not from the
                                // intent. A missing record or an unparsable value is swallowed, so
                                // the displayed RSSI keeps its previous value.
                                int rssi = Integer.parseInt(BTService.getDevice().get("rssi"));
                                viewActivity.setBluetoothRssi(rssi);
                            }
                            catch (Exception e) {
                                break;
                            }
                            break;
                        case "message":
                            // This type carries its text under the "message" key, not "data", and
                            // it is shown as local text.
                            String message = intent.getStringExtra("message");
                            viewActivity.processText(message,TextSource.LOCAL);
                            break;
                        case "instID":
                            try {
                                // The new instrument ID is echoed to the console before the
                                // activity switches to it.
                                viewActivity.processText(intent.getStringExtra("data"), TextSource.REMOTE);
                                viewActivity.onSwitchInstrument(intent.getStringExtra("data"));
                            } catch (Exception e)
                            {
                                Log.d("BTService.ACTION_DATA_AVAILABLE","Exception caught");
                            }
                            break;
                    }
                }
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED":
                // The GATT link is up but services are not yet known, so the state stays "Probing"
                // until ACTION_GATT_SERVICES_DISCOVERED moves it to "Connected".
                viewActivity.setBluetoothConnectionState("Probing");
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                viewActivity.setBluetoothConnectionState("Connected");
                break;
            case "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED":
                viewActivity.setBluetoothConnectionState("Disconnected");
                break;
            case "com.dorriren.bluetooth.le.ACTION_MESSAGE":
                viewActivity.processText(data,TextSource.LOCAL);
                break;
            case "com.dorriren.bluetooth.le.LOGGER_DETAILS":
                // The record is fetched from BTService at this moment rather than carried by the
                // broadcast.
                HashMap loggerDevice = BTService.getDevice();
                try {
                    viewActivity.processText("Logger device info:" + loggerDevice.toString(),TextSource.REMOTE);
                    // The voltage must be a String in the record. A null record or a value of
                    // another type throws, and the deferred "getc" command is then skipped too.
                    viewActivity.setDeviceVoltage((String) loggerDevice.get("voltage"));
                    viewActivity.sendDeferredCommand("getc");
                }
                catch (Exception e)
                {
                    // the device record may be missing or incomplete; nothing is shown then
                }
                break;
            case "com.dorriren.bluetooth.le.DEBUG_MESSAGE":
                // This action puts its text under "message" as a CharSequence. The same text feeds
                // both the console and the debug processor.
                CharSequence sendData = intent.getCharSequenceExtra("message");
                String message2 = sendData.toString();

                viewActivity.processText(message2,TextSource.REMOTE);
                viewActivity.processDebugMessage(message2);

                break;
            case "com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED":
                HashMap record2 = (HashMap)intent.getSerializableExtra("DeviceRecord");
                viewActivity.processText("Found Device: " + (String)record2.get("name"),TextSource.LOCAL);
                break;
            case "com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED":
                // The instrument type comes from the intent. The activity is only told about it
                // when BTService already has a device record.
                String instType = intent.getStringExtra("type");
                HashMap instDetails = BTService.getDevice();
                if (instDetails != null) {
                    viewActivity.onNewInstrument(instType);
                }
                break;
        }
    }
}
