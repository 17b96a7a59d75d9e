package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Event handler class for the VP config "Apply Config" button
 */
class CloudApplyConfigButtonHandler extends Thread implements View.OnClickListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    // UI event Handler
    private final Handler uiHandler;

    // Progress dialog
    private ProgressDialog progressDialog;

    // List of VP config key value pairs to apply
    private final HashMap<String, String> cloudConfig;

    // Array of VP config input controls
    private final View[] cloudConfigInputControls;

    // Array of upload interval values
    private final String[] cloudUploadIntervalValues;

    /**
     * Constructor
     *
     * @param netActivity            Netpoint activity object
     * @param cloudConfigInputControls Array of VP config input controls
     */
    CloudApplyConfigButtonHandler(NetActivity netActivity, View[] cloudConfigInputControls) {

        // Initialize local objects required by handler class
        this.netActivity = netActivity;
        // Created on the thread that builds the handler, so posts from run() land on that thread's
        // looper; the handler must be constructed on the UI thread.
        uiHandler = new Handler();
        cloudConfig = new HashMap<>();
        this.cloudConfigInputControls = cloudConfigInputControls;
        Resources resources = netActivity.getResources();
        // Indexed by the upload interval spinner's selected position, so this array must have the
        // same length and order as that spinner's entries.
        cloudUploadIntervalValues = resources.getStringArray(R.array.upload_interval_values);    // Load string array
    }

    /**
     * Handle "onClick" events for the VP config "Apply Config" button
     *
     * @param cloudApplyConfigButton    Object representing the "Apply Config" button which raised the event
     */
    @Override
    public void onClick (View cloudApplyConfigButton) {

        // Discard settings collected by an earlier apply attempt that was rejected
        this.cloudConfig.clear();

        // Process list of input controls in VP config form
        String gdpAuth = "";

        // Loop through list processing input controls
        for (View view : this.cloudConfigInputControls)  {

            // Get the current control's tag
            String tag = (String) view.getTag();
            String value = null;

            // If tag is not null then process the current control
            if (tag != null) {

                // Process input control based on tag
                switch (tag) {
                    // A blank domain leaves value empty, so neither gdp_domain nor gdp_ip is added
                    // and the domain is left unchanged.
                    case "gdp_domain":  // "Cloud Domain" dropdown

                        // Get the value of the "Cloud Domain" field
                        value = ((EditText) view).getText().toString();

                        // If nothing was entered then break out of case because nothing can be done
                        if (value.trim().isEmpty()) break;

                        // Determine if value entered is an IP address or URL and save appropriately.
                        // In the case of an IP address, the ucom gdp_domain command must be given the
                        // "None" value. A separate gdp_ip config variable must be saved.
                        if (StringUtils.isIpAddress(value)) {
                            // An IP entry is sent as gdp_ip, and gdp_domain becomes "None"; run()
                            // checks for "None" to send the static command.
                            cloudConfig.put("gdp_ip", value);
                            value = "None";
                        } else {
                            cloudConfig.put("gdp_ip", "0.0.0.0");
                        }
                        break;

                    // Sends the value from the resource array rather than the spinner's display
                    // text.
                    case "xb_period":   // VantagePoint upload interval

                        // Get the selected value from the dropdown
                        value = this.cloudUploadIntervalValues[((Spinner) view).getSelectedItemPosition()];
                        break;

                    case "gdp_res":     // "Resource Directory" text box
                        value = ((EditText) view).getText().toString();
                        // Example: "/data/in/" becomes "data/in"; only one slash is removed at
                        // each end, so "//x" becomes "/x".
                        value = value.replaceAll("^/|/$", "");  // Remove leading and trailing slash, if present
                        break;

                    case "gdp_auth_user":   // VP username
                        // Prepended so the username comes first even if the password control
                        // appears earlier in the array.
                        gdpAuth = ((EditText) view).getText().toString().trim() + gdpAuth;
                        break;

                    case "gdp_auth_pass":   // VP password
                        // Joined with one space; run() sends gdp_auth as "user pass", so a
                        // username or password containing a space splits into more than two parts.
                        gdpAuth = gdpAuth + " " + ((EditText) view).getText().toString().trim();
                        break;

                    default:    // All other input controls

                        // Get the value based on control's data type (edit text or dropdown)
                        if (view instanceof EditText) {
                            value = ((EditText) view).getText().toString();
                        } else if (view instanceof Spinner) {
                            // Sends the spinner's display text; this fails if a spinner has no
                            // selection.
                            value = ((Spinner) view).getSelectedItem().toString();
                        }
                        break;
                }

                // If a valid value was determined then add config key-value pair to collection
                if (value != null) {
                    // Empty values are never stored, so a blank field leaves that setting
                    // unchanged on the device.
                    value = value.trim();
                    if (!value.isEmpty()) cloudConfig.put(tag, value);
                }
            }
        }

        // Process and validate VP username and password
        gdpAuth = gdpAuth.trim();
        // With only one of the two fields filled, gdpAuth still contains the joining space until
        // it is trimmed; after trimming it has no space and triggers the alert below. With both
        // blank it is empty and auth is skipped.
        if (gdpAuth.split(" ").length == 2) {   // If both username and password are present then add them to config collection

            cloudConfig.put("gdp_auth", gdpAuth);

        } else if (!gdpAuth.isEmpty()) {  // If username or password missing or contains a space then prompt user to correct the fields

            // Alert the user of invalid or missing VP fields
            new AlertDialog.Builder(this.netActivity)
            .setTitle("Incomplete Credentials!")
            .setIcon(R.drawable.alert_icon)
            .setMessage("You have entered incomplete or invalid VantagePoint user credentials. Please make sure both \"Username\" and \"Password\" are entered and contain no spaces.")
            .setPositiveButton("DISMISS", null)
            .show();
            // Returns before start(), so this instance can be clicked again after the user fixes
            // the entry.
            return;
        }

        // Launch VP config progress popup and apply collected VP config settings to tellobite
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Configuring VantagePoint");
        // The extra step matches the first progress post in run(), which follows the
        // static/dynamic command.
        this.progressDialog = new ProgressDialog(this.netActivity, cloudConfig.size() + 1, "Configuring VantagePoint");    // One extra step for the host type command
        // A Thread can be started only once; a second start() on this instance would throw
        // IllegalThreadStateException.
        this.start();

        // Re-apply click listener to prevent Thread.run() from initiating multiple instances
        cloudApplyConfigButton.setOnClickListener(new CloudApplyConfigButtonHandler(this.netActivity, this.cloudConfigInputControls));
    }

    /**
     * Event handler for VP config "Apply Config" button
     */
    @Override
    public void run() {

        // If a cloud domain was entered, tell the gateway whether it is a static IP ("None" domain) or a dynamic domain
        if (cloudConfig.containsKey("gdp_domain")) {
            // Relies on onClick storing "None" only for IP entries; a domain literally named
            // "None" would be treated as static.
            if (cloudConfig.get("gdp_domain").equalsIgnoreCase("None")) {
                // This is a static IP address, NOT a domain
                BTService.startActionSendCommand(this.netActivity, "ucom gdp_static");
            } else {
                // This is a dynamic domain
                BTService.startActionSendCommand(this.netActivity, "ucom gdp_dynamic");
            }
        }

        try {
            // Gives the gateway time to process the previous command before the next is sent;
            // commands are only queued, not acknowledged.
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {}

        // Update "Configuring" message on progress dialog popup
        this.uiHandler.post(this.progressDialog);

        // HashMap order is unspecified, so the device must accept these settings in any order.
        for (Map.Entry<String, String> config : this.cloudConfig.entrySet()) {

            // Get next key-value pair
            String key = config.getKey();
            String value = config.getValue();

            // Send config command
            try {
                BTService.startActionSendCommand(this.netActivity, "ucom " + key + " " + value);
                // One second per setting; for example, five settings plus the first step take
                // about six seconds.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}

            // Update "Configuring" message on progress dialog popup
            this.uiHandler.post(this.progressDialog);
        }

        // Clear the collection of pending VP configs
        this.cloudConfig.clear();

        // Display config complete confirmation dialog
        this.uiHandler.post(new CloudConfigCompleteUiRunnable(netActivity));
    }
}
