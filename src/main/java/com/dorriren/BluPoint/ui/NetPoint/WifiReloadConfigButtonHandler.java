package com.dorriren.BluPoint.ui.NetPoint;

import android.os.Handler;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

/**
  * Defines event handler for click events on Reload button in Wi-Fi
  * tab. A background thread to launch sequence of Wi-Fi configuration
  * values retrieval commands.
*/

class WifiReloadConfigButtonHandler extends Thread implements View.OnClickListener{

    private final NetActivity netActivity;
    private final String[] commands;
    private final Handler uiHandler;
    private ProgressDialog progressDialog;

    WifiReloadConfigButtonHandler(NetActivity netActivity){
        this.netActivity = netActivity;
        this.uiHandler = new Handler();
        // These are sent in order, one second apart. The progress step count is this length plus
        // one.
        this.commands = new String[]{
                "ucom xb_ssid",
                "ucom xb_pk",
                "ucom wf_mode",
                "ucom get_wf"
        };
    }

    @Override
    public void onClick(View v) {

        // Disable all UI controls, display a progress dialog and start retrieval commands
        // sender thread
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Retrieving Wi-Fi configuration");
        this.progressDialog = new ProgressDialog(
                this.netActivity, this.commands.length + 1,
                "Retrieving Wi-Fi configuration"
        );
        this.progressDialog.setDialogHost(this.netActivity);
        // This is a Thread subclass that can start only once, so the listener is replaced below.
        this.start();

        // Reset button's click event handler after disabling all the other buttons
        v.setOnClickListener(new WifiReloadConfigButtonHandler(this.netActivity));
    }

    @Override
    public void run() {
        // Iterate over the commands list and send each command to device
        for (String command : this.commands){
            BTService.startActionSendCommand(this.netActivity, command);

            // Give the device sometime to process command
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
            // The dialog advances only after each command's delay, so the final step is left to
            // the dialog or the responses.
            this.uiHandler.post(this.progressDialog);
        }
    }
}
