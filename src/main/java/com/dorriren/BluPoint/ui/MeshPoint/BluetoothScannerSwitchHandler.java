/*
 * Turns the remote device's Bluetooth scanner on or off when the switch is toggled, by sending
 * "ucom bt on" or "ucom bt off" through BTService.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

class BluetoothScannerSwitchHandler implements CompoundButton.OnCheckedChangeListener {
    private final MeshActivity meshActivity;

    /* Constructors */
    BluetoothScannerSwitchHandler(MeshActivity _meshActivity) {
        /* Constructor for the Bluetooth scanner switch's click event handler */
        meshActivity = _meshActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Nothing is sent while disconnected, or when the activity's recorded scanner state
        // already matches the switch, so a toggle that agrees with the known state sends no
        // command.
        if (meshActivity.isBluetoothConnected())
            if (meshActivity.isBluetoothScannerEnabled() != isChecked)
                BTService.startActionSendCommand(meshActivity, "ucom bt " + (isChecked ? "on" : "off"));
    }
}
