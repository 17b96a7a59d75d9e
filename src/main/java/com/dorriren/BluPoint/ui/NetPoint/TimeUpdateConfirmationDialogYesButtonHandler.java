/*
 * When the user confirms the time update dialog, asks the Bluetooth service to set the gateway's
 * time; the dialog and button id are ignored.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;

class TimeUpdateConfirmationDialogYesButtonHandler implements DialogInterface.OnClickListener
{
	private final NetActivity  netActivity;


	TimeUpdateConfirmationDialogYesButtonHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		BTService.startActionSetTime(this.netActivity);
	}
}
