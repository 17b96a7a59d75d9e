/*
 * Sends "ucom battery on" or "ucom battery off" to the gateway when the power saver switch is
 * flipped.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

class PowerSaverSwitchHandler implements CompoundButton.OnCheckedChangeListener
{
	private final NetActivity  netActivity;

	PowerSaverSwitchHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public void onCheckedChanged(final CompoundButton powerSaverSwitch, boolean checkedDesired)
	{
		// Skipped without a Bluetooth link, or when the switch already matches the activity's
		// power saver state.
		if (this.netActivity.isBluetoothConnected() && this.netActivity.isPowerSaverEnabled() != checkedDesired)
			BTService.startActionSendCommand(this.netActivity, "ucom battery " + (checkedDesired ? "on" : "off"));
	}
}
