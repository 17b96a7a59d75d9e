package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

// Cellular configuration reconciliation with gateway
class CellularReloadConfigButtonHandler extends Thread implements View.OnClickListener
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;
    private final Handler uiHandler;

    /**
     * Each query makes the gateway report apn or band, which the receiver stores.
     */
    private final String[] commands;
    private ProgressDialog progressDialog;

    // Constructor
    CellularReloadConfigButtonHandler(NetActivity activity)
    {
        netActivity = activity;
        uiHandler = new Handler();
        commands = new String[]{"ucom apn", "ucom band"};
    }

    @Override
    public void onClick(View v)
    {
        // Disable relevant UI controls while the reloading operation is in progress
        netActivity.disableAllUiControls();
        netActivity.setGatewayStatus("Retrieving LTE configuration");

        // Display a progress bar to the user
        progressDialog = new ProgressDialog(netActivity, commands.length, "Retrieving LTE configuration");

        // Load the configuration on a separate thread
        start();

        // Attach a fresh handler, since this thread can only be started once
        v.setOnClickListener(new CellularReloadConfigButtonHandler(netActivity));
    }

    @Override
    public void run()
    {
        for (String command : commands)
        {
            try
            {
                BTService.startActionSendCommand(netActivity, command);
                // The one-second pause gives the gateway time to answer before the next query.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
            uiHandler.post(progressDialog);
        }

        // Reset config page modification tracker
        netActivity.markConfigPageChanged("LTE", false);

        // Marshal results to UI
        uiHandler.post(new BatchTaskCompleteRunnable(netActivity));
    }
}
