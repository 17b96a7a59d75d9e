package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Event handler class for the LAN config "Apply Config" button
 */
class EthernetApplyConfigButtonHandler extends Thread implements View.OnClickListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    // UI event Handler
    private final Handler uiHandler;

    // Mapping table for input control IDs to names
    private final HashMap<String, String> inputControlsDisplayNames;

    // Tags of the fields used only with static IP assignment
    private final ArrayList<String> staticIpFields;

    // Progress dialog
    private ProgressDialog progressDialog;

    // List of LAN config key value pairs to apply
    private final HashMap<String, String> ethernetConfig;

    // Array of LAN config input controls
    private final View[] ethernetConfigInputControls;

    /**
     * Constructor
     *
     * @param netActivity                Netpoint activity object
     * @param ethernetConfigInputControls Array of LAN config input controls
     */
    EthernetApplyConfigButtonHandler(NetActivity netActivity, View[] ethernetConfigInputControls) {

        // Initialize local objects required by handler class
        this.netActivity = netActivity;
        // Must be constructed on the UI thread; run() posts progress updates through it.
        this.uiHandler = new Handler();
        this.ethernetConfig = new HashMap<>();
        this.ethernetConfigInputControls = ethernetConfigInputControls;

        // Initialize table of config names
        this.inputControlsDisplayNames = new HashMap<>();
        // Display names are used only in the invalid IP alert.
        this.inputControlsDisplayNames.put("lan_mode", "IP Assignment");
        this.inputControlsDisplayNames.put("lan_ip", "IP Address");
        this.inputControlsDisplayNames.put("lan_gateway", "Network Gateway");
        this.inputControlsDisplayNames.put("lan_dns", "DNS Server");
        this.inputControlsDisplayNames.put("lan_mask", "Subnet Mask");

        // Initialize list of static IP fields
        this.staticIpFields = new ArrayList<>();
        // These fields are sent only when the mode is Static; in other modes they are skipped even
        // if filled.
        this.staticIpFields.add("lan_ip");
        this.staticIpFields.add("lan_gateway");
        this.staticIpFields.add("lan_dns");
        this.staticIpFields.add("lan_mask");
    }

    /**
     * Retrieves the gateway's IP assignment method
     *
     * @return  IP assignment mode (e.g. "Static" or "Dynamic")
     */
    private String getEthernetIpAssignmentMode() {

        // Loop through LAN config input controls looking for IP assignment mode
        for (View view : this.ethernetConfigInputControls)  {

            // Get the current control's tag
            String tag = (String) view.getTag();

            // Check if input control is IP assignment mode based on tag
            if (tag != null && tag.equals("lan_mode") && view instanceof Spinner) {
                // Returns the display text, which onClick compares with "Static" ignoring case.
                return ((Spinner) view).getSelectedItem().toString();
            }
        }

        // IP assignment mode not found
        return null;
    }

    /**
     * Handle "onClick" events for the LAN config "Apply Config" button
     *
     * @param ethernetApplyConfigButton    Object representing the "Apply Config" button which raised the event
     */
    @Override
    public void onClick (View ethernetApplyConfigButton) {

        // Discard settings collected by an earlier apply attempt that was rejected
        this.ethernetConfig.clear();

        // Get current IP assignment mode
        String ipAssignmentMode = this.getEthernetIpAssignmentMode();
        // A missing mode control counts as not static, so all static fields are skipped.
        boolean staticIp = ipAssignmentMode != null && ipAssignmentMode.equalsIgnoreCase("Static");

        // Loop through list processing input controls
        for (View view : this.ethernetConfigInputControls)  {

            // Get the current control's tag
            String tag = (String) view.getTag();
            // Stays null for controls that are neither EditText nor Spinner, which are skipped.
            String value = null;

            // If tag is not null then process the current control
            if (tag != null) {

                // Process input control based on tag
                switch (tag) {

                    // No field needs special handling; all are read by control type.
                    default:    // All input controls

                        // Get the value based on control's data type (edit text or dropdown)
                        if (view instanceof EditText) {
                            value = ((EditText) view).getText().toString();
                        } else if (view instanceof Spinner) {
                            // Sends the spinner's display text; this fails if the spinner has no
                            // selection.
                            value = ((Spinner) view).getSelectedItem().toString();
                        }
                        break;
                }

                // If a valid value was determined then add config key-value pair to collection
                if (value != null) {

                    // Blank fields are skipped, so in Static mode an empty field is neither
                    // validated nor sent.
                    value = value.trim();

                    // If value is not empty, process it (static IP fields only in static IP mode)
                    if (!value.isEmpty() && (staticIp || !this.staticIpFields.contains(tag))) {

                        // Validate values of static IP fields
                        if (staticIp && this.staticIpFields.contains(tag)) {

                            // If static IP is invalid then prompt user to correct the error
                            if (!StringUtils.isIpAddress(value)) {

                                // Alert the user of invalid or missing static IP fields
                                new AlertDialog.Builder(this.netActivity)
                                        .setTitle("Invalid IP!")
                                        .setIcon(R.drawable.alert_icon)
                                        .setMessage("Invalid IP address was entered for \"" + this.inputControlsDisplayNames.get(tag) + "\". Please fix the invalid entry and try again.")
                                        .setPositiveButton("DISMISS", null)
                                        .show();
                                // Returns before start(); settings already collected stay in the
                                // map until the next click on this instance clears them.
                                return;
                            }

                            // Add static IP address to LAN config property collection
                            this.ethernetConfig.put(tag, value);

                        } else {    // Add non IP field to LAN config property collection

                            // Includes lan_mode itself, so the mode is always sent when the
                            // spinner has a value.
                            this.ethernetConfig.put(tag, value);
                        }
                    }
                }
            }
        }

        // Launch LAN config progress popup and apply collected LAN config settings to tellobite
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Configuring LAN");
        // The extra step covers lan_update, though run() posts progress only for each setting.
        this.progressDialog = new ProgressDialog(this.netActivity, this.ethernetConfig.size() + 1, "Configuring LAN");
        // Ties the dialog to the activity.
        this.progressDialog.setDialogHost(this.netActivity);
        // Each instance runs once; the replacement listener below handles later clicks.
        this.start();

        // Re-apply click listener to prevent Thread.run() from initiating multiple instances
        ethernetApplyConfigButton.setOnClickListener(new EthernetApplyConfigButtonHandler(this.netActivity, this.ethernetConfigInputControls));
    }

    /**
     * Applies the collected LAN config settings to the Tellobite
     */
    @Override
    public void run() {

        // Loop through collection of LAN config key-value pairs and apply each one to the tellobite
        for (Map.Entry<String, String> config : this.ethernetConfig.entrySet()) {

            // Get next key-value pair
            String key = config.getKey();
            // HashMap order is unspecified, so the device must accept these settings in any order
            // before lan_update.
            String value = config.getValue();

            // Send config command
            try {
                BTService.startActionSendCommand(this.netActivity, "ucom " + key + " " + value);
                // One second between commands; for example, five settings take about five seconds
                // before lan_update.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}

            // Update "Configuring" message on progress dialog popup
            this.uiHandler.post(this.progressDialog);
        }

        // Send update command
        BTService.startActionSendCommand(this.netActivity, "ucom lan_update");

        // Clear the collection of pending LAN configs
        this.ethernetConfig.clear();
    }
}
