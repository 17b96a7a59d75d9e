package com.dorriren.BluPoint.ui.ViewPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;

// Instances of BluetoothConnectionButtonHandler implement interface View.OnClickListener,
// which allows instances to function as button-click event handlers.
//
// An instance of BluetoothConnectionButtonHandler will handle Bluetooth connection button-click
// events for viewActivity (main activity for BluPoint).
//
// When the Bluetooth connection button is clicked, if no instrument is currently connected,
// this event handler starts the Connect Activity to establish a connection; otherwise, it sends
// a disconnect request to the Bluetooth service.
class BluetoothConnectionButtonHandler implements View.OnClickListener
{
    private final ViewActivity viewActivity;

    BluetoothConnectionButtonHandler(ViewActivity viewActivity)
    {
        this.viewActivity = viewActivity;
    }

    @Override
    public void onClick(View bluetoothConnectionButton)
    {
        // The connection state is read at click time, so the same button either connects or
        // disconnects.
        if (!viewActivity.isBluetoothConnected())
        {
            // The "type" extra of 100 is read by ConnectActivity; the result comes back tagged
            // with CONNECT_BLUETOOTH.
            viewActivity.startActivityForResult(
                    new Intent(viewActivity, ConnectActivity.class)
                            .putExtra("type", 100), ActivityResultRequestCode.CONNECT_BLUETOOTH);
        }
        else
        {
            // Sends a request to the service; the displayed state changes only when a disconnect
            // broadcast arrives later.
            BTService.startActionDisconnect(viewActivity);
        }
    }
}
