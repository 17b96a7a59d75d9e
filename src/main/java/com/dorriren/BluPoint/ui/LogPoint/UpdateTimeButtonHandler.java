/*
 * Forwards an update time button click to the activity as the deferred "time" command, with the
 * flag set to true, and writes a verbose log line marking the click.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.util.Log;
import android.view.View;

public class UpdateTimeButtonHandler implements View.OnClickListener {
    private final LogActivity logActivity;

    /* Constructors */
    UpdateTimeButtonHandler(LogActivity _logActivity) {
        /* Constructor for the update time button click event handler */
        logActivity = _logActivity;
    }

    @Override
    public void onClick(View updateTimeButton) {
        logActivity.sendDeferredCommand("time", true);
        Log.v("LOOK HERE", "Clicked update time");
    }
}
