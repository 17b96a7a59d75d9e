package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
  * Defines event handler for click events on Apply button in Wi-Fi tab.
  * A background thread to send Wi-Fi configurations to the BluPoint
  * firmware is started.
*/

class WifiApplyConfigButtonHandler extends Thread implements View.OnClickListener{

    private final NetActivity netActivity;
    private final HashMap<String, String> wifiConfig;
    private final View[] wifiConfigInputControls;
    private final ArrayList<String> staticIpFields;
    private final HashMap<String, String> inputControlsDisplayNames;
    private final Handler uiHandler;
    /**
     * The dialog is set in onClick before start(), so run() always sees it.
     */
    private ProgressDialog progressDialog;

    WifiApplyConfigButtonHandler(NetActivity netActivity, View[] configInputControls){
        this.netActivity = netActivity;
        // The Handler is created on the constructing thread, which is the UI thread for click
        // handlers, so posts from run() reach the UI.
        this.uiHandler = new Handler();
        this.wifiConfig = new HashMap<>();
        this.wifiConfigInputControls = configInputControls;
        this.inputControlsDisplayNames = new HashMap<>();
        this.inputControlsDisplayNames.put("xb_ssid", "SSID");
        this.inputControlsDisplayNames.put("xb_pk", "Password");
        this.inputControlsDisplayNames.put("wf_mode", "IP Assignment");
        this.inputControlsDisplayNames.put("wf_ip", "IP Address");
        this.inputControlsDisplayNames.put("wf_gateway", "Network Gateway");
        this.inputControlsDisplayNames.put("wf_dns", "DNS Server");
        this.inputControlsDisplayNames.put("wf_mask", "Subnet Mask");
        this.staticIpFields = new ArrayList<>();
        this.staticIpFields.add("wf_ip");
        this.staticIpFields.add("wf_gateway");
        this.staticIpFields.add("wf_dns");
        this.staticIpFields.add("wf_mask");
    }

    private String getWifiIpAssignmentMode(){
        for (View configControl : this.wifiConfigInputControls){
            String fieldTag = (String)configControl.getTag();
            if (fieldTag != null && fieldTag.equals("wf_mode")){
                if (configControl instanceof Spinner){
                    return ((Spinner)configControl).getSelectedItem().toString();
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        // Iterate over input controls, validate input and extract configuration values
        String ipAssignmentMode = getWifiIpAssignmentMode();
        // A missing mode control or any non-"Static" value means static IP fields are skipped.
        boolean staticIpModeSelected = (ipAssignmentMode != null && ipAssignmentMode.equalsIgnoreCase("Static"));
        this.wifiConfig.clear();
        String fieldValue;
        for (View configControl : this.wifiConfigInputControls){
            fieldValue = null;
            String fieldTag = (String) configControl.getTag();
            if (fieldTag != null){
                if (configControl instanceof EditText){
                    fieldValue = ((EditText)configControl).getText().toString();
                } else if (configControl instanceof Spinner){
                    fieldValue = ((Spinner)configControl).getSelectedItem().toString();
                }

                if (fieldValue != null){
                    fieldValue = fieldValue.trim();
                    // Empty fields are never sent, so the device keeps its existing value for
                    // them.
                    if (!fieldValue.isEmpty()){
                        // Static IP fields are only sent in static IP assignment mode
                        if (!staticIpModeSelected && this.staticIpFields.contains(fieldTag)){
                            continue;
                        } else if (this.staticIpFields.contains(fieldTag)){
                            // Validation stops at the first bad IP, before anything is sent.
                            // Values collected so far remain in wifiConfig until the next click
                            // clears them.
                            if (!StringUtils.isIpAddress(fieldValue)){
                                new AlertDialog.Builder(this.netActivity)
                                        .setTitle("Invalid IP!")
                                        .setIcon(R.drawable.alert_icon)
                                        .setMessage("Invalid IP address was entered for \""
                                                + this.inputControlsDisplayNames.get(fieldTag) +
                                                "\". Please fix the invalid entry and try again.")
                                        .setPositiveButton("DISMISS", null)
                                        .show();
                                return;
                            }
                        }
                        // Keys are the control tags, which become command names, for example "ucom
                        // xb_ssid MyNet".
                        this.wifiConfig.put(fieldTag, fieldValue);
                    }
                }
            }
        }

        // Disable all UI controls, display a progress dialog and start
        // configuration commands sender thread
        this.netActivity.disableAllUiControls();
        this.netActivity.setGatewayStatus("Configuring Wi-Fi");
        // The step count is one per config command plus one. This object is also posted as a
        // Runnable to advance progress.
        this.progressDialog = new ProgressDialog(
                this.netActivity, this.wifiConfig.size() + 1, "Configuring Wi-Fi"
        );
        this.progressDialog.setDialogHost(this.netActivity);
        // A Thread can start only once, so this instance cannot be reused for another click.
        this.start();

        // Reset button's click event handler after disabling all the other buttons
        v.setOnClickListener(new WifiApplyConfigButtonHandler(
                this.netActivity, this.wifiConfigInputControls
        ));
    }

    @Override
    public void run() {
        // Iterate over the generated configuration and send the commands to BluPoint
        for (Map.Entry<String, String> configEntry: this.wifiConfig.entrySet()){

            // Send configuration command to BluPoint through device service
            BTService.startActionSendCommand(
                    this.netActivity,
                    "ucom " + configEntry.getKey() + " " + configEntry.getValue()
            );

            // Give device some time to process command
            try {
                // This is a fixed one-second gap per command. Five entries take about five seconds
                // before the update command.
                Thread.sleep(1000);
            }catch (InterruptedException e){}
            this.uiHandler.post(this.progressDialog);
        }

        // All configuration commands have been sent, now send the update command
        // for the device's WAN link to apply the Wi-Fi configuration
        BTService.startActionSendCommand(this.netActivity, "ucom wf_update");
        this.wifiConfig.clear();
    }
}
