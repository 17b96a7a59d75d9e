package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

/**
 * Handles user clicks on the OK button after selecting a file delimiter format.
 */
class FileDelimiterOkButtonHandler implements DialogInterface.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link FileDelimiterOkButtonHandler} is being used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link LinearLayout} containing the file delimiter menu in the user options activity
     * XML layout.
     */
    private final LinearLayout delimiterMenu;

    /**
     * {@link String[]} array containing the user-friendly names of the file delimiters
     * available.
     */
    private final String[] delimiterUserOptions;

    /**
     * {@link String[]} array containing the file delimiter option codes available.
     */
    private final String[] delimiterUserOptionsCodes;

    /**
     * Constructs a new instance of {@link FileDelimiterOkButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link FileDelimiterOkButtonHandler}
     *                                       is being used in.
     * @param delimiterMenu {@link LinearLayout} containing the file delimiter menu in the
     *                                          user options activity XML layout.
     */
    FileDelimiterOkButtonHandler(LogActivity logActivity, LinearLayout delimiterMenu) {
        this.logActivity = logActivity;
        this.delimiterMenu = delimiterMenu;
        delimiterUserOptions = logActivity.getResources().getStringArray(R.array.delimiter);
        delimiterUserOptionsCodes = logActivity.getResources()
                .getStringArray(R.array.delimiter_value);
    }

    /**
     * Handles user clicks on the OK button after selecting a file delimiter format.
     *
     * @param dialogInterface {@link DialogInterface} of the clicked button.
     * @param which           ID of the clicked item.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The checked position indexes both the label and code arrays, so the two resource arrays
        // have to be the same length and in the same order.
        int selectOption = ((AlertDialog) dialogInterface).getListView()
                .getCheckedItemPosition();
        // Nothing to save when no option is checked:
        if (selectOption < 0) {
            // Pressing OK with nothing selected changes nothing.
            return;
        }
        logActivity.getCustomViewsUtilities().setPopupMenuChoice(delimiterMenu, selectOption,
                delimiterUserOptionsCodes[selectOption]);
        ((TextView) logActivity.findViewById(R.id.delimiter_value))
                .setText(delimiterUserOptions[selectOption]);
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(logActivity).edit();
        // The stored value is the option code, not the label shown to the user.
        editor.putString("delimiter_format", delimiterUserOptionsCodes[selectOption]);
        // apply() writes to disk asynchronously; the in-memory value updates right away.
        editor.apply();
    }
}
