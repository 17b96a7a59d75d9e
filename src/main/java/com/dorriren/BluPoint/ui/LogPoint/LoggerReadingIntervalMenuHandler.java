/*
 * Opens a single-choice dialog of the read-interval labels when the interval menu is clicked, with
 * the label currently shown in the interval text view preselected. Confirming hands the clicked
 * menu view to LoggerReadingIntervalMenuOkButtonHandler, which applies the choice; cancelling
 * closes the dialog with no effect.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.Arrays;

class LoggerReadingIntervalMenuHandler implements View.OnClickListener {

    private final LogActivity logActivity;
    private final String[] readIntervalArray;

    LoggerReadingIntervalMenuHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
        // Its order must match read_interval_value, which the OK handler indexes by the same
        // position.
        this.readIntervalArray = logActivity.getResources().getStringArray(R.array.read_interval);
    }

    @Override
    public void onClick(View readingIntervalMenu) {
        final TextView textView = logActivity.findViewById(R.id.read_interval_value);
        final String currentTextViewText = (String) textView.getText();
        // indexOf returns -1 when the shown text is not one of the labels, which opens the dialog
        // with nothing checked.
        final Integer indexOfTextViewText = Arrays.asList(readIntervalArray).indexOf(currentTextViewText);

        // The clicked view is cast to LinearLayout, so this listener belongs only on a
        // LinearLayout menu.
        new AlertDialog.Builder(logActivity)
                .setTitle("Read Interval")
                .setSingleChoiceItems(readIntervalArray, (indexOfTextViewText != null) ? indexOfTextViewText : -1, null)
                .setPositiveButton("OK", new LoggerReadingIntervalMenuOkButtonHandler(logActivity, (LinearLayout) readingIntervalMenu))
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
