/*
 * Registers itself with the owning NetActivity for gateway Bluetooth LE broadcasts and turns each
 * one into a call on that activity: connection state changes, key/value data from the gateway, MCU
 * debug text, device details and gateway time. Data arrives as type and data extras, and the type
 * selects a setter, with numbers parsed where needed and parse failures reported through
 * processText with the ERROR source. Values whose key or text contains a secret keyword are masked
 * before they are logged or displayed. While export is on, listed types are also appended to the
 * activity's config as key=value lines. Registration happens in the constructor, so creating an
 * instance is enough to start receiving.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Extends the platform receiver while reusing its simple name, so the superclass has to be written
 * fully qualified here.
 */
class BroadcastReceiver extends android.content.BroadcastReceiver
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;

    // Sensitive keywords to take note of
    private final String[] secretKeywords;

    // Constructor
    BroadcastReceiver(NetActivity activity)
    {
        // Target of every update; onReceive calls its setters directly, which works because
        // registerReceiver without a Handler delivers broadcasts on the main thread.
        netActivity = activity;
        // containsSecret matches these as case-insensitive substrings; array order decides which
        // keyword wins when a text holds several, and that keyword sets where masking cuts the
        // text.
        secretKeywords = new String[]{"xb_pk",      // for access point password
                "wf_key",      // for Wi-Fi network password
                "gdp_auth"};   // for gateway's authentication

        // Specify important messages to be dealt with
        IntentFilter intentFilter = new IntentFilter();
        // Only these seven actions reach onReceive; each string must match the action the sending
        // service broadcasts, and an action added here also needs a case in the switch below or it
        // is only logged.
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.dorriren.bluetooth.le.DEBUG_MESSAGE");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_DETAILS");
        intentFilter.addAction("com.dorriren.bluetooth.le.LOGGER_TIME");
        // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            netActivity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            // Older releases lack the flags overload, so the two-argument form is used.
            netActivity.registerReceiver(this, intentFilter);
        }
    }

    // Filter out sensitive keywords from a string of text
    private String containsSecret(String text)
    {
        // Returns the first keyword, in array order, found anywhere in the text; for text holding
        // both gdp_auth and xb_pk, xb_pk is returned because it is listed first. Text must not be
        // null.
        for (String secret : secretKeywords)
        {
            // Both sides are lowercased so WF_KEY or Wf_Key also match.
            if (text.toLowerCase().contains(secret.toLowerCase()))
            {
                return secret;
            }
        }
        // Null means no keyword was found, and callers then use the text unchanged.
        return null;
    }

    // Hide sensitive values before they are written to the log
    private String maskSecrets(String type, String data)
    {
        // Null data is returned as is, so the log line reads null instead of failing.
        if (data == null)
        {
            return null;
        }
        // A type naming a secret, such as wf_key, means the whole value is the secret, so none of
        // it is kept.
        if (type != null && containsSecret(type) != null)
        {
            return "******";
        }
        String secret = containsSecret(data);
        if (secret != null)
        {
            // Keeps the text up to and including the keyword and hides the rest: for data "set
            // wf_key abc" the keyword starts at index 4, the cut is 4 + 6 = 10, and the result is
            // "set wf_key ******".
            return data.substring(0, data.toLowerCase().indexOf(secret.toLowerCase()) + secret.length()) + " ******";
        }
        // Data with no keyword in either the type or the text is logged unchanged.
        return data;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // For incoming data
        String data = intent.getStringExtra("data");
        // Runs for every action before dispatch; when the type extra is absent, maskSecrets skips
        // the type check and scans only the data text.
        Log.v("LOOK HERE", "RAW data is " + maskSecrets(intent.getStringExtra("type"), data));

        // For decision branching
        switch (Objects.requireNonNull(intent.getAction()))
        {
            // Connection to the gateway is established
            case "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED":
                // The link is up but services are not yet discovered, so the state stays at
                // Probing until the services-discovered action below sets Connected.
                netActivity.setBluetoothConnectionState("Probing");
                break;

            // GATT services are discovered
            case "com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                netActivity.setBluetoothConnectionState("Connected");
                break;

            // Connection to the gateway loses
            case "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED":
                netActivity.setBluetoothConnectionState("Disconnected");
                break;

            // Data is received from gateway via BLE notifications
            case "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE":
                // Each data broadcast carries one key/value pair: the type extra is the key and
                // the data extra is its value.
                String type = intent.getStringExtra("type");
                Log.v("LOOK HERE", "ACTION_DATA_AVAILABLE type is " + type);
                Log.v("LOOK HERE", "ACTION_DATA_AVAILABLE data is " + maskSecrets(type, data));

                // Add to config list only if necessary
                if (netActivity.getExportConfigurationStatus() && (Arrays.asList(netActivity.getExportConfigVars()).contains(type)))
                {
                    // While the export status is true, every type listed in getExportConfigVars is
                    // appended as a key=value line (type apn with data x gives apn=x); this
                    // happens before the switch below and independently of it.
                    netActivity.appendToConfig(type + "=" + data);
                }

                // Perform necessary actions
                if (type != null)
                {
                    // The null check above is required, since switching on a null String throws
                    // NullPointerException.
                    switch (type)
                    {
                        // Command echoed by the gateway
                        case "command":
                            // An echoed command that trims to exactly egg opens the additional
                            // features; every echoed command is then logged.
                            if (data.trim().equals("egg"))
                            {
                                netActivity.displayAdditionalFeatures();
                            }
                            // A null type makes maskSecrets judge the command text alone.
                            Log.v("LOOK HERE", "Detected Command is " + maskSecrets(null, data.trim()));
                            break;

                        // Message from the MCU intended to be displayed locally (pass to MCU debug message processor)
                        case "message":
                            // Text for this type comes from the separate message extra, not from
                            // data, and is shown as LOCAL rather than the REMOTE source used for
                            // debug broadcasts.
                            String message = intent.getStringExtra("message");
                            String secret = containsSecret(message);
                            // When a keyword is found, the text is cut after it and the rest is
                            // replaced by asterisks, using the same index arithmetic as
                            // maskSecrets.
                            if (secret != null)
                            {
                                // Sensitive information in process (don't display after the secret key)
                                netActivity.processText(message.substring(0, message.toLowerCase().indexOf(secret.toLowerCase()) + secret.length()) + " ******", TextSource.LOCAL);
                            }
                            else
                            {
                                netActivity.processText(message, TextSource.LOCAL);
                            }
                            break;

                        // Configuration changes in progress
                        case "status":
                            // The gateway's status value is stored unparsed;
                            // BatchTaskCompleteRunnable later sets it to "0" to mark the gateway
                            // ready for the next instruction.
                            netActivity.setGatewayStatus(data);
                            break;

                        // Gateway type/Hardware capabilities
                        case "mode":
                            try
                            {
                                // Byte.parseByte accepts only decimal values from -128 to 127;
                                // anything else, such as 300 or an empty string, throws
                                // NumberFormatException and is reported as an error.
                                netActivity.setGatewayHardwareCapabilities(Byte.parseByte(data));
                            }
                            catch (NumberFormatException e)
                            {
                                netActivity.processText("Failed to process the hardware mode received from the connected gateway.", TextSource.ERROR);
                            }
                            break;

                        // Bluetooth signal strength
                        case "rssi":
                            try
                            {
                                // The data extra is ignored, and the value is read from the rssi
                                // entry of the BTService device map. A missing entry, a missing
                                // map or a non-numeric value is caught by the broad catch, and the
                                // update is skipped without a message.
                                netActivity.setBluetoothRssi(Integer.parseInt(Objects.requireNonNull(BTService.getDevice().get("rssi"))));
                            } catch (Exception e)
                            {
                                // ignore
                            }
                            break;

                        // Bluetooth scanner state
                        case "bt":
                            // Only on, in any letter case, means enabled; off or any other text
                            // means disabled. The same rule applies to the other on/off states
                            // below.
                            netActivity.setBluetoothScannerState(data.equalsIgnoreCase("on"));
                            break;

                        // Instrument reader state
                        case "muxs":
                            netActivity.setInstrumentReaderState(data.equalsIgnoreCase("on"));
                            break;

                        // Vibrating wire scanner state
                        case "vibe":
                            netActivity.setVibratingWireScannerState(data.equalsIgnoreCase("on"));
                            break;

                        // Monitor device health
                        case "health_enable":
                            // Unlike the on/off states, this flag is enabled only by the exact
                            // text 1.
                            netActivity.setHealthUploadState(data.equals("1"));
                            break;

                        // Battery saver state
                        case "battery":
                            netActivity.setPowerSaverState(data.equalsIgnoreCase("on"));
                            break;

                        // Debugger state
                        case "debug":
                            netActivity.setDebuggerState(data.equalsIgnoreCase("on"));
                            break;

                        // Time zone
                        case "utc":
                            netActivity.setTimeZone(data);
                            break;

                        // Cloud connectivity
                        case "upload":
                            netActivity.setCloudUploadState(data.equalsIgnoreCase("on"));
                            break;

                        // Slot 1 of the vibrating wire port(s)
                        case "vw_port1_range":
                            // Successful retrieval - values are separated by comma
                            String[] arr = data.split(",");
                            // For data "100, 3000" the split gives two parts, which are trimmed to
                            // 100 and 3000 and passed with the type so the activity knows which
                            // port they belong to. "100," yields one part, since split drops
                            // trailing empty strings, and takes the count-error branch.
                            if (arr.length == 2)
                            {
                                try
                                {
                                    netActivity.setVibratingWirePortFrequencyRange(type, Integer.parseInt(arr[0].trim()), Integer.parseInt(arr[1].trim()));
                                }
                                catch (NumberFormatException e)
                                {
                                    netActivity.processText("Failed to convert numeric values of the vibrating wire port's frequency range received from the connected gateway.", TextSource.ERROR);
                                }
                            }
                            else
                            {
                                netActivity.processText("Number of the vibrating wire port's frequency range parameters received from the connected gateway is not what is expected.", TextSource.ERROR);
                            }
                            break;

                        // Slot 2 of the vibrating wire port(s)
                        case "vw_port2_range":
                            // Successful retrieval - values are separated by comma
                            String[] splitResult = data.split(",");
                            // Same parsing as port 1; the four port cases differ only in the array
                            // name, so a change to one must be copied to all of them.
                            if (splitResult.length == 2)
                            {
                                try
                                {
                                    netActivity.setVibratingWirePortFrequencyRange(type, Integer.parseInt(splitResult[0].trim()), Integer.parseInt(splitResult[1].trim()));
                                }
                                catch (NumberFormatException e)
                                {
                                    netActivity.processText("Failed to convert numeric values of the vibrating wire port's frequency range received from the connected gateway.", TextSource.ERROR);
                                }
                            }
                            else
                            {
                                netActivity.processText("Number of the vibrating wire port's frequency range parameters received from the connected gateway is not what is expected.", TextSource.ERROR);
                            }
                            break;

                        // Slot 3 of the vibrating wire port(s)
                        case "vw_port3_range":
                            // Successful retrieval - values are separated by comma
                            String[] segments = data.split(",");
                            if (segments.length == 2)
                            {
                                try
                                {
                                    netActivity.setVibratingWirePortFrequencyRange(type, Integer.parseInt(segments[0].trim()), Integer.parseInt(segments[1].trim()));
                                }
                                catch (NumberFormatException e)
                                {
                                    netActivity.processText("Failed to convert numeric values of the vibrating wire port's frequency range received from the connected gateway.", TextSource.ERROR);
                                }
                            }
                            else
                            {
                                netActivity.processText("Number of the vibrating wire port's frequency range parameters received from the connected gateway is not what is expected.", TextSource.ERROR);
                            }
                            break;

                        // Slot 4 of the vibrating wire port(s)
                        case "vw_port4_range":
                            // Successful retrieval - values are separated by comma
                            String[] values = data.split(",");
                            if (values.length == 2)
                            {
                                try
                                {
                                    netActivity.setVibratingWirePortFrequencyRange(type, Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
                                }
                                catch (NumberFormatException e)
                                {
                                    netActivity.processText("Failed to convert numeric values of the vibrating wire port's frequency range received from the connected gateway.", TextSource.ERROR);
                                }
                            }
                            else
                            {
                                netActivity.processText("Number of the vibrating wire port's frequency range parameters received from the connected gateway is not what is expected.", TextSource.ERROR);
                            }
                            break;

                        // Wi-Fi MAC address
                        case "wifi_mac":
                            netActivity.setWifiMacAddress(data);
                            break;

                        // Wi-Fi network state
                        case "wifi":
                            netActivity.setWifiState(data.equalsIgnoreCase("on"));
                            break;

                        // Wi-Fi network ssid
                        case "ssid":
                            // The gateway's ssid key is stored under xb_ssid, and wf_key below
                            // under xb_pk, so the activity's keys differ from the reported types.
                            netActivity.setWifiConfig("xb_ssid", data);
                            break;

                        // Wi-Fi network password
                        case "wf_key":
                            // wf_key is also a secret keyword, so maskSecrets hides this value
                            // completely in the log lines above.
                            netActivity.setWifiConfig("xb_pk", data);
                            break;

                        // Wi-Fi mode
                        case "wf_mode":
                            netActivity.setWifiConfig(type, data);
                            break;

                        // Wi-Fi IP address
                        case "wifi_ip":
                        // Both spellings of each field are accepted and forwarded with the type as
                        // received, so setWifiConfig sees either wifi_ip or wf_ip as the key; the
                        // same holds for the gateway, DNS and mask pairs and for the Ethernet
                        // pairs below.
                        case "wf_ip":
                            netActivity.setWifiConfig(type, data);
                            break;

                        // Wi-Fi network gateway
                        case "wifi_gateway":
                        case "wf_gateway":
                            netActivity.setWifiConfig(type, data);
                            break;

                        // Wi-Fi DNS address
                        case "wifi_dns":
                        case "wf_dns":
                            netActivity.setWifiConfig(type, data);
                            break;

                        // Wi-Fi subnet mask
                        case "wifi_mask":
                        case "wf_mask":
                            netActivity.setWifiConfig(type, data);
                            break;

                        // Updates regarding a Wi-Fi configuration reload operation
                        case "get_wf":
                            // Only 1 reports the reload as successful; any other value is passed
                            // as false.
                            netActivity.notifyWifiConfigReloaded(data.equals("1"));
                            break;

                        // Updates regarding a Wi-Fi configuration changes
                        case "wf_update":
                            // The same 1-or-false rule applies to the result of applying Wi-Fi
                            // changes.
                            netActivity.showWifiConfigConfirmationDialog(data.equals("1"));
                            break;

                        // Ethernet MAC address
                        case "eth_mac":
                            netActivity.setEthernetMacAddress(data);
                            break;

                        // Ethernet state
                        case "lan":
                            netActivity.setEthernetState(data.equalsIgnoreCase("on"));
                            break;

                        // Ethernet mode
                        case "lan_mode":
                            netActivity.setEthernetConfig(type, data);
                            break;

                        // Ethernet IP address
                        case "lan_ip":
                        case "eth_ip":
                            netActivity.setEthernetConfig(type, data);
                            break;

                        // Ethernet network gateway
                        case "lan_gateway":
                        case "eth_gateway":
                            netActivity.setEthernetConfig(type, data);
                            break;

                        // Ethernet DNS address
                        case "lan_dns":
                        case "eth_dns":
                            netActivity.setEthernetConfig(type, data);
                            break;

                        // Ethernet subnet mask
                        case "lan_mask":
                        case "eth_mask":
                            netActivity.setEthernetConfig(type, data);
                            break;

                        // Updates regarding a Ethernet configuration reload operation
                        case "get_lan":
                            netActivity.notifyEthernetConfigReloaded(data.equals("1"));
                            break;

                        // Updates regarding a Ethernet configuration changes
                        case "lan_update":
                            netActivity.showEthernetConfigConfirmationDialog(data.equals("1"));
                            break;

                        // LTE RSSI
                        case "lte_rssi":
                            try
                            {
                                // A signed decimal such as -75 becomes -75; non-numeric text, or a
                                // missing value, throws NumberFormatException and is reported.
                                netActivity.setCellularRssi(Integer.parseInt(data));
                            }
                            catch (NumberFormatException e)
                            {
                                netActivity.processText("Failed to read cellular RSSI from the connected gateway.", TextSource.ERROR);
                            }
                            break;

                        // Cellular ICCID
                        case "iccid":
                            netActivity.setCellularIccid(data);
                            break;

                        // Cellular APN
                        case "apn":
                            netActivity.setCellularConfig("apn", data);
                            break;

                        // Cellular band
                        case "band":
                            netActivity.setCellularConfig("band", data);
                            break;

                        // Cloud data upload period
                        case "upload_period":
                            // The upload period reaches the activity's cloud config under the key
                            // xb_period.
                            netActivity.setCloudConfig("xb_period", data);
                            break;

                        // Coordinator ID (no action)
                        case "Device ID":
                            // Explicitly ignored; it behaves the same as falling through to
                            // default.
                            break;

                        // Gateway type
                        case "gateway_type":
                        case "mesh_device_type":
                            // Both keys share this mapping: Coordinator maps to Coordinator, 210
                            // to Cellular and 220 to Wi-Fi/LAN; any other value leaves the gateway
                            // type unchanged.
                            switch (data)
                            {
                                case "Coordinator":
                                    netActivity.setGatewayType("Coordinator");
                                    break;

                                case "210":
                                    netActivity.setGatewayType("Cellular");
                                    break;

                                case "220":
                                    netActivity.setGatewayType("Wi-Fi/LAN");
                                    break;
                            }
                            break;

                        // Instrument reading interval
                        case "reading_interval":
                            // Splits on single spaces and keeps the first token only when there
                            // are at least two: "15 x" sets 15, while a lone "15" sets nothing.
                            // The LOGGER_DETAILS branch below passes its interval unsplit.
                            String[] datesplit = data.split(" ");
                            String interv = null;
                            if (datesplit.length >= 2)
                            {
                                interv = datesplit[0];
                                netActivity.setInstrumentReadingInterval(interv);
                            }
                            break;

                        // Cloud configuration
                        case "port":
                        // Both port keys are stored as gdp_port.
                        case "gdp_port":
                            netActivity.setCloudConfig("gdp_port", data);
                            break;

                        case "res":
                            // Removes at most one slash at the start and one at the end:
                            // "/api/v1/" becomes "api/v1", and "//x" becomes "/x" because ^
                            // matches only at index 0.
                            data = data.replaceAll("^/|/$", "");
                            netActivity.setCloudConfig("gdp_res", data);
                            break;

                        // The domain name and the IP address are both stored under the same
                        // gdp_domain key.
                        case "gateway_gdp_domain":
                        case "gateway_gdp_ip":
                            netActivity.setCloudConfig("gdp_domain", data);
                            break;

                        // For receiving responses to "time sync" requests
                        case "sync_mode":
                            netActivity.processSyncModeMessage(data);
                            break;

                        // For receiving responses to "xb_test" requests
                        case "xb_test":
                            // Only 1 counts as a passed network test.
                            netActivity.showNetworkTestResultDialog(data.equals("1"));
                            break;

                        // Unknown types are ignored here, though they may already have been
                        // appended to the exported config above.
                        default:
                            // Do nothing
                    }
                }

                break;

            // MCU debug messages
            case "com.dorriren.bluetooth.le.DEBUG_MESSAGE":
                // Debug text arrives as a CharSequence extra under message and is converted to a
                // String before matching; it is shown with the REMOTE source.
                String message = intent.getCharSequenceExtra("message").toString();
                // Masked with the same cut-after-keyword rule as the message type above.
                String secret = containsSecret(message);
                if (secret != null)
                {
                    // Sensitive information in process (don't display after the secret key)
                    netActivity.processText(message.substring(0, message.toLowerCase().indexOf(secret.toLowerCase()) + secret.length()) + " ******", TextSource.REMOTE);
                }
                else
                {
                    netActivity.processText(message, TextSource.REMOTE);
                }

                // Firmware version
                if (message.toLowerCase().contains("released on"))
                {
                    // Any debug line containing released on, in any case, is also treated as the
                    // firmware version line and passed in full to displayFirmwareVersion.
                    netActivity.displayFirmwareVersion(message);
                }
                break;

            // Instrument details
            case "com.dorriren.bluetooth.le.LOGGER_DETAILS":
                // The details come from the BTService device map rather than from the intent
                // extras; a null map takes the error branch below.
                HashMap<String, String> deviceDetails = BTService.getDevice();
                if (deviceDetails != null)
                {
                    // The ID is passed as stored, including null when loggerID is missing.
                    netActivity.setGatewayID(deviceDetails.get("loggerID"));
                    try
                    {
                        // A missing voltage makes parseFloat throw NullPointerException, which
                        // this catch also handles.
                        netActivity.setVoltage(Float.parseFloat(deviceDetails.get("voltage")));
                    }
                    catch (NumberFormatException | NullPointerException e)
                    {
                        netActivity.processText("Failed to get a voltage reading from the connected gateway.", TextSource.ERROR);
                    }
                    // The interval is passed as stored in the map, without the first-token split
                    // used for reading_interval broadcasts.
                    netActivity.setInstrumentReadingInterval(deviceDetails.get("interval"));
                }
                else
                {
                    netActivity.processText("Failed to retrieve some details from the connected gateway (e.g. ID, voltage, reading interval, etc).", TextSource.ERROR);
                }
                break;

            case "com.dorriren.bluetooth.le.LOGGER_TIME":
                // The gateway's time text is passed straight from the data extra for the activity
                // to check.
                netActivity.checkGatewayDateTime(data);    // Time from MCU
                break;
        }
    }
}
