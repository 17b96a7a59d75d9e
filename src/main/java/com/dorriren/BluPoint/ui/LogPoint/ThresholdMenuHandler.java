/*
 * Shows a dialog for editing the stored peak particle velocity threshold when the threshold menu
 * is clicked. Each click inflates a fresh popup and pre-fills its field from the activity's
 * preferences. The ENTER button goes to ThresholdInputDialogEnterButtonHandler, which gets the
 * same field, and CANCEL only dismisses. After the dialog is shown, the field gets focus and a
 * keyboard handler built around that dialog.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorriren.BluPoint.R;

class ThresholdMenuHandler implements View.OnClickListener {
    private final LayoutInflater layoutInflater;
    private final LogActivity logActivity;

    /* Constructors */
    ThresholdMenuHandler(LogActivity _logActivity) {
        /* Constructor for the peak particle velocity threshold menu event handler. */
        logActivity = _logActivity;
        // The inflater is fetched once here and reused on every click.
        layoutInflater = (LayoutInflater) logActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View thresholdMenu) {
        RelativeLayout thresholdInputPopup = (RelativeLayout) layoutInflater.inflate(R.layout.threshold_input_popup, null);
        // With no saved "ppv_threshold" the field starts at "1".
        String storedThresholdValue = logActivity.prefs.getString("ppv_threshold", "1");
        EditText thresholdInputField = (EditText) thresholdInputPopup.findViewById(R.id.threshold_input_field);
        thresholdInputField.setText(storedThresholdValue);
        AlertDialog commandInputPopup = new AlertDialog.Builder(logActivity)
                .setTitle("Enter Command")
                .setView(thresholdInputPopup)
                .setPositiveButton("ENTER", new ThresholdInputDialogEnterButtonHandler(logActivity, thresholdInputField))
                .setNegativeButton("CANCEL", null)
                .show();
        thresholdInputField.requestFocus();
        // The keyboard handler needs the AlertDialog that show() returns, so it can only be
        // attached after the dialog is shown.
        thresholdInputField.setOnEditorActionListener(new CommandInputDialogKeyboardHandler(commandInputPopup));
    }
}
