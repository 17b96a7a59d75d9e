/*
 * Sends the time zone chosen in the dialog to the gateway as a "ucom utc" command.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorriren.BluPoint.BTService.BTService;

class TimeZoneMenuOkButtonHandler implements DialogInterface.OnClickListener
{
	private final NetActivity  netActivity;
	private final String[]     timeZoneOffsets;


	TimeZoneMenuOkButtonHandler(NetActivity netActivity, String[] timeZoneOffsets)
	{
		this.netActivity = netActivity;
		this.timeZoneOffsets = timeZoneOffsets;
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// The value is -1 when nothing is checked, and the next check returns early in that case.
		int         selectedOptionIndex = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		// Nothing was selected.
		if (selectedOptionIndex < 0)
			return;
		this.netActivity.setTimeZone(null);
		// Colons become commas; for example, an offset written as "+05:30" is sent as "ucom utc
		// +05,30".
		String      timeZoneOffsetCode  = this.timeZoneOffsets[selectedOptionIndex].replace(":", ",");

		BTService.startActionSendCommand(this.netActivity, "ucom utc " + timeZoneOffsetCode);
	}
}
