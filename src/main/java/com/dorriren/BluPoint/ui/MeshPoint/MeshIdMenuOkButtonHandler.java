/*
 * Sends the checked Mesh ID row to the device as its preamble index, so row 2 sends "ucom preamble
 * 2".
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.dorriren.BluPoint.BTService.BTService;

class MeshIdMenuOkButtonHandler implements DialogInterface.OnClickListener {

	private final MeshActivity meshActivity;

	MeshIdMenuOkButtonHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView dialogItemList = ((AlertDialog)dialog).getListView();
		int checkedItem = dialogItemList.getCheckedItemPosition();
		if (checkedItem == ListView.INVALID_POSITION) {
			return;
		}
		// The activity's stored ID is cleared before the send is started, and afterwards the same
		// command name goes to the activity's sendDeferredCommand with false.
		meshActivity.setMeshID(null);

		// Send the corresponding code to the device
        BTService.startActionSendCommand(meshActivity, "ucom preamble " + checkedItem);
        meshActivity.sendDeferredCommand("ucom preamble", false);

	}

}
