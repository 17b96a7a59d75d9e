/*
 * Applies the reading interval chosen in the dialog by showing its label on the menu and sending
 * its code to the gateway. The two resource arrays are parallel, so one index picks both the label
 * and the code.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;

class ReadingIntervalMenuOkButtonHandler implements DialogInterface.OnClickListener
{
	private final NetActivity  netActivity;
	private final LinearLayout readingIntervalMenu;
	private final String[]     readingIntervalUserOptions;    // What the user sees.
	/**
	 * Must match read_interval in length and order, or the chosen index maps to the wrong code or
	 * runs out of range.
	 */
	private final String[]     readingIntervalCodes;          // The value associated with what the user chooses to see.

	ReadingIntervalMenuOkButtonHandler(NetActivity netActivity, LinearLayout readingIntervalMenu)
	{
		this.netActivity = netActivity;
		this.readingIntervalMenu = readingIntervalMenu;
		this.readingIntervalUserOptions = netActivity.getResources().getStringArray(R.array.read_interval);
		this.readingIntervalCodes = netActivity.getResources().getStringArray(R.array.read_interval_value);
	}


	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		// getCheckedItemPosition returns -1 when nothing is checked, and the next check returns
		// early in that case.
		int     selectedOptionIndex   = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		// Nothing was selected.
		if (selectedOptionIndex < 0)
			return;
		//-------------------------------------
		// Show the chosen option and send its
		// code to the gateway.
		//-------------------------------------
		this.netActivity.getCustomViewsUtilities().setPopupMenuChoice(this.readingIntervalMenu, selectedOptionIndex, readingIntervalUserOptions[selectedOptionIndex]);
		// No space separates the prefix from the code; for example, a code of "5" sends "setp5".
		BTService.startActionSendCommand(this.netActivity, "setp" + readingIntervalCodes[selectedOptionIndex]);
	}
}
