/*
 * Warns when the user leaves a configuration tab whose edits are unapplied, and offers to apply
 * them. configPages maps tab positions to page names, with null marking tabs that have no config
 * page. The same position picks the apply button that the YES handler uses.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.ui.utilities.SimpleTabSwitcher;

class TabHandler extends SimpleTabSwitcher
{
	private final Button[] applyConfigButtons;
	/**
	 * Positions 0 and 1 have no config page; positions 2 to 5 name Wi-Fi, LAN, LTE and VP.
	 */
	private final String[] configPages = { null, null, "Wi-Fi", "LAN", "LTE", "VP" };


	TabHandler(NetActivity netActivity, Button[] applyConfigButtons)
	{
		super(netActivity);
		this.applyConfigButtons = applyConfigButtons;
	}


	@Override
	public void onTabUnselected(TabLayout.Tab tab)
	{
		// The base tab switching runs first, before the unsaved-changes check.
		super.onTabUnselected(tab);

		NetActivity netActivity = (NetActivity)this.activity;
		int         position    = tab.getPosition();

		// The bounds checks keep a position beyond either array from indexing out of range, and
		// configPageChanged is asked only for named pages. For example, leaving position 3 with
		// changes asks about "LAN", and YES uses applyConfigButtons[3].
		if (position >= 0 && position < this.configPages.length && position < this.applyConfigButtons.length && this.configPages[position] != null && netActivity.configPageChanged(this.configPages[position]))
		{
			new AlertDialog.Builder(netActivity)
					.setTitle("Unsaved " + this.configPages[position] + " Configuration!")
					.setIcon(R.drawable.alert_icon)
					.setMessage("You have \"" + this.configPages[position] + "\" configuration that has not been applied yet.\n\n" +
							"You may either discard the changes by tapping the \"Reload\" button from the \"" + this.configPages[position] + "\" configuration page, or apply the changes now.\n\n" +
							"Would you like to apply the changes now?")
					.setPositiveButton("YES", new ConfigPageChangeAlertDialogYesButtonHandler(this.applyConfigButtons[position]))
					.setNegativeButton("NO", null)
					.show();
		}
	}
}
