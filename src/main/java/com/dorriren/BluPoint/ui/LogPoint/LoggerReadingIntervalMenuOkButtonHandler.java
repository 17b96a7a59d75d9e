/*
 * Applies the read interval picked in the dialog by showing the chosen label on the menu and
 * sending a setp command built from the matching code. The label and the code are both looked up
 * at the dialog's checked position.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.dorriren.BluPoint.R;

class LoggerReadingIntervalMenuOkButtonHandler implements DialogInterface.OnClickListener {

    private final LogActivity logActivity;
    private final LinearLayout readingIntervalMenu;
    private final String[] readingIntervalUserOptions;
    private final String[] readingIntervalCodes;

    LoggerReadingIntervalMenuOkButtonHandler(LogActivity logActivity, LinearLayout readingIntervalMenu) {
        this.logActivity = logActivity;
        this.readingIntervalMenu = readingIntervalMenu;
        this.readingIntervalUserOptions = logActivity.getResources().getStringArray(R.array.read_interval);
        // Codes are read in the same order as the labels so that one index serves both arrays.
        this.readingIntervalCodes = logActivity.getResources().getStringArray(R.array.read_interval_value);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // Both arrays must have the same order and length; with nothing selected the position is
        // -1 and nothing is done.
        int chosenOptionIndex = alertDialog.getListView().getCheckedItemPosition();
        if (chosenOptionIndex < 0) {
            return;
        }
        // Passes the label, not the code, for display in the menu.
        logActivity.getCustomViewsUtilities().setPopupMenuChoice(readingIntervalMenu, chosenOptionIndex, readingIntervalUserOptions[chosenOptionIndex]);
        // The code is appended with no space after setp; unlike the other command senders here,
        // this one passes true.
        logActivity.sendDeferredCommand("setp" + readingIntervalCodes[chosenOptionIndex], true);
    }
}
