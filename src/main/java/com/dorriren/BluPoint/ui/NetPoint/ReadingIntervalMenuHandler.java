/*
 * Opens a single-choice dialog of reading intervals for the tapped menu view; the OK handler
 * applies the pick.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.dorriren.BluPoint.R;

class ReadingIntervalMenuHandler implements View.OnClickListener
{
	private final NetActivity  netActivity;
	private final String[]     readingIntervalOptions;


	ReadingIntervalMenuHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
		this.readingIntervalOptions = netActivity.getResources().getStringArray(R.array.read_interval);
	}


	@Override
	public void onClick(View readingIntervalMenu)
	{
		// The menu view's tag holds the index of the current choice; with no tag, -1 opens the
		// dialog with nothing checked.
		Integer selectedOptionIndex = (Integer)readingIntervalMenu.getTag();

		// A null item listener means tapping only checks an item, and the OK handler reads the
		// checked position back. The cast requires the clicked view to be a LinearLayout.
		new AlertDialog.Builder(this.netActivity)
				.setTitle("Instrument Reading Interval")
				.setSingleChoiceItems(this.readingIntervalOptions, (selectedOptionIndex != null ? selectedOptionIndex : -1), null)
				.setPositiveButton("OK", new ReadingIntervalMenuOkButtonHandler(this.netActivity, (LinearLayout)readingIntervalMenu))
				.setNegativeButton("CANCEL", null)
				.show();
	}
}
