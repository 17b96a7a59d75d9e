package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

/**
 * Handles user clicks on the OK button after selecting a date format.
 */
class LoggerDateFormatMenuOkButtonHandler implements DialogInterface.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link LoggerDateFormatMenuOkButtonHandler} is being
     * used in.
     */
    private final LogActivity logActivity;

    /**
     * {@link LinearLayout} containing the date format menu in the user options activity
     * XML layout.
     */
    private final LinearLayout dateFormatMenu;

    /**
     * {@link String[]} array containing the user-friendly names of the date formats
     * available.
     */
    private final String[] dateFormatUserOptions;

    /**
     * {@link String[]} array containing the date format option codes available.
     */
    private final String[] dateFormatUserOptionsCodes;

    /**
     * Constructs a new instance of {@link LoggerDateFormatMenuOkButtonHandler}.
     *
     * @param logActivity    {@link LogActivity} instance the
     *                       {@link LoggerDateFormatMenuOkButtonHandler} is being used in.
     * @param dateFormatMenu {@link LinearLayout} containing the date format menu in the
     *                       user options activity XML layout.
     */
    LoggerDateFormatMenuOkButtonHandler(LogActivity logActivity, LinearLayout dateFormatMenu) {
        this.logActivity = logActivity;
        this.dateFormatMenu = dateFormatMenu;
        dateFormatUserOptions = logActivity.getResources().getStringArray(R.array.date_format);
        dateFormatUserOptionsCodes = logActivity.getResources()
                .getStringArray(R.array.date_values);
    }

    /**
     * Handles user clicks on the OK button after selecting a date format.
     *
     * @param dialogInterface {@link DialogInterface} of the clicked button.
     * @param which           ID of the clicked item.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The checked position indexes both date_format and date_values, so the two arrays must
        // stay aligned in length and order.
        int selectOption = ((AlertDialog) dialogInterface).getListView()
                .getCheckedItemPosition();
        // Nothing to save when no option is checked:
        if (selectOption < 0) {
            // Pressing OK with nothing selected changes nothing.
            return;
        }
        logActivity.getCustomViewsUtilities().setPopupMenuChoice(dateFormatMenu, selectOption,
                dateFormatUserOptionsCodes[selectOption]);
        ((TextView) logActivity.findViewById(R.id.date_format_value))
                .setText(dateFormatUserOptions[selectOption]);
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(logActivity).edit();
        // Stores the date format code, not the label shown to the user.
        editor.putString("date_format", dateFormatUserOptionsCodes[selectOption]);
        editor.apply();
    }
}
