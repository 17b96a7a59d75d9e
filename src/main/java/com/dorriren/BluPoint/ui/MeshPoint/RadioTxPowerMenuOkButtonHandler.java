/*
 * Sends the checked transmit power row index to the device, so row 0 sends "ucom txpower 0".
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.dorriren.BluPoint.BTService.BTService;

class RadioTxPowerMenuOkButtonHandler implements
		DialogInterface.OnClickListener {

	private final MeshActivity meshActivity;

	RadioTxPowerMenuOkButtonHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ListView dialogItemList = ((AlertDialog)dialog).getListView();
		int checkedItem = dialogItemList.getCheckedItemPosition();
		// With no row checked, nothing is sent and the stored power is left as it was.
		if (checkedItem == ListView.INVALID_POSITION) {
			return;
		}
		// The stored power is cleared before sending, and the command name is then passed to the
		// activity's sendDeferredCommand with false.
		meshActivity.setRadioTxPower(null);

        BTService.startActionSendCommand(meshActivity,
        		"ucom txpower " + checkedItem);
        meshActivity.sendDeferredCommand("ucom txpower", false);
	}

}
