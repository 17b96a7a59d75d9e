/*
 * Tests the device picker. It lists what a scan finds and narrows the list by type, name, minimum
 * signal and address. Tapping a row returns that device's address. When Bluetooth is off it asks
 * to switch it on and scans once it is, and it cancels when the scan permissions are refused.
 */
package com.dorriren.BluPoint.ConnectDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInInstrument;
import com.dorriren.BluPoint.standin.StandInLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ConnectActivityTest extends AppTest {

    private RecyclerView list(Activity a) {
        return a.findViewById(R.id.connect_item_recycler);
    }

    @Test
    public void listsScannedDevicesFiltersThemAndReturnsThePickedOne() {
        device(new StandInInstrument("BluTilt-0001", "00:11:22:33:44:01"));
        StandInLogger logger = new StandInLogger("BluLog-0002", "00:11:22:33:44:02");
        // At -90 the logger is the one device the -80 minimum signal drops later.
        logger.rssi = -90;
        device(logger);
        device(new StandInGateway("BluGate-0003", "00:11:22:33:44:03", true));
        ConnectActivity a = start(ConnectActivity.class, new Intent());
        assertEquals(3, rows(list(a)).size());

        // Ticking inst_check and filtering leaves one of the three devices.
        a.findViewById(R.id.inst_check).performClick();
        a.findViewById(R.id.filter_button).performClick();
        assertEquals(1, rows(list(a)).size());

        // The second click unticks it; two of the three devices stay, the logger going on signal,
        // so the name "blu" must match "BluTilt" and "BluGate" regardless of case.
        a.findViewById(R.id.inst_check).performClick();
        ((EditText) a.findViewById(R.id.name_text)).setText("blu");
        ((SeekBar) a.findViewById(R.id.min_rssi)).setProgress(-80);
        a.findViewById(R.id.filter_button).performClick();
        assertEquals(2, rows(list(a)).size());

        ((EditText) a.findViewById(R.id.mac_addr)).setText("44:03");
        // Adding the address part 44:03 leaves only the gateway, so row 0 is the gateway.
        a.findViewById(R.id.filter_button).performClick();
        rows(list(a)).get(0).performClick();
        ShadowActivity s = shadowOf(a);
        // The picked address comes back in the "uuid" extra with RESULT_OK.
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals("00:11:22:33:44:03", s.getResultIntent().getStringExtra("uuid"));
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnThenScans() {
        device(new StandInInstrument("BluTilt-0001", "00:11:22:33:44:01"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ConnectActivity a = start(ConnectActivity.class, new Intent());
        // With the adapter off, the screen starts the system enable request for a result instead
        // of scanning.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Switching the adapter on before handing back RESULT_OK lets the scan that follows find
        // the instrument.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, rows(list(a)).size());
    }

    @Test
    public void refusedPermissionCancels() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ConnectActivity a = start(ConnectActivity.class, new Intent());
        a.onRequestPermissionsResult(200, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
