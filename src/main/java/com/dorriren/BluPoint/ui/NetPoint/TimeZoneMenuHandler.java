/*
 * Opens a single-choice time zone dialog that lists the offsets from resources, with the current
 * choice checked.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.view.View;

import com.dorriren.BluPoint.R;

class TimeZoneMenuHandler implements View.OnClickListener
{
	private final NetActivity  netActivity;
	private final String[]     timeZoneOffsets;


	TimeZoneMenuHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
		this.timeZoneOffsets = netActivity.getResources().getStringArray(R.array.time_zone_offsets);
	}


	@Override
	public void onClick(View timeZoneMenu)
	{
		// The view's tag holds the current index; without one, -1 leaves nothing checked.
		Integer selectedOptionIndex = (Integer)timeZoneMenu.getTag();

		new AlertDialog.Builder(this.netActivity)
				.setTitle("Time Zone")
				.setSingleChoiceItems(this.timeZoneOffsets, (selectedOptionIndex != null ? selectedOptionIndex : -1), null)
				.setPositiveButton("OK", new TimeZoneMenuOkButtonHandler(this.netActivity, this.timeZoneOffsets))
				.setNegativeButton("CANCEL", null)
				.show();
	}
}
