package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Sends "ucom health_enable" only when Bluetooth is connected, the switch differs from the gateway's
 * health upload state and the gateway status is "0".
 */
class HealthUploadSwitchHandler implements CompoundButton.OnCheckedChangeListener
{
	private final NetActivity  netActivity;

	HealthUploadSwitchHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public void onCheckedChanged(final CompoundButton cloudUploadSwitch, boolean checkedDesired)
	{
		//---------------------------------------------
		// DO NOT ALLOW CHANGES TO THIS SETTING IF THE
		// NETWORK SERVICE IS NOT AVAILABLE, IS BUSY,
		// OR IS DISABLED.
		//---------------------------------------------
		if (this.netActivity.isBluetoothConnected() && this.netActivity.isHealthUploadEnabled() != checkedDesired && this.netActivity.getGatewayStatus() != null)
		{
			// When the status is anything other than "0", the switch moves but nothing is sent, so
			// the switch and the gateway can disagree.
			if (this.netActivity.getGatewayStatus().equals("0"))
			{
				//-------------------------------------
				// The network service is ready to
				// accept commands.
				//-------------------------------------
				BTService.startActionSendCommand(this.netActivity, "ucom health_enable " + (checkedDesired ? "on" : "off"));
			}
		}
	}
}
