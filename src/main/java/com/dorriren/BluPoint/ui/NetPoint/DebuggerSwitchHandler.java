package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Sends a debug on/off command only when the switch differs from the activity's current debugger
 * state.
 */
class DebuggerSwitchHandler implements CompoundButton.OnCheckedChangeListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    /**
     * Constructor
     * @param netActivity   Netpoint activity object
     */
    DebuggerSwitchHandler(NetActivity netActivity) {
        // Comparing with isDebuggerEnabled() keeps switch changes made by code to match the device
        // state from sending a command back.
        this.netActivity = netActivity;
    }

    /**
     * Handles "onCheckedChanged" event for the debugger switch
     * @param debuggerSwitch    Object representing the switch that raised the event
     * @param debuggerEnabled   New state of the switch
     */
    @Override
    public void onCheckedChanged(CompoundButton debuggerSwitch, boolean debuggerEnabled) {
        // Nothing is sent while disconnected, so the switch can then differ from the device.
        if (this.netActivity.isBluetoothConnected() && this.netActivity.isDebuggerEnabled() != debuggerEnabled) {
            BTService.startActionSendCommand(this.netActivity, "ucom debug " + (debuggerEnabled ? "on" : "off"));
        }
    }
}
