/*
 * Drives the ViewPoint screen under Robolectric against StandInInstrument objects, storing an
 * instrument row and its zero reading in the app database where a test needs them. connect()
 * registers the device, starts ViewActivity, runs a BTService scan and hands back a picker result
 * holding the device address, then waits for the Connected label. Replies come through worker
 * threads and the screen uses timers, so waits go through until(), which advances both real time
 * and the main looper's clock. Tests cover instrument details, the live reading tables and their
 * units, the save interval, the tilt and vibrating-wire panels, and typed commands with their log
 * file.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.standin.StandInInstrument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

public class ViewActivityTest extends AppTest {
    /**
     * One address shared by every device these tests connect to.
     */
    private static final String ADDR = "00:11:22:33:44:08";
    /** 5 points, type 1 (the id's characters 4 and 5). */
    private static final String PLAIN_ID = "123451789";
    /**
     * One day in milliseconds, 86,400,000, used to put the zero time two days back.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private ViewActivity va;

    @Before
    public void realTimers() {
        // the tilt panel's query sequence runs on a CountDownTimer: let it tick on the screen's clock
        System.setProperty("robolectric.useRealCountDownTimer", "true");
    }

    @After
    public void plainTimers() {
        // Cleared after each test so that the property does not carry over to other tests in the
        // same JVM.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** Opens the screen, picks the device through the connect button and waits for the link. */
    private void connect(StandInInstrument d) {
        device(d);
        va = start(ViewActivity.class, new Intent());
        va.findViewById(R.id.bluetooth_connection_button).performClick();
        Intent picker = shadowOf(va).getNextStartedActivityForResult().intent;
        // The picker activity is never launched here, so its scan is started directly and its
        // result is supplied below.
        BTService.startActionStartScan(app);   // the picker's scan
        idle();
        // The result carries the device address under the "uuid" extra, paired with the intent the
        // screen asked with.
        shadowOf(va).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("uuid", d.address));
        until(() -> text(R.id.bluetooth_status).equals("Connected"));
    }

    /**
     * Like waitFor, but the screen's clock runs too (timers, the service's delayed getc). Commands
     * go out through workers that wait 1 to 3 s each: allow for a few in a row.
     */
    private static void until(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, because the device answers from other threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round idles and checks first, so a condition already met returns without moving
            // the clock.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms but sleeps only 10 ms of real time, so
            // timers run ahead of wall time while worker threads still get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure so that the test stops instead of
                // looping on.
                throw new AssertionError(e);
            }
        }
    }

    private String text(int id) {
        return ((TextView) va.findViewById(id)).getText().toString();
    }

    private String cell(int list, int row, int id) {
        return ((TextView) rows(va.findViewById(list)).get(row).findViewById(id)).getText().toString();
    }

    /** Stores the instrument with its details, a zero time two days back and its zero reading. */
    private void storeInstrument(double... zero) {
        db(d -> {
            // Location, level and borehole set here are the values
            // connectShowsTheDeviceAndTheStoredInstrument expects on screen.
            Instruments i = new Instruments(PLAIN_ID, false);
            i.setType("1");
            i.setLocation("North wall");
            i.setLevel("L2");
            i.setBorehole("BH7");
            i.setZeroTimeStamp(System.currentTimeMillis() - 2 * DAY);
            d.instrumentsDao().insert(i);
            // The zero reading is timed 1 s after the zero time and uses the id of the row just
            // inserted; each value is stored as its Double.toString text, for example 9 as "9.0".
            Readings r = new Readings(d.instrumentsDao().findByName(PLAIN_ID).getId(), System.currentTimeMillis() - 2 * DAY + 1000, false);
            for (int n = 0; n < zero.length; n++) {
                r.setReading(n, Double.toString(zero[n]));
            }
            d.readingsDao().insert(r);
            // db() expects a value back, so the lambda returns null.
            return null;
        });
    }

    private int storedReadings() {
        // The count includes the stored zero reading, which is why a fresh connection shows 1.
        return db(d -> d.readingsDao().getNumReadings(d.instrumentsDao().findByName(PLAIN_ID).getId()));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types a value into the latest input dialog and presses OK. */
    private void enter(String value) {
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void connectShowsTheDeviceAndTheStoredInstrument() {
        storeInstrument(1, 2, 3, 4, 9);
        connect(new StandInInstrument("BluPoint-0001", ADDR));
        assertEquals("BluPoint-0001", text(R.id.bt_name));
        assertEquals(ADDR, text(R.id.bt_uuid));
        // Voltage and RSSI arrive after the name and address, and the stored details after those,
        // so each group gets its own wait.
        until(() -> text(R.id.voltage).equals("3.65") && text(R.id.bluetooth_rssi).equals("-60 Good"));
        until(() -> text(R.id.inst_loc).equals("North wall") && text(R.id.inst_reading_count).equals("1"));
        assertEquals("Type 1", text(R.id.inst_type));
        assertEquals("L2", text(R.id.inst_lev));
        assertEquals("BH7", text(R.id.inst_bore));
        // The zero date appears as dd-MM-yyyy of two days ago, followed by its time.
        assertTrue(text(R.id.zero_date_time).startsWith(LocalDate.now().minusDays(2).format(
                java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
        assertEquals("1", text(R.id.inst_reading_count));
    }

    @Test
    public void liveReadingsFillBothTablesInEitherUnits() {
        storeInstrument(10, 11, 12, 13, 19);
        StandInInstrument d = new StandInInstrument("BluPoint-0001", ADDR);
        // The live values differ from the stored zero (10, 11, 12, 13, 19) only in the last point,
        // 20, and every point uses unit code 22.
        d.values = new double[]{10, 11, 12, 13, 20};
        d.units = new int[]{22, 22, 22, 22, 22};
        connect(d);
        until(() -> text(R.id.readingStatus).equals(va.getString(R.string.text_connected_readings_available))
                && ((RecyclerView) va.findViewById(R.id.data_body_1)).getAdapter().getItemCount() == 5
                && ((RecyclerView) va.findViewById(R.id.data_body_2)).getAdapter().getItemCount() == 5
                && !cell(R.id.data_body_1, 1, R.id.delta_t).equals("0.00"));   // the zero is looked up on its own thread
        // row 1 (mm): against the zero reading, (last - point) now minus (last - point) at zero
        assertEquals("11.00", cell(R.id.data_body_1, 1, R.id.reading_value));
        // Row 1: now 20 - 11 = 9, at zero 19 - 11 = 8, so the change is 9 - 8 = 1.00.
        assertEquals("1.00", cell(R.id.data_body_1, 1, R.id.delta_t));

        // Clicking the second column header checks its alternate button and shows inches: 11 mm /
        // 25.4 = 0.433, shown as 0.43.
        va.findViewById(R.id.reading_2).performClick();
        assertEquals(R.id.reading_2_b, ((RadioGroup) va.findViewById(R.id.units_group_2)).getCheckedRadioButtonId());
        assertEquals("0.43", cell(R.id.data_body_1, 1, R.id.reading_value));
        assertEquals("in", cell(R.id.data_body_1, 1, R.id.reading_unit));

        // The more-data button swaps the first table out for the second.
        va.findViewById(R.id.more_data_button).performClick();
        assertEquals(View.VISIBLE, va.findViewById(R.id.data_body_2).getVisibility());
        assertEquals(View.GONE, va.findViewById(R.id.data_body_1).getVisibility());
        // row 0 (°C): a change of 1 °C is 1.8 °F, 0.9 °F a day
        until(() -> cell(R.id.data_body_2, 0, R.id.reading_value).equals("1.80"));
        assertEquals("0.9000", cell(R.id.data_body_2, 0, R.id.delta_t));
        // reading_1_b switches the second table from changes against the zero to changes against
        // the previous reading.
        va.findViewById(R.id.reading_1_b).performClick();
        // against the previous reading (the zero, two days back): change 1.00, 0.5 a day
        until(() -> cell(R.id.data_body_2, 1, R.id.reading_value).equals("1.00")
                && cell(R.id.data_body_2, 1, R.id.delta_t).equals("0.5000"));
        // The rate unit follows the column's unit, per day.
        assertEquals("mm/day", cell(R.id.data_body_2, 1, R.id.delta_unit));
    }

    @Test
    public void saveIntervalDecidesWhatIsStoredAndFiled() throws Exception {
        storeInstrument(1, 2, 3, 4, 9);
        StandInInstrument plain = new StandInInstrument("BluPoint-0001", ADDR);
        connect(plain);
        until(() -> text(R.id.readingStatus).equals(va.getString(R.string.text_connected_readings_available)));
        assertEquals(1, storedReadings());  // "Manual": the live reading is not stored

        // The save-interval dialog holds a seek bar where progress 1 stands for All Readings.
        va.findViewById(R.id.save_reading_interval_menu).performClick();
        View rate = shadowOf(dialog()).getView();
        SeekBar bar = rate.findViewById(R.id.rate_value);
        bar.setProgress(1);
        // setProgress does not fire onStopTrackingTouch, so the test calls it the way a finished
        // drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("All Readings", ((TextView) rate.findViewById(R.id.rate_value_text)).getText().toString());
        // Ticking to-file makes readings also go to the instrument's .dlog in today's folder,
        // which is checked below.
        rate.findViewById(R.id.to_file_checkbox).performClick();
        rate.findViewById(R.id.rate_ok_button).performClick();
        assertEquals("All Readings", text(R.id.save_reading_interval_value));

        // Sending the same values again gives a new live reading, which All Readings now stores.
        plain.notifyData(plain.values);
        until(() -> storedReadings() >= 2);
        File file = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/readings/" + PLAIN_ID + ".dlog");
        until(file::exists);
        // Existence and content are awaited separately; the file must end up holding the reading's
        // text.
        until(() -> read(file).contains("12.3"));
    }

    @Test
    public void tiltPanelSendsEachSettingAndShowsTheDevicesAnswer() {
        StandInInstrument tilt = new StandInInstrument("BluTilt-0001", ADDR);
        tilt.id = "123466789";
        connect(tilt);
        // The panel must be visible before its values are read.
        until(() -> va.findViewById(R.id.tilt_settings).getVisibility() == View.VISIBLE);
        // the panel queries the settings one a second
        until(() -> text(R.id.tilt_mode_value).equals("1 - Vector") && text(R.id.tilt_temp_offset_value).equals("0.5")
                && text(R.id.tilt_z_up_value).startsWith("0 ") && text(R.id.tilt_offset_z_value).equals("0"));
        // In mode 1, Vector, the reference box is shown.
        assertEquals(View.VISIBLE, va.findViewById(R.id.tilt_ref_box).getVisibility());

        va.findViewById(R.id.tilt_gain_x).performClick();
        // The gain 1.23456 ends up rounded to three decimals, 1.235, both on the device and in the
        // label; the temperature offset shows as 0.29 while the device's temp property ends in "
        // 29".
        enter("1.23456");
        va.findViewById(R.id.tilt_temp_offset).performClick();
        enter("0.29");
        va.findViewById(R.id.tilt_set_ref_button).performClick();
        // Set-ref and raw-value are clicked without waiting: the raw reply "tilt x 12 y 34 z 56"
        // shows in the console, and the y offset label reads 34.
        va.findViewById(R.id.tilt_raw_value_button).performClick();
        until(() -> tilt.gains[0] == 1.235 && text(R.id.tilt_offset_y_value).equals("34")
                && tilt.props.get("temp").endsWith(" 29") && text(R.id.console).contains("tilt x 12 y 34 z 56")
                && text(R.id.tilt_gain_x_value).equals("1.235") && text(R.id.tilt_temp_offset_value).equals("0.29"));

        va.findViewById(R.id.tilt_mode).performClick();
        RadioGroup modes = (RadioGroup) shadowOf(dialog()).getView();
        ((android.widget.RadioButton) modes.getChildAt(2)).setChecked(true);
        // The third radio button of the mode dialog selects mode 2, Two Angle, after which the
        // z-up control is shown.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> tilt.props.get("tilt_mode").equals("tilt_mode=2") && text(R.id.tilt_mode_value).equals("2 - Two Angle"));
        assertEquals(View.VISIBLE, va.findViewById(R.id.tilt_z_up).getVisibility());

        va.findViewById(R.id.tilt_z_up).performClick();
        // The z-up dialog's view wraps its radio group as child 0. Button 3 sets tilt_z_up=3,
        // shown as 3 with +z and a downward arrow.
        RadioGroup zUp = (RadioGroup) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        ((android.widget.RadioButton) zUp.getChildAt(3)).setChecked(true);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        va.findViewById(R.id.tilt_get_ref_button).performClick();
        until(() -> tilt.props.get("tilt_z_up").equals("tilt_z_up=3") && tilt.commands.contains("ucom tilt_ref")
                && text(R.id.tilt_z_up_value).equals("3 (+z \u2193)"));

        // refresh: the settings are queried again
        tilt.commands.clear();
        // The click handler is called directly with a null view.
        va.onTiltRefreshClick(null);
        until(() -> tilt.commands.contains("ucom tilt_offset"));
    }

    @Test
    public void wirePanelReadsThePortRangesAndSetsThemThroughTheDialog() {
        StandInInstrument wire = new StandInInstrument("BluWire-0001", ADDR);
        wire.id = "123444789";   // type digit 4: vibrating wire, before its row is stored
        connect(wire);
        // "Ready!" with four entries in getWireData marks the port settings as read.
        until(() -> text(R.id.wire_status).equals("Ready!") && va.getWireData().size() == 4);
        assertEquals(View.VISIBLE, va.findViewById(R.id.vibrating_wire_frequency_range_menu).getVisibility());

        va.findViewById(R.id.vibrating_wire_frequency_range_menu).performClick();
        View ports = shadowOf(dialog()).getView();
        // Port 1 starts at 400.
        assertEquals("400", ((EditText) ports.findViewById(R.id.port_1_start)).getText().toString());
        ((EditText) ports.findViewById(R.id.port_2_start)).setText("550");
        // After OK, port 2 on the device starts at 550 and keeps its end of 1200, and a freq
        // command for port 4 with 400.0 and 1200.0 is also among the commands.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> wire.ports.get(2)[0] == 550 && wire.commands.contains("freq 4 400.0 1200.0"));
        assertEquals(1200, wire.ports.get(2)[1]);

        va.onWireRefreshClick(null);
        // The refresh shows "Requesting settings..." at once; port 2's entry then holds 550 at
        // index 1.
        assertEquals("Requesting settings...", text(R.id.wire_status));
        until(() -> text(R.id.wire_status).equals("Ready!") && va.getWireData().size() == 4);
        assertEquals("550", va.getWireData().get("2")[1]);
    }

    @Test
    public void typedCommandReachesTheDeviceAndTheConsoleAndLogs() throws Exception {
        StandInInstrument d = new StandInInstrument("BluPoint-0001", ADDR);
        connect(d);
        va.findViewById(R.id.enter_command_action_button).performClick();
        View popup = shadowOf(dialog()).getView();
        ((Spinner) popup.findViewById(R.id.command_type_dropdown)).setSelection(0);
        ((EditText) popup.findViewById(R.id.command_input_field)).setText("interval 30");
        // Command type 0 sends the text with "ucom " in front, as the device and console checks
        // show.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen's Bluetooth log in today's logs folder must also receive the reply.
        File log = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/logs/ViewPoint_btlogs.txt");
        until(() -> text(R.id.console).contains("interval=30") && read(log).contains("interval=30"));
        assertTrue(d.commands.contains("ucom interval 30"));
        assertTrue(text(R.id.console).contains(">ucom interval 30"));
        // The logs button opens FileExplorerActivity.
        va.findViewById(R.id.connection_logs_button).performClick();
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(va).getNextStartedActivity().getComponent().getClassName());
    }
}
