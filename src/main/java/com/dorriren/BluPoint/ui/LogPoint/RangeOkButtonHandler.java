/*
 * Applies the range chosen in the dialog in three steps. It updates the menu and the range text
 * view, sends a ucom xl_range command with the matching code, and stores that code in the default
 * shared preferences under ppv_range. Labels and codes come from two resource arrays read in the
 * same order and indexed by the checked position.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

class RangeOkButtonHandler implements DialogInterface.OnClickListener {

    private final LogActivity logActivity;
    private final LinearLayout rangeMenu;
    private final String[] rangeUserOptions;
    private final String[] rangeUserOptionsCodes;

    RangeOkButtonHandler(LogActivity logActivity, LinearLayout rangeMenu) {
        this.logActivity = logActivity;
        this.rangeMenu = rangeMenu;
        rangeUserOptions = logActivity.getResources().getStringArray(R.array.ppv_range);
        rangeUserOptionsCodes = logActivity.getResources().getStringArray(R.array.ppv_range_value);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        // -1 when nothing is checked, in which case there is nothing to apply.
        int selectedItem = alertDialog.getListView().getCheckedItemPosition();
        if (selectedItem < 0) {
            return;
        }
        // Unlike the interval handler, the menu receives the code here, and the text view is set
        // to the label on the next line.
        logActivity.getCustomViewsUtilities().setPopupMenuChoice(rangeMenu, selectedItem, rangeUserOptionsCodes[selectedItem]);
        ((TextView) logActivity.findViewById(R.id.bluseis_range_value)).setText(rangeUserOptions[selectedItem]);
        // A space separates the command from the code.
        logActivity.sendDeferredCommand("ucom xl_range " + rangeUserOptionsCodes[selectedItem], false);

        // Save the selected range in the default shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(logActivity);
        SharedPreferences.Editor editor = prefs.edit();
        // The code, not the label, is what gets stored.
        editor.putString("ppv_range", rangeUserOptionsCodes[selectedItem]);
        // apply updates the preferences in memory at once and writes them to disk in the
        // background, so onClick does not wait for storage.
        editor.apply();
    }
}
