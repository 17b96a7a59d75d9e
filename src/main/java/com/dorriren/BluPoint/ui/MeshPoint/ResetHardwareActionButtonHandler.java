/*
 * Asks for confirmation before a hardware reset. Only YES sends "ucom reset_node", through
 * SimpleBluetoothCommandClickHandler, while NO just closes the dialog.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorriren.BluPoint.ui.utilities.SimpleBluetoothCommandClickHandler;

class ResetHardwareActionButtonHandler implements OnClickListener {

	private final MeshActivity meshActivity;
	
	ResetHardwareActionButtonHandler(MeshActivity meshActivity){
		this.meshActivity = meshActivity;
	}

	@Override
	public void onClick(View v) {
		// A new dialog and a new command handler are built on every click.
		new AlertDialog.Builder(meshActivity)
		.setTitle("Hardware Reset Confirmation")
		.setMessage("Are you sure you would like to proceed with a hardware reset?")
		.setPositiveButton("YES", new SimpleBluetoothCommandClickHandler(meshActivity, "ucom reset_node"))
		.setNegativeButton("NO", null)
		.show();
	}

}
