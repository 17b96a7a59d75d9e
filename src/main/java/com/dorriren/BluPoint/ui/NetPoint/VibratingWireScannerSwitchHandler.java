package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

/**
  * Defines event handler for change to vibrating wire scanner
  * switch control
*/

class VibratingWireScannerSwitchHandler implements CompoundButton.OnCheckedChangeListener {

    private final NetActivity netActivity;

    VibratingWireScannerSwitchHandler(NetActivity netActivity){
        this.netActivity = netActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton vibratingWireSwitch, boolean isOn) {
        // Setting the switch from device state makes the state match isOn, so no command is sent.
        // Nothing is sent while Bluetooth is disconnected.
        if (this.netActivity.isBluetoothConnected() && this.netActivity.isVibratingWireScannerEnabled() != isOn){
            // Switch state changed by user action, not as an indication of initial setup
            // Send command to turn the vibrating wire scanner on or off
            BTService.startActionSendCommand(this.netActivity, "ucom vibe " + (isOn? "on" : "off"));
        }
    }
}
