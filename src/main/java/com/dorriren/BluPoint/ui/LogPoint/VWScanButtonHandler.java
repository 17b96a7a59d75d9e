/*
 * Starts a VW scan when clicked: it clears the activity's list, shows the connected-but-no-data
 * status text, and then queues the deferred "ucom vw" command.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.view.View;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

public class VWScanButtonHandler implements View.OnClickListener {
    private final LogActivity logActivity;

    /* Constructors */
    VWScanButtonHandler(LogActivity _logActivity) {
        /* Constructor for the VW scan button click event handler */
        logActivity = _logActivity;
    }

    @Override
    public void onClick(View vwScanButton) {
        // The old list and status are reset before the command is queued, so nothing from before
        // the scan is left on screen when it goes out.
        logActivity.clearList();
        TextView connectionText = (TextView) logActivity.findViewById(R.id.dataStatus);
        connectionText.setText(R.string.text_connected_data_unavailable);
        logActivity.sendDeferredCommand("ucom vw", true);
    }
}
