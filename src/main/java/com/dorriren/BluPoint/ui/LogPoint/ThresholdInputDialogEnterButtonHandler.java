/*
 * Sends the threshold typed into the dialog's input field when its enter button is pressed.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.content.DialogInterface;
import android.widget.EditText;

class ThresholdInputDialogEnterButtonHandler implements DialogInterface.OnClickListener {

    private final LogActivity logActivity;
    private final EditText thresholdInputField;

    ThresholdInputDialogEnterButtonHandler(LogActivity logActivity, EditText thresholdInputField) {
        this.logActivity = logActivity;
        this.thresholdInputField = thresholdInputField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field text is appended after a space exactly as typed, so an entry of 5 sends ucom
        // xl_thres 5.
        logActivity.sendDeferredCommand("ucom xl_thres " + thresholdInputField.getText().toString(), false);
    }
}
