/*
 * Robolectric tests of the sensor viewer screen. They cover connecting through ConnectActivity,
 * live readings shown in the tables and stored in the database, and the tilt and wire settings
 * tabs that appear for a device and go on disconnect. They also cover Modbus setup over a
 * StandInUsbSensor, custom commands, and the background scan service with its notifications. The
 * sv field holds the screen opened by connect() or by a test, and text, cell, tabs, enter and
 * disconnect all read from it, so they may run only after it is set.
 */
package com.dorriren.BluPoint.sensorviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.SaveRateDialog.SaveRateActivity;
import com.dorriren.BluPoint.SensorViewerActivity;
import com.dorriren.BluPoint.standin.StandInHost;
import com.dorriren.BluPoint.standin.StandInInstrument;
import com.dorriren.BluPoint.standin.StandInUsbSensor;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SensorViewerActivityTest extends AppTest {
    /**
     * One address for every device here; the recreated test checks that the screen shows it.
     */
    private static final String ADDR = "00:11:22:33:44:09";
    /**
     * Set by connect() or by tests that start the screen themselves.
     */
    private SensorViewerActivity sv;

    private void connect(StandInInstrument d) {
        connect(d, false);
    }

    /** Opens the screen (rebuilt first if recreated) and connects the device through the connect button and the device picker. */
    private void connect(StandInInstrument d, boolean recreated) {
        // The device is registered before the screen starts so the picker can list it.
        device(d);
        sv = start(SensorViewerActivity.class, new Intent(), recreated);
        sv.findViewById(R.id.sensor_connect_button).performClick();
        // The connect button starts the picker for a result; its intent is reused to start the
        // picker and to return its answer.
        ShadowActivity.IntentForResult pick = shadowOf(sv).getNextStartedActivityForResult();
        ConnectActivity picker = start(ConnectActivity.class, pick.intent);
        rows(picker.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        shadowOf(sv).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polled, because the connection completes asynchronously.
        waitFor(() -> text(R.id.sensor_connection_status).equals("Connected"));
    }

    private String text(int id) {
        return ((TextView) sv.findViewById(id)).getText().toString();
    }

    private String cell(int list, int row, int id) {
        // row counts from zero among the list's current rows, and id picks the text view within
        // that row.
        return ((TextView) rows(sv.findViewById(list)).get(row).findViewById(id)).getText().toString();
    }

    /** Number of bottom tabs (connect, plus the wire or tilt settings tab). */
    private int tabs() {
        // 1 while only the connect tab exists, 2 once a wire or tilt tab is added.
        return ((AHBottomNavigation) sv.findViewById(R.id.bottom_navigation)).getItemsCount();
    }

    /** Types a value into the latest input dialog and presses OK. */
    private void enter(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work the OK press caused before the caller checks results.
        idle();
    }

    private void disconnect() {
        // Pressing the connect button while connected disconnects.
        sv.findViewById(R.id.sensor_connect_button).performClick();
        waitFor(() -> text(R.id.sensor_connection_status).equals("Disconnected"));
    }

    private int stored() {
        // findByName returns null until the instrument is stored, and getId would then throw, so
        // callers check the record first.
        return db(d -> d.readingsDao().getNumReadings(d.instrumentsDao().findByName("123451789").getId()));
    }

    @Test
    public void aRecreatedScreenShowsTheConnectionOnItsRestoredPage() {
        connect(new StandInInstrument("BluPoint-0001", ADDR), true);
        assertEquals(ADDR, text(R.id.bt_uuid));
    }

    @Test
    public void liveReadingShowsInTheTablesIsSavedAndTheSaveRateIsSet() {
        StandInInstrument d = new StandInInstrument("BluPoint-0001", ADDR);
        // Five values in five units, so the first table gets five rows.
        d.values = new double[]{1, 2, 3, 4, 10};
        d.units = new int[]{22, 22, 22, 22, 22};
        connect(d);
        waitFor(() -> sv.getCurrentInstrumentID() > 0);   // stored on first connect
        d.notifyData(d.values);
        // the table is rebuilt on a thread of its own for each reading it is handed: wait for this one's
        waitFor(() -> rows(sv.findViewById(R.id.data_body_1)).size() == 5
                && cell(R.id.data_body_1, 1, R.id.reading_value).equals("2.00"));

        sv.findViewById(R.id.save_reading_button).performClick();
        // The saved-reading count on screen and the stored count must both be 1.
        waitFor(() -> text(R.id.inst_reading_count).equals("1"));
        assertEquals(1, stored());

        sv.findViewById(R.id.save_freq_button).performClick();
        // The save-rate screen is started without a result request, so it is taken from the next
        // started activity.
        SaveRateActivity rate = start(SaveRateActivity.class, shadowOf(sv).getNextStartedActivity());
        SeekBar bar = rate.findViewById(R.id.rate_value);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to apply position 1.
        bar.setProgress(1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("All Readings", ((TextView) rate.findViewById(R.id.rate_value_text)).getText().toString());
        rate.findViewById(R.id.rate_ok_button).performClick();
        assertTrue(rate.isFinishing());
        // Position 1 ("All Readings") is saved as the interval "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("save_interval", null));
        // With every reading saved, this next reading is stored without a button press, bringing
        // the count to at least 2.
        d.notifyData(d.values);
        waitFor(() -> stored() >= 2);
    }

    @Test
    public void tiltTabFromTheDeviceIdReadsAndSendsSettingsAndGoesOnDisconnect() {
        StandInInstrument tilt = new StandInInstrument("BluTilt-0001", ADDR);
        tilt.id = "123466789";   // type digit 6
        connect(tilt);
        // a refresh left running by an earlier test may report "Ready!" first: wait for this one's values
        waitFor(() -> tabs() == 2 && text(R.id.tilt_status).equals("Ready!") && text(R.id.tilt_gain_z_value).equals("1.0")
                && text(R.id.tilt_mode_value).equals("1 - Vector") && text(R.id.tilt_temp_offset_value).equals("0.5")
                && text(R.id.tilt_offset_z_value).equals("0"));
        assertEquals("1 - Vector", text(R.id.tilt_mode_value));
        assertEquals("0.5", text(R.id.tilt_temp_offset_value));
        assertEquals("1.0", text(R.id.tilt_gain_z_value));
        // The reference box is visible for this tilt device.
        assertEquals(View.VISIBLE, sv.findViewById(R.id.tilt_ref_box).getVisibility());

        sv.findViewById(R.id.tilt_temp_offset).performClick();
        // The value entered as 0.29 reaches the device as "temp_offset = 29", which the wait below
        // checks.
        enter("0.29");
        // an empty gain is ignored
        sv.findViewById(R.id.tilt_gain_x).performClick();
        enter("");
        sv.findViewById(R.id.tilt_mode).performClick();
        RadioGroup modes = (RadioGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((RadioButton) modes.getChildAt(2)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sv.findViewById(R.id.tilt_set_ref_button).performClick();
        sv.findViewById(R.id.tilt_gain_y).performClick();
        // Axes are numbered from 0, so a y gain of 1.125 is confirmed as "g1 set to 1.125" and an
        // x offset of 7 as "o0 set to 7".
        enter("1.125");
        sv.findViewById(R.id.tilt_offset_x).performClick();
        enter("7");
        // each gain or offset is confirmed for its one axis
        waitFor(() -> tilt.props.get("temp").equals("temp_offset = 29") && tilt.props.get("tilt_mode").equals("tilt_mode=2")
                && text(R.id.tilt_msg_log).contains("x ref set to 12") && text(R.id.tilt_msg_log).contains("g1 set to 1.125")
                && text(R.id.tilt_msg_log).contains("o0 set to 7") && text(R.id.tilt_mode_value).equals("2 - Two Angle")
                && text(R.id.tilt_gain_y_value).equals("1.125") && text(R.id.tilt_offset_x_value).equals("7"));
        assertFalse(tilt.commands.toString().contains("ucom tilt_gain 0"));   // toString holds the list's lock
        // Checked after the mode change and reference are applied.
        assertEquals(View.VISIBLE, sv.findViewById(R.id.tilt_z_up).getVisibility());

        disconnect();
        // The tilt tab is removed once disconnected.
        waitFor(() -> tabs() == 1);
    }

    @Test
    public void wireTabFromTheDatabaseReadsAndSetsThePortRanges() {
        // A record with type "12" is stored before connecting, so the wire tab comes from the
        // database, not from the device id; the lambda returns null because db expects a value.
        db(d -> {
            Instruments i = new Instruments("123451789", false);
            i.setType("12");
            d.instrumentsDao().insert(i);
            return null;
        });
        StandInInstrument wire = new StandInInstrument("BluWire-0001", ADDR);
        connect(wire);
        waitFor(() -> tabs() == 2 && text(R.id.wire_status).equals("Ready!"));
        RecyclerView ports = sv.findViewById(R.id.wire_port_recycler);
        // Port rows fill as the ranges are read; row 3 shows a range of 1200 once loaded.
        waitFor(() -> ((TextView) rows(ports).get(3).findViewById(R.id.wire_range_value)).getText().toString().equals("1200"));

        // Row 1 is the second port, so its start of 550 is sent for port 2 and echoed back as data
        // starting "2,550,".
        rows(ports).get(1).findViewById(R.id.wire_start_container).performClick();
        enter("550");
        // the reader echoes the port it set: let the app take that in before it disconnects
        waitFor(() -> wire.ports.get(2)[0] == 550 && broadcasts(BTService.ACTION_DATA_AVAILABLE, "wire_props").stream()
                .anyMatch(i -> i.getStringExtra("data").startsWith("2,550,")));
        // The row shows the new start after the echo arrives.
        assertEquals("550", ((TextView) rows(ports).get(1).findViewById(R.id.wire_start_value)).getText().toString());

        disconnect();
        waitFor(() -> tabs() == 1);
    }

    @Test
    @Config(shadows = StandInUsbSensor.UsbManagerShadow.class)
    public void usbModbusSetupFramesCarryTheirCrcAndTheAckEnablesTheButtons() {
        // The sensor is plugged in before the screen starts so the screen can find it.
        StandInUsbSensor sensor = new StandInUsbSensor("/dev/bus/usb/001/002").plugIn();
        sv = start(SensorViewerActivity.class, new Intent());
        sv.findViewById(R.id.modbus_toggle_button).performClick();
        // Update stays disabled until the sensor acknowledges the connection.
        assertFalse(sv.findViewById(R.id.update_modbus).isEnabled());
        sv.findViewById(R.id.connect).performClick();
        // Both buttons are enabled only after the connect frame's acknowledgement.
        waitFor(() -> sv.findViewById(R.id.update_modbus).isEnabled() && sv.findViewById(R.id.reboot).isEnabled());

        ((Spinner) sv.findViewById(R.id.spinner_protocol)).setSelection(1);   // RS485
        ((EditText) sv.findViewById(R.id.editNum_address)).setText("17");
        // Lets the spinner and text changes settle before the update reads them.
        idle();
        sv.findViewById(R.id.update_modbus).performClick();
        waitFor(() -> sensor.address == 17);
        // The RS485 choice at spinner index 1 is recorded by the sensor as protocol 0.
        assertEquals(0, sensor.protocol);
        sv.findViewById(R.id.reboot).performClick();
        waitFor(() -> sensor.rebooted && sensor.frames.size() == 4);   // ESC, protocol, address, reboot: all ACKed
    }

    @Test
    public void customCommandReachesTheInstrumentAndTheFilesOpen() {
        StandInInstrument d = new StandInInstrument("BluPoint-0001", ADDR);
        connect(d);
        sv.findViewById(R.id.custom_command_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The ucom box prefixes the command, so "interval 30" is sent as "ucom interval 30".
        dialog.findViewById(R.id.ucom_command_checkbox).performClick();
        ((EditText) dialog.findViewById(R.id.command)).setText("interval 30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The device's reply shows in the log as "interval=30".
        waitFor(() -> text(R.id.sens_conn_log).contains("interval=30"));
        assertTrue(d.commands.contains("ucom interval 30"));

        disconnect();
        sv.findViewById(R.id.custom_command_button).performClick();
        EditText command = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.command);
        command.setText("ver");
        // The keyboard's send action submits without the OK button; with no device connected only
        // an error is logged.
        command.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(text(R.id.sens_conn_log).endsWith("Error sending command, no device connected."));

        sv.findViewById(R.id.bt_view_data_button).performClick();
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(sv).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backgroundScanRunsInTheForegroundStoresReadingsAndStopsFromItsNotification() throws Exception {
        // Set before the scan starts, so the scan runs with LE extended advertising reported as
        // unsupported.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsLeExtendedAdvertisingSupported(false);
        StandInInstrument d = device(new StandInInstrument("BluPoint-0001", ADDR));
        sv = start(SensorViewerActivity.class, new Intent());
        // Starts the background scan, run by BTService as a foreground service.
        sv.findViewById(R.id.bt_button_text).performClick();
        idle();
        BTService service = StandInHost.service(BTService.class);
        assertTrue(BTService.getScanMode());
        waitFor(d::isConnected);
        d.notifyData(d.values);   // the instrument sends its reading
        // The scan disconnects after taking the reading; the record check comes before stored() so
        // it never dereferences a missing record.
        waitFor(() -> !d.isConnected() && db(x -> x.instrumentsDao().findByName("123451789")) != null && stored() >= 1);

        Notification running = shadowOf(service).getLastForegroundNotification();
        // The first action of the foreground notification is "Stop".
        assertEquals("Stop", running.actions[0].title.toString());
        // Sending its pending intent ends scan mode as a tap would.
        running.actions[0].actionIntent.send();
        idle();
        assertFalse(BTService.getScanMode());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 reports how many instruments the scan read, here one.
        assertEquals("1 instrument was scanned for new readings.",
                shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString());
    }
}
