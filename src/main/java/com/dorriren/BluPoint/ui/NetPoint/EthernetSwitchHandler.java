/*
 * Turns the gateway's Ethernet on or off over Bluetooth when the user flips the switch, locking
 * the UI and showing a status message until the gateway answers.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

class EthernetSwitchHandler implements CompoundButton.OnCheckedChangeListener
{
	private final NetActivity  netActivity;

	EthernetSwitchHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public void onCheckedChanged(final CompoundButton ethernetSwitch, boolean checkedDesired)
	{
		// Nothing is sent without a Bluetooth link, or when the switch merely matches the state
		// the activity already holds.
		if (this.netActivity.isBluetoothConnected() && this.netActivity.isEthernetEnabled() != checkedDesired)
		{
			this.netActivity.disableAllUiControls();
			this.netActivity.setGatewayStatus("Switching Ethernet " + (checkedDesired ? "ON" : "OFF"));
			BTService.startActionSendCommand(this.netActivity, "ucom lan " + (checkedDesired ? "on" : "off"));
		}
	}
}
