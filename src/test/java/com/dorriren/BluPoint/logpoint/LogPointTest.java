package com.dorriren.BluPoint.logpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInHost;
import com.dorriren.BluPoint.standin.StandInLogger;
import com.dorriren.BluPoint.ui.LogPoint.LogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDateTime;

@RunWith(RobolectricTestRunner.class)
public class LogPointTest {
    private StandInLogger logger;
    private LogActivity activity;

    @Before
    public void setUp() {
        StandInHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** Opens LogPoint and connects it, through the connect screen, to the given logger. */
    private void connect(StandInLogger device) {
        logger = device.register();
        activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        activity.findViewById(R.id.bluetooth_connection_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, request.intent).setup().get();
        StandInHost.idle();
        RecyclerView list = connect.findViewById(R.id.connect_item_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(connect).getResultCode(),
                shadowOf(connect).getResultIntent());
        StandInHost.waitFor(() -> text(R.id.interval_value).endsWith("min."), 10000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private StandInLogger bluLog() {
        StandInLogger l = new StandInLogger("BluLog-0042", "00:11:22:33:44:55");
        l.addReading(LocalDateTime.of(2024, 5, 1, 10, 0), "123453001", new double[]{1.5, 2.25, 20.0}, new int[]{1, 1, 2});
        l.addReading(LocalDateTime.of(2024, 5, 1, 11, 0), "123453001", new double[]{1.75, 2.5, 21.0}, new int[]{1, 1, 2});
        return l;
    }

    @Test
    public void connectShowsDetailsAndFamilyControls() {
        connect(bluLog());
        StandInHost.waitFor(() -> text(R.id.bluetooth_rssi).startsWith("-60"), 10000);
        assertEquals("BluLog-0042", text(R.id.bt_name));
        assertEquals("00:11:22:33:44:55", text(R.id.uuid_text));
        assertEquals("2", text(R.id.num_readings_value));
        assertEquals("3.65", text(R.id.voltage));
        assertEquals("5 min.", text(R.id.interval_value));
        assertEquals("Idle", text(R.id.device_status));
        assertTrue(activity.findViewById(R.id.scan_vibrating_wire_action_button).isClickable());
        assertTrue(activity.findViewById(R.id.bt_button_extract).isClickable());
        assertFalse(activity.findViewById(R.id.read_beacon_button).isClickable());
    }
}
