/*
 * Opens a single-choice dialog of radio transmit power levels; RadioTxPowerMenuOkButtonHandler
 * reads the checked row when OK is pressed.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorriren.BluPoint.R;

class RadioTxPowerMenuHandler implements OnClickListener {

	private final MeshActivity meshActivity;
	private final String[] meshRadioTxPowerOptions;
	
	RadioTxPowerMenuHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
		meshRadioTxPowerOptions = meshActivity.getResources().getStringArray(R.array.mesh_radio_tx_power_options);
	}

	@Override
	public void onClick(View v) {
		// The menu view's tag gives the row to pre-check, or -1 for none when untagged. The list
		// listener is null, so taps only move the check and nothing is sent until OK.
		Integer checkedItemPosition = (Integer) v.getTag();
		new AlertDialog.Builder(meshActivity)
        .setTitle("Radio Transmission (Tx) Power Level")
        .setSingleChoiceItems(meshRadioTxPowerOptions,
        		checkedItemPosition != null ? checkedItemPosition : -1,
                        null)
        .setPositiveButton("OK", new RadioTxPowerMenuOkButtonHandler(meshActivity))
        .setNegativeButton("CANCEL", null)
        .show();
	}

}
