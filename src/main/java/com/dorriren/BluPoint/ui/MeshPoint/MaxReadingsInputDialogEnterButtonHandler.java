/*
 * Handles the OK button of a single-choice dialog. It reads the checked row, shows that row's
 * label on the menu view, and sends that row's code over Bluetooth. The constructor loads the
 * label and code arrays once, and both are indexed by the same row position, so the two resource
 * arrays must have the same length and order.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

class MaxReadingsInputDialogEnterButtonHandler implements
		DialogInterface.OnClickListener {

	private final MeshActivity meshActivity;
	private final String[] maxReadingUserOptions;
	private final String[] maxReadingCodes;
	private final LinearLayout maxReadingMenu;

	MaxReadingsInputDialogEnterButtonHandler(
			MeshActivity meshActivity,
			LinearLayout maxReadingMenu) {
		this.meshActivity = meshActivity;
		this.maxReadingMenu = maxReadingMenu;
		maxReadingUserOptions = meshActivity.getResources()
				.getStringArray(R.array.max_read_interval);
		maxReadingCodes = meshActivity.getResources().getStringArray(R.array.max_read_interval_value);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		ListView dialogItemList = ((AlertDialog) dialog).getListView();
		int selectedPos = dialogItemList.getCheckedItemPosition();
		// INVALID_POSITION means no row was checked; returning here sends nothing and leaves the
		// menu label as it was.
		if (selectedPos == ListView.INVALID_POSITION) return;

		meshActivity.getCustomViewsUtilities()
				.setPopupMenuChoice(maxReadingMenu, selectedPos,
				maxReadingUserOptions[selectedPos]);

		// Send the corresponding code to the device
		BTService.startActionSendCommand(meshActivity, "ucom max_tx " + maxReadingCodes[selectedPos]);
	}

}
