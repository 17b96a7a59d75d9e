package com.dorriren.BluPoint.logpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.Database.AppDatabase;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LogPointTest {
    private StandInLogger logger;
    private LogActivity activity;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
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

    private String console() {
        return text(R.id.console);
    }

    /** Picks an item of the latest single-choice dialog (-1: none) and presses its positive button. */
    private void answerDialog(int item) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            dialog.getListView().setItemChecked(item, true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInHost.idle();
    }

    /** EXTRACT ALL, confirmed; returns the .dlog export of instrument 123431001 once written. */
    private String extract() throws Exception {
        activity.findViewById(R.id.bt_button_extract).performClick();
        answerDialog(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        File dlog = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/readings/123431001.dlog");
        StandInHost.waitFor(() -> console().contains("2 of 2 readings extracted") && dlog.length() > 100, 15000);
        return new String(Files.readAllBytes(dlog.toPath()));
    }

    private StandInLogger bluLog() {
        StandInLogger l = new StandInLogger("BluLog-0042", "00:11:22:33:44:55");
        l.addReading(LocalDateTime.of(2024, 5, 1, 10, 0), "123431001", new double[]{1.5, 2.25, 20.0}, new int[]{1, 1, 2});
        l.addReading(LocalDateTime.of(2024, 5, 1, 11, 0), "123431001", new double[]{1.75, 2.5, 21.0}, new int[]{1, 1, 2});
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

    @Test
    public void extractAllStoresAndExportsReadings() throws Exception {
        connect(bluLog());
        String export = extract();
        assertEquals("2", text(R.id.readings_count));
        assertEquals("2", text(R.id.readings_total));
        assertTrue(console().contains("Readings successful"));
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getDatabase(activity).readingsDao().findAllReadingsOrderInst().size()).get());
        assertTrue(export, export.startsWith("2024/05/01 10:00:00,LOG0001,31,001,+ 1.5,02.250,20.000\r\n"));
    }

    @Test
    public void exportFollowsChosenDateFormatAndDelimiter() throws Exception {
        connect(bluLog());
        activity.findViewById(R.id.set_date_format).performClick();
        answerDialog(2);
        activity.findViewById(R.id.delimiter).performClick();
        answerDialog(1);
        assertEquals("dd/MM/yyyy HH:mm:ss", text(R.id.date_format_value));
        assertEquals("Tab", text(R.id.delimiter_value));
        assertTrue(extract().contains("01/05/2024 11:00:00\tLOG0001\t31\t001\t+ 1.8\t02.500\t21.000\r\n"));
    }
}
