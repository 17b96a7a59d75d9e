package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

// Cellular configuration modifications
class CellularApplyConfigButtonHandler extends Thread implements View.OnClickListener
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;

    /**
     * Created on the UI thread, so posts from run() reach the UI.
     */
    private final Handler uiHandler;
    private final HashMap<String, String> cellularConfig;
    private final View[] cellularConfigInputControls;

    private ProgressDialog progressDialog;

    // Constructor
    CellularApplyConfigButtonHandler(NetActivity activity, View[] views)
    {
        netActivity = activity;
        uiHandler = new Handler();
        cellularConfig = new HashMap<>();
        cellularConfigInputControls = views;
    }

    @Override
    public void onClick(View v)
    {
        String variable;
        // Each control's tag names the gateway variable to set; controls without a tag are
        // skipped.
        for (View i : cellularConfigInputControls)
        {
            // Collect values from UI controls
            variable = (String) i.getTag();
            if (variable != null)
            {
                String newValue = null;
                switch (variable)
                {
                    // Only a default branch exists, so every tagged control is read the same way.
                    default:
                        if (i instanceof EditText)
                        {
                            newValue = ((EditText) i).getText().toString();
                        }
                        else if (i instanceof Spinner)
                        {
                            // A spinner with no selection throws here.
                            newValue = ((Spinner) i).getSelectedItem().toString();
                        }
                }

                // Collect non-empty values only
                if (newValue != null)
                {
                    newValue = newValue.trim();
                    // Blank fields are left out, so the gateway keeps its value for them.
                    if (!newValue.isEmpty())
                    {
                        cellularConfig.put(variable, newValue);
                    }
                }
            }
        }

        // Disable relevant UI controls while the update is in progress
        netActivity.disableAllUiControls();
        // The status stays non-null until the confirmation dialog handles completion.
        netActivity.setGatewayStatus("Configuring Cellular");

        // Display a progress bar to the user
        progressDialog = new ProgressDialog(netActivity, cellularConfig.size(), "Configuring Cellular");

        // Make the changes on a separate thread
        start();

        // Attach a fresh handler, since this thread can only be started once
        v.setOnClickListener(new CellularApplyConfigButtonHandler(netActivity, cellularConfigInputControls));
    }

    @Override
    public void run()
    {
        // HashMap order is unspecified, so commands may go out in any order.
        for (Map.Entry<String, String> config : cellularConfig.entrySet())
        {
            // Send command to gateway
            try
            {
                // Sent as "ucom <variable> <value>", for example "ucom apn internet".
                BTService.startActionSendCommand(netActivity, "ucom " + config.getKey() + " " + config.getValue());
                // The one-second gap paces commands to the gateway; an interrupt only cuts one
                // wait short.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // ignore
            }

            // The same dialog runnable is posted after each command to step the progress.
            uiHandler.post(progressDialog);
        }
        cellularConfig.clear();

        // Marshal results to UI
        uiHandler.post(new CellularConfigCompleteUiRunnable(netActivity));
    }
}
