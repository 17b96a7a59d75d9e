/*
 * Opens a single-choice Mesh ID dialog whose OK button is handled by MeshIdMenuOkButtonHandler.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorriren.BluPoint.R;

class MeshIdMenuHandler implements OnClickListener {

	private final MeshActivity meshActivity;
	private final String[] meshIdOptions;
	
	MeshIdMenuHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
		meshIdOptions = meshActivity.getResources().getStringArray(R.array.mesh_preamble_options);
		
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag holds the row to pre-check, and with no tag -1 opens the list
		// with nothing checked. The list listener is null, so the choice is read only when OK is
		// pressed.
		Integer checkedItemPosition = (Integer) v.getTag();
		new AlertDialog.Builder(meshActivity)
        .setTitle("Mesh ID")
        .setSingleChoiceItems(meshIdOptions,
        		checkedItemPosition != null ? checkedItemPosition : -1,
                        null)
        .setPositiveButton("OK", new MeshIdMenuOkButtonHandler(meshActivity))
        .setNegativeButton("CANCEL", null)
        .show();
	}

}
