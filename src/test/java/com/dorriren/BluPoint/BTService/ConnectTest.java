package com.dorriren.BluPoint.BTService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.ConnectingDialog;
import com.dorriren.BluPoint.standin.StandInInstrument;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTest {
    private static final String ADDR = "00:11:22:33:44:01";

    @Test
    public void connectsThroughTheGattSetupChainAndDisconnects() {
        StandInInstrument tilt = device(new StandInInstrument("BluTilt-0001", ADDR));
        BTService.startActionStartScan(app);
        idle();
        BTService.startActionConnect(app, ADDR, "instrument");
        // The app records the instrument on its own threads, so the test waits for the stored row
        // instead of idling once.
        waitFor(() -> db(d -> d.instrumentsDao().findByName("123451789")) != null);
        assertEquals("BluTilt-0001", BTService.getDevice().get("name"));
        assertEquals("100", BTService.getDevice().get("DeviceType"));
        assertTrue(tilt.isNotifying(GattAttributes.YP_TX));
        // getRssi only asks; the value lands in the device map after idling, here -60.
        BTService.getRssi();
        idle();
        assertEquals("-60", BTService.getDevice().get("rssi"));

        // an instrument plugged in later is announced on ID and recorded
        tilt.notifyId("123452789");
        waitFor(() -> db(d -> d.instrumentsDao().findByName("123452789")) != null);

        BTService.startActionDisconnect(app);
        idle();
        assertNull(BTService.getDevice());
        assertFalse(tilt.isConnected());
        // Exactly one ACTION_DISCONNECTED broadcast is sent for the disconnect.
        assertEquals(1, broadcasts(BTService.ACTION_DISCONNECTED, null).size());
    }

    @Test
    public void connectingDialogClosesOnTheLinkOrAfterItsTimeOut() {
        ConnectingDialog dialog = Robolectric.buildActivity(ConnectingDialog.class).setup().get();
        app.sendBroadcast(new Intent(BTService.ACTION_CONNECTED));
        idle();
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(ConnectingDialog.class).setup().get();
        // A fresh dialog with no broadcast is still open at 34 s and finishing at 35 s, which pins
        // its timeout between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34));
        assertFalse(dialog.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isFinishing());
    }
}
