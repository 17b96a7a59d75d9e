/*
 * Sends "ucom muxs on" or "ucom muxs off" to the gateway when the instrument reader switch is
 * flipped.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

class InstrumentReaderSwitchHandler implements CompoundButton.OnCheckedChangeListener
{
	private final NetActivity  netActivity;

	InstrumentReaderSwitchHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public void onCheckedChanged(final CompoundButton instrumentReaderSwitch, boolean checkedDesired)
	{
		// Nothing is sent without a Bluetooth link, or when the switch merely matches the state
		// the activity already holds.
		if (this.netActivity.isBluetoothConnected() && this.netActivity.isInstrumentReaderEnabled() != checkedDesired)
			BTService.startActionSendCommand(this.netActivity, "ucom muxs " + (checkedDesired ? "on" : "off"));
	}
}
