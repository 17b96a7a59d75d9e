package com.dorriren.BluPoint.ui.NetPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;

/**
 * Opens the file explorer, where connection logs are browsed.
 */
class ConnectionLogsButtonHandler implements View.OnClickListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    /**
     * Constructor
     *
     * @param netActivity Netpoint activity object
     */
    ConnectionLogsButtonHandler(NetActivity netActivity) {
        // The activity is also the Context for the Intent.
        this.netActivity = netActivity;
    }

    /**
     * Handle "onclick" events for the "Connections Log" button
     *
     * @param connectionLogsButton Object representing the "Connections Log" button which raised the event
     */
    @Override
    public void onClick(View connectionLogsButton) {

        // Launch file explorer activity
        this.netActivity.startActivity(new Intent(this.netActivity, FileExplorerActivity.class));
    }
}
