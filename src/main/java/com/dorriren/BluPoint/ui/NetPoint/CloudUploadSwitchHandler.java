package com.dorriren.BluPoint.ui.NetPoint;

import android.widget.CompoundButton;

import com.dorriren.BluPoint.BTService.BTService;

/**
 * Sends the upload setting only when the gateway is idle and the switch differs from the gateway's
 * upload state, so programmatic switch changes that follow the gateway are not sent back.
 */
class CloudUploadSwitchHandler implements CompoundButton.OnCheckedChangeListener {

    // Netpoint activity object
    private final NetActivity netActivity;

    /**
     * Constructor
     *
     * @param netActivity Netpoint activity object
     */
    CloudUploadSwitchHandler(NetActivity netActivity) {
        this.netActivity = netActivity;
    }

    /**
     * Handle "onCheckedChanged" event for the VP "Upload" switch
     *
     * @param cloudUploadSwitch Object representing the Upload switch which raised the event
     * @param switchUpload      New switch state
     */
    @Override
    public void onCheckedChanged(CompoundButton cloudUploadSwitch, boolean switchUpload) {

        // Only apply the new setting when connected, the gateway status is "0" and the state differs
        if (this.netActivity.isBluetoothConnected() && this.netActivity.isCloudUploadEnabled() != switchUpload && this.netActivity.getGatewayStatus() != null && this.netActivity.getGatewayStatus().equals("0")) {
            // Controls stay disabled until the gateway's reply restores them elsewhere.
            this.netActivity.disableAllUiControls();
            // Overwriting the status with this text also prevents re-entry, since later toggles
            // see a status other than "0".
            this.netActivity.setGatewayStatus("Switching VantagePoint Upload " + (switchUpload ? "ON" : "OFF"));

            // Send command to tellobite to turn Upload on/off
            BTService.startActionSendCommand(this.netActivity, "ucom upload " + (switchUpload ? "on" : "off"));

        }
    }
}
