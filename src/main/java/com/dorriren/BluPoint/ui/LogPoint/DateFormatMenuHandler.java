package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.Arrays;
import java.util.List;

/**
 * Handles user clicks on the DATE FORMAT menu.
 */
class DateFormatMenuHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link DateFormatMenuHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link String[]} array containing the user-friendly date format options.
     */
    private final String[] dateFormatOptions;

    /**
     * Constructs a new instance of {@link DateFormatMenuHandler}.
     *
     * @param activity {@link LogActivity} instance the {@link DateFormatMenuHandler} is
     *                                    being used in.
     */
    DateFormatMenuHandler(LogActivity activity) {
        logActivity = activity;
        // Labels are read once at construction; the click handler reads the same array again to
        // look up the current index.
        dateFormatOptions = logActivity.getResources().getStringArray(R.array.date_format);
    }

    /**
     * Handles user clicks on the DATE FORMAT menu.
     *
     * @param dateFormatMenu The DATE FORMAT menu the user clicked on.
     */
    @Override
    public void onClick(View dateFormatMenu) {
        // Retrieves the currently selected date format:
        String currentDateFormat = (String) ((TextView) logActivity.
                findViewById(R.id.date_format_value)).getText();

        // indexOf returns -1 when the displayed text matches no label, and autoboxing never yields
        // null, so the null check below always passes the index through and -1 shows no item
        // preselected.
        final List<String> dateValues = Arrays.
                asList(logActivity.getResources().getStringArray(R.array.date_format));
        // Retrieves the index of the current date format:
        final Integer currentVersionIndex = dateValues.indexOf(currentDateFormat);

        // Prompts the user to choose a date format (alert dialog):
        new AlertDialog.Builder(logActivity)
                // Sets the dialog title:
                .setTitle("Date Format")
                // Fills the dialog with the date format options for the user to select from:
                .setSingleChoiceItems(dateFormatOptions, currentVersionIndex != null ?
                        currentVersionIndex : -1, null)
                // Saves the options choice:
                .setPositiveButton("OK",
                        new LoggerDateFormatMenuOkButtonHandler(logActivity,
                                (LinearLayout) dateFormatMenu))
                // Cancels the saving of options:
                .setNegativeButton("CANCEL", null)
                // Displays the dialog here and registers it to the DialogInterface inside:
                .show();
    }
}
