package com.dorriren.BluPoint.ui.LogPoint;

import android.content.Intent;
import android.view.View;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;

/**
 * Handles user clicks on the BLUETOOTH CONNECT button.
 */
class BluetoothConnectionButtonHandler implements View.OnClickListener {
    /**
     * {@link LogActivity} instance the {@link BluetoothConnectionButtonHandler} is being used
     * in.
     */
    private final LogActivity logActivity;

    /**
     * Constructs a new instance of {@link BluetoothConnectionButtonHandler}.
     *
     * @param logActivity {@link LogActivity} instance the {@link BluetoothConnectionButtonHandler}
     *                                       is being used in.
     */
    BluetoothConnectionButtonHandler(LogActivity logActivity) {
        this.logActivity = logActivity;
    }

    /**
     * Handles user clicks on the BLUETOOTH CONNECT button.
     *
     * @param bluetoothConnectionButton The BLUETOOTH CONNECT button the user clicked on.
     */
    @Override
    public void onClick(View bluetoothConnectionButton) {
        // The button toggles: with no connection it opens the connect screen, and with a
        // connection it asks the service to disconnect.
        if (!logActivity.isBluetoothConnected()) {

            // Starts the connection activity if the Bluetooth connection service hasn't
            // initialized yet:
            Intent bluetoothConnectIntent = new Intent(
                    logActivity.getApplicationContext(), ConnectActivity.class);

            // Specifies the connection type:
            bluetoothConnectIntent.putExtra("type", 200);

            // Initializes the Bluetooth connection service connector:
            logActivity.startActivityForResult(bluetoothConnectIntent,
                    ActivityResultRequestCode.CONNECT_BLUETOOTH);

        } else {
            // Safely disconnects the Bluetooth GATT if it is connected:
            BTService.startActionDisconnect(logActivity);
        }
    }
}
