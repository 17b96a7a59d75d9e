/*
 * Shows a single-choice dialog of max reading options when the menu row is clicked. The options
 * come from the max_read_interval string array, loaded once at construction. The clicked view's
 * tag holds the index to pre-check. OK goes to MaxReadingsInputDialogEnterButtonHandler, which
 * gets the clicked view, so the menu view must be a LinearLayout.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorriren.BluPoint.R;

class MaxReadingMenuHandler implements View.OnClickListener {
    private final MeshActivity meshActivity;
    private final LayoutInflater layoutInflater;
    private final String[] maxReadingIntervalOptions;

    /* Constructors */
    MaxReadingMenuHandler(MeshActivity _meshActivity) {
        /* Constructor for the device screen's max readings menu event handler. Build a list of max reading options from the strings...
         * ...under res/values/arrays.xml. */
        meshActivity = _meshActivity;
        maxReadingIntervalOptions = meshActivity.getResources().getStringArray(R.array.max_read_interval);
        layoutInflater = (LayoutInflater) meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View maxReadingMenu) {
        // A missing tag gives -1, which the dialog treats as no item checked. A tag that is not an
        // Integer throws ClassCastException.
        Integer selectedIndexTag = (Integer) maxReadingMenu.getTag();
        int selectedIndex = -1;
        if (selectedIndexTag != null)
            selectedIndex = selectedIndexTag;
        RelativeLayout meshIntervalPopup = (RelativeLayout) layoutInflater.inflate(R.layout.max_readings_popup, null);
        // With a null item listener, a tap only moves the check mark; nothing else happens until
        // OK is pressed.
        new AlertDialog.Builder(meshActivity)
                .setTitle("Max Readings")
                .setView(meshIntervalPopup)
                .setSingleChoiceItems(maxReadingIntervalOptions, selectedIndex, null)
                .setPositiveButton("OK", new MaxReadingsInputDialogEnterButtonHandler(meshActivity, (LinearLayout) maxReadingMenu))
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
