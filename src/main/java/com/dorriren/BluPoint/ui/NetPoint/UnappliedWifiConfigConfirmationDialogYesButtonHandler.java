/*
 * When the user answers YES in the confirmation dialog, selects the stored tab, which switches the
 * tab layout to it.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.content.DialogInterface;

import com.google.android.material.tabs.TabLayout;

class UnappliedWifiConfigConfirmationDialogYesButtonHandler implements DialogInterface.OnClickListener
{
	private final TabLayout.Tab tab;

	UnappliedWifiConfigConfirmationDialogYesButtonHandler(TabLayout.Tab tab)
	{
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		this.tab.select();
	}
}
