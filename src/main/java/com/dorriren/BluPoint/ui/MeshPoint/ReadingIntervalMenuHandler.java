/*
 * Opens a single-choice dialog of instrument reading intervals. It passes the clicked menu view to
 * ReadingIntervalMenuOkButtonHandler so that handler can relabel it.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.dorriren.BluPoint.R;

class ReadingIntervalMenuHandler implements OnClickListener {

    private final MeshActivity meshActivity;
    private final String[] readingIntervalOptions;

    ReadingIntervalMenuHandler(MeshActivity meshActivity) {
        this.meshActivity = meshActivity;
        readingIntervalOptions = meshActivity.getResources().getStringArray(R.array.read_interval);
    }

    @Override
    public void onClick(View v) {
        // The tag on the menu view gives the row to pre-check, and a null tag gives -1, so no row
        // is checked. The cast to LinearLayout requires the clicked view to be one.
        Integer checkedItemPosition = (Integer) v.getTag();
        new AlertDialog.Builder(meshActivity)
        .setTitle("Instrument Reading Interval")
        .setSingleChoiceItems(readingIntervalOptions,
                checkedItemPosition != null ? checkedItemPosition : -1,
                        null)
        .setPositiveButton("OK", new ReadingIntervalMenuOkButtonHandler(meshActivity, (LinearLayout)v))
        .setNegativeButton("CANCEL", null)
        .show();
    }
}
