package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

/**
 * Event handler class for VP config "Reload Config" buttons
 */
class CloudReloadConfigButtonHandler extends Thread implements View.OnClickListener {

    // Netpoint ui
    private final NetActivity netActivity;

    // UI event Handler
    private final Handler uiHandler;

    // Progress dialog
    private ProgressDialog progressDialog;

    // Array of commands to send to tellobite
    private final String[] commands;

    /**
     * Constructor
     *
     * @param netActivity Netpoint ui
     */
    CloudReloadConfigButtonHandler(NetActivity netActivity) {

        // Initialize local objects required by handler class
        this.netActivity = netActivity;
        // Must be constructed on the UI thread so progress posts from run() update the dialog
        // there.
        this.uiHandler = new Handler();

        // Initialize commands array
        this.commands = new String[]{
                "ucom gdp_domain"
                , "ucom gdp_ip"
                , "ucom gdp_port"
                , "ucom gdp_res"
                , "ucom xb_period"
        };
    }

    /**
     * Handle "onClick" events for the VP config "Reload Config" buttons
     *
     * @param cloudReloadConfigButton   Object representing the "Reload Config" button which raised the event
     */
    @Override
    public void onClick(View cloudReloadConfigButton) {

        // Launch VP config progress popup and retrieve VP config settings from tellobite
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Retrieving VantagePoint configuration");
        // One progress step per command, matching the single post made after each send in run().
        this.progressDialog = new ProgressDialog(this.netActivity, this.commands.length, "Retrieving VantagePoint configuration");
        // Each instance runs once; the replacement listener below handles later clicks.
        this.start();

        // Re-apply click listener to prevent Thread.run() from initiating multiple instances
        cloudReloadConfigButton.setOnClickListener(new CloudReloadConfigButtonHandler(this.netActivity));
    }

    /**
     * Event handler for VP config "Reload Config" buttons
     */
    @Override
    public void run() {

        // Loop through commands array and send each command to tellobite to retrieve VP configs
        for (String command : this.commands) {

            // Send config command
            try {
                // Each command only requests a value; replies arrive asynchronously through
                // BTService and may come after this loop ends.
                BTService.startActionSendCommand(this.netActivity, command);
                // Spaces out requests by one second so replies are not interleaved; for example,
                // five commands take about five seconds.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }

            // Update "Retrieving" message on progress dialog popup
            this.uiHandler.post(this.progressDialog);
        }

        // Set configPageChanged for VP config page to "false" since we just reloaded its configs
        this.netActivity.markConfigPageChanged("VP", false);

        // Notify the UI that the batch task is complete
        this.uiHandler.post(new BatchTaskCompleteRunnable(netActivity));
    }
}
