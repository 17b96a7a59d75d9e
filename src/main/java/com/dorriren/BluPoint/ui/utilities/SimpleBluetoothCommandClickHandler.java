/*
 * Sends one text command through BTService when a view is clicked or any dialog button is pressed,
 * with the same handler serving both listener types. The command is read at click time, so
 * setCommand changes what later clicks send; it returns the handler for chaining.
 */
package com.dorriren.BluPoint.ui.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;

public class SimpleBluetoothCommandClickHandler implements View.OnClickListener, DialogInterface.OnClickListener {

    private final Activity activity;
    private String command;


    public SimpleBluetoothCommandClickHandler (Activity activity, String command) {
        this.activity = activity; this.command = command;
    }


    public String getCommand () {
        return command;
    }


    public SimpleBluetoothCommandClickHandler setCommand (String command) {
        this.command = command;
        return this;
    }


    private void sendCommand () {
        BTService.startActionSendCommand(activity, command);
    }


    @Override
    public void onClick (View view) {
        sendCommand();
    }


    @Override
    public void onClick (DialogInterface dialog, int whichButton) {
        // whichButton is ignored, so every button of the dialog sends the command.
        sendCommand();
    }

}
