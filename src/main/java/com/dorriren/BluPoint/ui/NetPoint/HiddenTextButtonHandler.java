/*
 * On a long press, fills the activity's cloud configuration fields with a preset server, port and
 * credentials.
 */
package com.dorriren.BluPoint.ui.NetPoint;

import android.view.View;

class HiddenTextButtonHandler implements View.OnLongClickListener
{
	private final NetActivity  netActivity;

	HiddenTextButtonHandler(NetActivity netActivity)
	{
		this.netActivity = netActivity;
	}


	@Override
	public boolean onLongClick(View view)
	{
		//-------------------------------------
		// Pre-fill the NetPoint IoT cloud
		// server fields.
		//-------------------------------------
		this.netActivity.fillCloudConfig("iot-server.example", "8000", "iot", "cloud_user", "<PASSWORD>", 0);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;

	}
}
