package com.dorriren.BluPoint.ui.LogPoint;

import android.view.View;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

/**
 * Handles user clicks on the BT Scan button.
 */
public class BTScanButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link BTScanButtonHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link BTScanButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link BTScanButtonHandler} is
     *                                       being used in.
     */
    BTScanButtonHandler(LogActivity logActivity) {
        // The handler keeps the activity so each click can reach its list, status view and command
        // queue.
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the BT Scan button.
     *
     * @param v The BT Scan button the user clicked on.
     */
    @Override
    public void onClick(View v) {
        // Clears the list before scanning:
        logActivity.clearList();
        ((TextView) logActivity.findViewById(R.id.dataStatus))
                .setText(R.string.text_connected_data_unavailable);
        // The list and status text are reset before the scan command goes out, so results from an
        // earlier scan never mix with the new ones.
        logActivity.sendDeferredCommand("ucom scan", false);
    }
}
