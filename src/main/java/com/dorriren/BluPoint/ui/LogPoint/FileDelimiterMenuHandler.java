package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.Arrays;
import java.util.List;

/**
 * Handles user clicks on the FILE DELIMITER menu.
 */
class FileDelimiterMenuHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link FileDelimiterMenuHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link String[]} array containing the user-friendly file delimiter options.
     */
    private final String[] delimiterOptions;

    /**
     * Constructs a new instance of {@link FileDelimiterMenuHandler}.
     *
     * @param activity {@link LogActivity} instance the {@link FileDelimiterMenuHandler} is
     *                                    being used in.
     */
    FileDelimiterMenuHandler(LogActivity activity) {
        logActivity = activity;
        delimiterOptions = logActivity.getResources().getStringArray(R.array.delimiter);
    }

    /**
     * Handles user clicks on the FILE DELIMITER menu.
     *
     * @param delimiterMenu The FILE DELIMITER menu the user clicked on.
     */
    @Override
    public void onClick(View delimiterMenu) {
        // finding the currently selected delimiter:
        String currentDelimiter = (String) ((TextView) logActivity
                .findViewById(R.id.delimiter_value)).getText();

        // indexOf gives -1 when the shown text matches no option, which leaves the dialog with
        // nothing checked.
        final List<String> delimiters = Arrays.asList(delimiterOptions);
        // Retrieves the index of the current delimiter:
        final Integer currentDelimiterIndex = delimiters.indexOf(currentDelimiter);

        // Prompts the user to choose a delimiter (alert dialog):
        new AlertDialog.Builder(logActivity)
                // Sets the dialog title:
                .setTitle("Delimiter")
                // Fills the dialog with the delimiter options for the user to select from:
                .setSingleChoiceItems(delimiterOptions, currentDelimiterIndex != null ?
                        currentDelimiterIndex : -1, null)
                // Saves the options choice:
                .setPositiveButton("OK",
                        new FileDelimiterOkButtonHandler(logActivity,
                                (LinearLayout) delimiterMenu))
                // Cancels the saving of options:
                .setNegativeButton("CANCEL", null)
                // Displays the dialog here and registers it to the DialogInterface inside:
                .show();
    }
}
