package com.dorriren.BluPoint.ui.MeshPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;

class BluetoothConnectionButtonHandler implements View.OnClickListener {
    private final MeshActivity meshActivity;

    /* Constructors */
    BluetoothConnectionButtonHandler(MeshActivity _meshActivity) {
        /* Constructor for Bluetooth connection button click event handler */
        meshActivity = _meshActivity;
    }

    @Override
    public void onClick(View bluetoothConnectionButton) {
        // One button toggles the link: it connects when disconnected and disconnects when
        // connected.
        if (!meshActivity.isBluetoothConnected()) {
            /* Start the connect dialog; the connection is established in the ConnectActivity.java class. */
            Intent connectIntent = new Intent(meshActivity, ConnectActivity.class);
            // The connect activity reads the "type" extra; the value 200 is passed as it stands.
            connectIntent.putExtra("type", 200);
            // The result returns to the activity under CONNECT_BLUETOOTH.
            meshActivity.startActivityForResult(connectIntent, ActivityResultRequestCode.CONNECT_BLUETOOTH);
        } else
            BTService.startActionDisconnect(meshActivity);
    }
}
