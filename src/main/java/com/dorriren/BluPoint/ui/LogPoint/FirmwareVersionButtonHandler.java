package com.dorriren.BluPoint.ui.LogPoint;

import android.util.Log;
import android.view.View;

/**
 * Handles user clicks on the UPDATE TIME button.
 */
public class FirmwareVersionButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link FirmwareVersionButtonHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link FirmwareVersionButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the
     *                                       {@link FirmwareVersionButtonHandler} is being
     *                                       used in.
     */
    FirmwareVersionButtonHandler(LogActivity logActivity) {
        // The activity is kept to request the firmware version on click.
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the UPDATE TIME button.
     *
     * @param v The UPDATE TIME button the user clicked on.
     */
    @Override
    public void onClick(View v) {
        // Despite the log text and doc about updating the time, the click only requests the
        // firmware version.
        logActivity.getFirmwareVersion();
        Log.v("LOOK HERE", "Clicked update time");
    }
}
