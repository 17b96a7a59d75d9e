/*
 * Opens a single-choice dialog of the range labels when the range menu is clicked, preselecting
 * the label currently shown in the range text view. OK is handled by RangeOkButtonHandler with the
 * clicked menu view; CANCEL does nothing.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorriren.BluPoint.R;

import java.util.Arrays;

class RangeMenuHandler implements View.OnClickListener {

    private final LogActivity logActivity;
    private final String[] rangeOptions;

    RangeMenuHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
        // Must stay in the same order as ppv_range_value, which RangeOkButtonHandler indexes by
        // the same position.
        this.rangeOptions = logActivity.getResources().getStringArray(R.array.ppv_range);
    }

    @Override
    public void onClick(View rangeMenu) {
        final TextView textView = logActivity.findViewById(R.id.bluseis_range_value);
        final String currentTextViewText = (String) textView.getText();
        // -1 when the shown text is not among the labels, so the dialog opens with no item
        // checked.
        final Integer indexOfTextViewText = Arrays.asList(rangeOptions).indexOf(currentTextViewText);

        // The clicked view is cast to LinearLayout, so this listener belongs only on a
        // LinearLayout menu.
        new AlertDialog.Builder(logActivity)
                .setTitle("Range")
                .setSingleChoiceItems(rangeOptions, (indexOfTextViewText != null) ? indexOfTextViewText : -1, null)
                .setPositiveButton("OK", new RangeOkButtonHandler(logActivity, (LinearLayout) rangeMenu))
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
