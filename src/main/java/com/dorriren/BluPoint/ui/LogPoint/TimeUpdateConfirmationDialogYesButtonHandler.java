package com.dorriren.BluPoint.ui.LogPoint;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Handles the Yes button of the time update confirmation dialog.
 */
class TimeUpdateConfirmationDialogYesButtonHandler implements DialogInterface.OnClickListener {
    private final LogActivity logActivity;

    /* Constructors */
    TimeUpdateConfirmationDialogYesButtonHandler(LogActivity _logActivity) {
        /* Constructor for the time update confirmation dialog's Yes button click event handler. This event handler asks the Bluetooth service...
         * ...to set the time on the remote device. */
        logActivity = _logActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The time is set by the Bluetooth service, not on this thread; the dialog's button index
        // is ignored.
        BTService.startActionSetTime(logActivity);
    }
}
