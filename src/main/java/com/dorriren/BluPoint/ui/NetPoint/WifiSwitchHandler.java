package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

/**
  * Defines event handler for Wi-Fi switch control
*/

class WifiSwitchHandler implements CompoundButton.OnCheckedChangeListener {

    private final NetActivity netActivity;

    WifiSwitchHandler(NetActivity netActivity){
        this.netActivity = netActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton wifiSwitch, boolean isOn) {

        // This only acts when the switch differs from the known device state and Bluetooth is
        // connected. Controls stay disabled until the device state is updated.
        if (this.netActivity.isBluetoothConnected() && this.netActivity.isWifiEnabled() != isOn){
            // Switch state changed by user action, not as an indication of initial setup
            // Send command to turn the Wi-Fi on or off
            this.netActivity.disableAllUiControls();
            this.netActivity.setGatewayStatus("Switching Wi-Fi " + (isOn? "ON" : "OFF"));
            BTService.startActionSendCommand(this.netActivity, "ucom wifi " + (isOn? "on" : "off"));
        }
    }
}
