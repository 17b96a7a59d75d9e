/*
 * Applies the chosen synchronization mode, where the checked row picks both the label shown on the
 * mode menu and the code sent with "ucom sync_mode". The constructor reads the labels and codes
 * from two resource arrays paired by index, so both arrays must list the modes in the same order.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

class MeshSyncInputDialogAcceptButtonHandler implements
		DialogInterface.OnClickListener {

	private final MeshActivity meshActivity;
	private final String[] meshModeOptions;
	private final String[] meshModeCodes;
	private final LinearLayout meshModeMenu;
	
	MeshSyncInputDialogAcceptButtonHandler(
			MeshActivity meshActivity,
			LinearLayout meshModeMenu) {
		this.meshActivity = meshActivity;
		this.meshModeMenu = meshModeMenu;
		meshModeOptions = meshActivity.getResources().getStringArray(R.array.mesh_mode_options);
		meshModeCodes = meshActivity.getResources().getStringArray(R.array.mesh_mode_values);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		ListView dialogItemList = ((AlertDialog)dialog).getListView();
		// This is -1 if nothing is checked, and nothing is then sent.
		int selectedPos = dialogItemList.getCheckedItemPosition();
		if (selectedPos < 0) {
			return;
		}

		// The menu label is updated first and the command is sent after. For row 1, the label is
		// meshModeOptions[1] and the sent code is meshModeCodes[1].
		meshActivity.getCustomViewsUtilities().setPopupMenuChoice(meshModeMenu, selectedPos,
				meshModeOptions[selectedPos]);

		// Send the corresponding code to the device
		BTService.startActionSendCommand(meshActivity, "ucom sync_mode " + meshModeCodes[selectedPos]);
	}

}
