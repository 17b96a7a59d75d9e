/*
 * Shows an information dialog about the reading interval, using a layout inflated from resources
 * and an OK button that only closes it.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorriren.BluPoint.R;

class ReadIntervalQuestionMarkButtonHandler implements OnClickListener {

    private final MeshActivity meshActivity;
    private final LayoutInflater layoutInflater;

    ReadIntervalQuestionMarkButtonHandler(MeshActivity meshActivity) {
        this.meshActivity = meshActivity;
        // The inflater is fetched once from the activity and reused, while the layout itself is
        // inflated anew on every click.
        layoutInflater = (LayoutInflater)meshActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View v) {
        View readingIntervalQuestionMarkContents = layoutInflater.inflate(R.layout.read_interval_question_mark_explanation, null);
        new AlertDialog.Builder(meshActivity)
        .setTitle("Additional Information")
        .setView(readingIntervalQuestionMarkContents)
        .setPositiveButton("OK", null)
        .show();
    }
}
