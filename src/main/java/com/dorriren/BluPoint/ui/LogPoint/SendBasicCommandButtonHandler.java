/*
 * Sends one fixed command, given at construction, each time the view it is attached to is clicked.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.view.View;

public class SendBasicCommandButtonHandler implements View.OnClickListener {

    private final LogActivity logActivity;
    private final String command;

    SendBasicCommandButtonHandler(LogActivity logActivity, String command) {
        this.logActivity = logActivity;
        this.command = command;
    }

    @Override
    public void onClick(View v) {
        // Sent with false, like the range and threshold commands.
        logActivity.sendDeferredCommand(command, false);
    }
}
