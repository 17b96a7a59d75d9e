/*
 * Shows the Additional Features dialog on each click of its view. Every click inflates a new
 * layout, attaches export and import handlers that each get the activity and that same layout, and
 * shows a dialog that back presses and outside touches cannot dismiss, so Close is the only way
 * out.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dorriren.BluPoint.R;

class AdditionalFeaturesHandler implements View.OnClickListener
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;
    private final LayoutInflater layoutInflater;

    // Constructor
    AdditionalFeaturesHandler(NetActivity activity)
    {
        netActivity = activity;
        // Fetched once from the activity and reused for every click.
        layoutInflater = (LayoutInflater) netActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View v)
    {
        // Inflated without a parent because the dialog provides the container, which is why the
        // lint warning is suppressed.
        @SuppressLint("InflateParams") LinearLayout additionalFeaturesDialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.additional_features_popup, null);

        Button exportConfigButton = additionalFeaturesDialogLayout.findViewById(R.id.export_config_button);
        exportConfigButton.setOnClickListener(new ExportConfigButtonHandler(netActivity, additionalFeaturesDialogLayout));

        Button uploadConfigButton = additionalFeaturesDialogLayout.findViewById(R.id.import_config_button);
        uploadConfigButton.setOnClickListener(new ImportConfigButtonHandler(netActivity, additionalFeaturesDialogLayout));

        // Launch the dialog
        new AlertDialog.Builder(netActivity)
                .setCancelable(false)
                .setTitle("Additional Features")
                .setView(additionalFeaturesDialogLayout)
                .setNegativeButton("Close", null)
                .show();
    }
}
