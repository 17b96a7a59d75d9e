/*
 * Handles the YES button of the time update confirmation by starting the Bluetooth service's
 * set-time action with the activity as context; the dialog and button arguments are not used.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;

class TimeUpdateConfirmationDialogYesButtonHandler implements
		DialogInterface.OnClickListener {

	private final MeshActivity meshActivity;
	
	TimeUpdateConfirmationDialogYesButtonHandler(
			MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// send set time command
		BTService.startActionSetTime(meshActivity);
	}
}
