package com.dorriren.BluPoint.ui.LogPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;

/**
 * Handles user clicks on the CONNECTION LOGS button.
 */
class ConnectionLogsButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link ConnectionLogsButtonHandler} is being used
     * in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link ConnectionLogsButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link ConnectionLogsButtonHandler}
     *                                       is being used in.
     */
    ConnectionLogsButtonHandler(LogActivity logActivity) {
        // The activity serves as the Context for the intent that opens the file explorer.
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the CONNECTION LOGS button.
     *
     * @param connectionLogsButton The CONNECTION LOGS button the user clicked on.
     */
    @Override
    public void onClick(View connectionLogsButton) {
        // Opens the file explorer activity so, the user can select a connection log to
        // preview/open/send:
        logActivity.startActivity(new Intent(logActivity,
                FileExplorerActivity.class));
    }
}
