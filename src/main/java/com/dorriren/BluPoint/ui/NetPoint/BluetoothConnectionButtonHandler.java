package com.dorriren.BluPoint.ui.NetPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;

/**
 * Toggles the Bluetooth link: connects when down and disconnects when up.
 */
class BluetoothConnectionButtonHandler implements View.OnClickListener
{
    // Variables that need to be visible within methods
    private final NetActivity netActivity;

    // Constructor
    BluetoothConnectionButtonHandler(NetActivity activity)
    {
        netActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Start connection process
        if (!netActivity.isBluetoothConnected())
        {
            // Link to the activity that displays a connection dialog
            Intent i = new Intent(netActivity, ConnectActivity.class).putExtra("type", 200);
            netActivity.startActivityForResult(i, ActivityResultRequestCode.CONNECT_BLUETOOTH);
        }

        // Terminate current connection
        else
        {
            // Disconnection runs through the service, so the connection state is updated later by
            // broadcast, not here.
            BTService.startActionDisconnect(netActivity);
        }
    }
}
