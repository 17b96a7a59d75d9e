/*
 * Turns the device's instrument reader on or off when the switch is toggled, by sending "ucom muxs
 * on" or "ucom muxs off" through BTService.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

class InstrumentReaderSwitchHandler implements CompoundButton.OnCheckedChangeListener {
    private final MeshActivity meshActivity;

    /* Constructors */
    InstrumentReaderSwitchHandler(MeshActivity _meshActivity) {
        /* Constructor for the instrument reader switch's click event handler */
        meshActivity = _meshActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Nothing is sent while disconnected, or when the recorded reader state already equals the
        // switch, so a toggle that agrees with the known state sends no command.
        if (meshActivity.isBluetoothConnected()) {
            if (meshActivity.isInstrumentReaderEnabled() != isChecked)
                BTService.startActionSendCommand(meshActivity, "ucom muxs " + (isChecked ? "on" : "off"));
        }
    }
}
