package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

// Bluetooth Scanner control
class BluetoothScannerSwitchHandler implements CompoundButton.OnCheckedChangeListener
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;

    // Constructor
    BluetoothScannerSwitchHandler(NetActivity activity)
    {
        netActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean changeValue)
    {
        // Only send a command when the switch differs from the gateway's known state
        if (netActivity.isBluetoothConnected() && (netActivity.isBluetoothScannerEnabled() != changeValue))
        {
            // Sends "ucom bt on" or "ucom bt off".
            BTService.startActionSendCommand(netActivity, "ucom bt " + (changeValue? "on" : "off"));
        }
    }
}
