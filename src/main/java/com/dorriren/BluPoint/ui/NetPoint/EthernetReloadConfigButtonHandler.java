package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

/**
 * Event handler class for LAN config "Reload Config" button
 */
class EthernetReloadConfigButtonHandler extends Thread implements View.OnClickListener {

    // Netpoint activity object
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
     * @param netActivity Netpoint activity object
     */
    EthernetReloadConfigButtonHandler(NetActivity netActivity) {

        // Initialize local objects required by handler class
        this.netActivity = netActivity;
        // Must be constructed on the UI thread; run() posts progress through it.
        this.uiHandler = new Handler();

        // Initialize commands array
        this.commands = new String[] {
                "ucom lan_mode"
                , "ucom get_lan"
        };
    }

    /**
     * Handle "onClick" events for LAN config "Reload Config" button
     *
     * @param ethernetReloadConfigButton    Object representing the "Reload Config" button which raised the event
     */
    @Override
    public void onClick (View ethernetReloadConfigButton) {

        // Launch LAN config progress popup and retrieve LAN config settings from tellobite
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Retrieving LAN configuration");
        // Total is one more than the posts made in run(), so the bar does not reach its final step
        // from this loop alone.
        this.progressDialog = new ProgressDialog(this.netActivity, this.commands.length + 1, "Retrieving LAN configuration");
        this.progressDialog.setDialogHost(this.netActivity);
        // Each instance runs once; the replacement listener below handles later clicks.
        this.start();

        // Re-apply click listener to prevent Thread.run() from initiating multiple instances
        ethernetReloadConfigButton.setOnClickListener(new EthernetReloadConfigButtonHandler(this.netActivity));
    }

    /**
     * Event handler for LAN config "Reload Config" button
     */
    @Override
    public void run() {

        // Loop through commands array and send ucom commands to tellobite
        for (String command : this.commands) {

            // Send config command
            try {
                // Replies arrive asynchronously and may come after this loop ends.
                BTService.startActionSendCommand(this.netActivity, command);
                // One second between requests keeps replies apart.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {}

            // Update "Retrieving" message on progress dialog popup
            this.uiHandler.post(this.progressDialog);
        }
    }
}
