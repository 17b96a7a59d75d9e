/*
 * Starts a configuration import by handing the click to the activity's file selection; the
 * activity handles whatever follows the selection.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

class ImportConfigButtonHandler implements View.OnClickListener
{
	/**
	 * Log tag for this handler's verbose messages.
	 */
	private final String         TAG   = "Import Config";
	private final NetActivity    netActivity;
	private final LinearLayout   popupView;

	ImportConfigButtonHandler(NetActivity netActivity, LinearLayout popupView)
	{
		this.netActivity = netActivity;
		this.popupView = popupView;
	}

	@Override
	public void onClick(View view)
	{
		Log.v(TAG, "clicked Export Here");
		this.netActivity.selectFile();
		Log.v(TAG, "File Choose data");

	}
}
