/*
 * Sends "ucom mesh_logon 1" or "ucom mesh_logon 0" when the 900 MHz switch is toggled.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.dorriren.BluPoint.BTService.BTService;

class Radio900MHzSwitchHandler implements OnCheckedChangeListener {

	private final MeshActivity meshActivity;
	
	Radio900MHzSwitchHandler(MeshActivity meshActivity) {
		this.meshActivity = meshActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A command is sent only while Bluetooth is connected and when the new state differs from
		// the activity's known radio state. Setting the switch to match that state sends nothing.
		if (meshActivity.isBluetoothConnected() && meshActivity.is900MHzRadioOn() != isChecked) {
			BTService.startActionSendCommand(meshActivity,
					"ucom mesh_logon " + (isChecked ? "1" : "0"));
		}
	}
}
