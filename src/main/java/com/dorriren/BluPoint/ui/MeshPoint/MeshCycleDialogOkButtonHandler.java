/*
 * Applies the wake-time and cycle choices from two spinners on a background thread once OK is
 * pressed. It stores the chosen wake duration as pending on the activity and sends it. After a
 * one-second wait, it works out the sleep duration from the chosen cycle and sends that as well.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;

class MeshCycleDialogOkButtonHandler extends Thread implements
		DialogInterface.OnClickListener {

	private final MeshCycleMenuHandler meshCycleMenuHandler;
	private final Spinner meshCycleDropdown;
	private final Spinner meshWakeDurationDropdown;

	MeshCycleDialogOkButtonHandler(
			MeshCycleMenuHandler meshCycleMenuHandler,
			Spinner meshCycleDropdown,
			Spinner meshWakeDurationDropdown) {
		this.meshCycleMenuHandler = meshCycleMenuHandler;
		this.meshCycleDropdown = meshCycleDropdown;
		this.meshWakeDurationDropdown = meshWakeDurationDropdown;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The sends and the pause run in run() on this thread, so the one-second sleep does not
		// hold up the dialog's click callback.
		start();
	}

	@Override
	public void run()  {
		try {
			MeshActivity meshActivity = meshCycleMenuHandler.getMeshActivity();
			Integer[] meshWakeDurationOptionsToSecondsLookup = meshCycleMenuHandler.getMeshWakeDurationOptionsToSecondsLookup();
	        Integer[] meshCycleOptionsToSecondsLookup = meshCycleMenuHandler.getMeshCycleOptionsToSecondsLookup();
	        meshActivity.setPendingMeshWakeDuration(meshWakeDurationOptionsToSecondsLookup[meshWakeDurationDropdown.getSelectedItemPosition()]);
			BTService.startActionSendCommand(meshActivity,
					"ucom waketime " + meshActivity.getPendingMeshWakeDuration());

			// If the thread is interrupted during this pause, the sleeptime command is skipped
			// even though waketime has already been sent.
			Thread.sleep(1000);
			// Sleep time is the cycle minus the wake time, so a 900 s cycle with a 15 s wake sends
			// sleeptime 885.
			meshActivity.setPendingMeshSleepDuration(meshCycleOptionsToSecondsLookup[meshCycleDropdown.getSelectedItemPosition()] -
					meshActivity.getPendingMeshWakeDuration());
	        BTService.startActionSendCommand(meshActivity,
					"ucom sleeptime " + meshActivity.getPendingMeshSleepDuration());
		} catch (InterruptedException ie) {
			// do nothing
		}

	}
}
