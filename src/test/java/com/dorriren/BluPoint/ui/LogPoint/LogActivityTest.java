/*
 * Drives the LogPoint screen under Robolectric against StandInLogger and StandInGateway objects
 * passed to AppTest's device(). Each test starts with connect(). It clicks the connection button,
 * starts ConnectActivity with the request intent LogPoint issued, picks the first row, hands the
 * picker's result back and waits until the interval label shows minutes. Device replies arrive off
 * the main thread, so checks go through waitLong, and dialogs are answered with answerDialog. The
 * tests then read labels, the console text, the database, the exported .dlog file and the commands
 * and state that the device object recorded.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInGateway;
import com.dorriren.BluPoint.standin.StandInHost;
import com.dorriren.BluPoint.standin.StandInLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

public class LogActivityTest extends AppTest {
    /**
     * Set by connect() in every test, then read back for the commands, readings, clock, interval
     * and settings that the device received.
     */
    private StandInLogger logger;
    private LogActivity activity;

    /** Opens LogPoint and connects it, through the connect screen, to the given logger. */
    private void connect(StandInLogger device) {
        // Keeps what device() returns so that later assertions inspect the same object the app
        // talks to.
        logger = device(device);
        activity = start(LogActivity.class, null);
        activity.findViewById(R.id.bluetooth_connection_button).performClick();
        // The connection button starts ConnectActivity for a result, and the shadow supplies that
        // intent so the picker can be started with the same extras.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity connect = start(ConnectActivity.class, request.intent);
        // the connect list shows loggers, gateways among them
        rows(connect.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        // Robolectric does not route a result between two activities started on their own, so
        // LogPoint is handed the picker's result directly.
        shadowOf(activity).receiveResult(request.intent, shadowOf(connect).getResultCode(),
                shadowOf(connect).getResultIntent());
        // The interval label ending in "min." is taken as the sign that the connect sequence has
        // read the device's details; checks made earlier could see blank labels.
        waitLong(() -> text(R.id.interval_value).endsWith("min."));
    }

    /** Waits up to 15 s: LogActivity defers its commands by 1-3 s each. */
    private static void waitLong(BooleanSupplier condition) {
        // Polls through StandInHost.waitFor with a limit of 15000 ms.
        StandInHost.waitFor(condition, 15000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String console() {
        return text(R.id.console);
    }

    /** Picks an item of the latest single-choice dialog (-1: none) and presses its positive button. */
    private void answerDialog(int item) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With -1 the list is left untouched, which serves plain confirmation dialogs and pressing
        // OK with nothing chosen.
        if (item >= 0) {
            dialog.getListView().setItemChecked(item, true);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** EXTRACT ALL, confirmed; returns the .dlog export of instrument 123431001 once written. */
    private String extract() throws Exception {
        activity.findViewById(R.id.bt_button_extract).performClick();
        answerDialog(-1);
        // Moves the main looper's clock 6 s ahead so that the extraction's deferred commands fire
        // without a real six-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The export folder is named after today's date, so the path is rebuilt from
        // LocalDate.now() each time this runs.
        File dlog = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/readings/123431001.dlog");
        // The console message alone is not enough: the file must also exceed 100 bytes so that its
        // content is there before it is read.
        waitLong(() -> console().contains("2 of 2 readings extracted") && dlog.length() > 100);
        return new String(Files.readAllBytes(dlog.toPath()));
    }

    /** Clicks a view, then waits until the condition holds. */
    private void clickAndWait(int id, BooleanSupplier done) {
        activity.findViewById(id).performClick();
        waitLong(done);
    }

    /** The scan list's first row, laid out. */
    private View firstScanRow() {
        return rows(activity.findViewById(R.id.debug_item_recycler)).get(0);
    }

    /** Whether the scan list shows a row (its lines are taken in on their own threads). */
    private boolean scanRows() {
        return !rows(activity.findViewById(R.id.debug_item_recycler)).isEmpty();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private StandInLogger bluLog() {
        // Two readings of instrument 123431001, an hour apart on 2024-05-01, each with three
        // channel values and one unit code per channel; the second reading's 1.75 is the value
        // later checked as "+ 1.8".
        StandInLogger l = new StandInLogger("BluLog-0042", "00:11:22:33:44:55");
        l.addReading(LocalDateTime.of(2024, 5, 1, 10, 0), "123431001", new double[]{1.5, 2.25, 20.0}, new int[]{1, 1, 2});
        l.addReading(LocalDateTime.of(2024, 5, 1, 11, 0), "123431001", new double[]{1.75, 2.5, 21.0}, new int[]{1, 1, 2});
        return l;
    }

    @Test
    public void connectShowsDetailsAndFamilyControls() {
        connect(bluLog());
        // RSSI is waited for on its own, and only its leading "-60" is compared because a quality
        // word may follow the number.
        waitLong(() -> text(R.id.bluetooth_rssi).startsWith("-60"));
        assertEquals("BluLog-0042", text(R.id.bt_name));
        assertEquals("00:11:22:33:44:55", text(R.id.uuid_text));
        assertEquals("2", text(R.id.num_readings_value));
        assertEquals("3.65", text(R.id.voltage));
        assertEquals("5 min.", text(R.id.interval_value));
        assertEquals("Idle", text(R.id.device_status));
        // A logger gets the vibrating-wire scan and extract controls enabled while the beacon read
        // stays disabled.
        assertTrue(activity.findViewById(R.id.scan_vibrating_wire_action_button).isClickable());
        assertTrue(activity.findViewById(R.id.bt_button_extract).isClickable());
        assertFalse(activity.findViewById(R.id.read_beacon_button).isClickable());
        // OK on the range menu with nothing chosen changes nothing
        assertEquals("-", text(R.id.bluseis_range_value));
        activity.findViewById(R.id.bluseis_range).performClick();
        answerDialog(-1);
        // Four seconds of looper time covers the one-to-three-second deferral, so any range
        // command would already have reached the logger before the command list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("-", text(R.id.bluseis_range_value));
        assertFalse(logger.commands.stream().anyMatch(c -> c.startsWith("ucom xl_range")));
    }

    @Test
    public void extractAllStoresAndExportsReadings() throws Exception {
        connect(bluLog());
        // extract() returns only after the console reports both readings and the file has content.
        String export = extract();
        assertEquals("2", text(R.id.readings_count));
        assertEquals("2", text(R.id.readings_total));
        assertTrue(console().contains("Readings successful"));
        // Both readings are also stored in the app database, counted through the readings DAO.
        assertEquals(2, (int) db(d -> d.readingsDao().findAllReadingsOrderInst().size()));
        // The first export line is the 10:00 reading in the default settings: a yyyy/MM/dd date,
        // commas between fields, 1.5, 2.25 and 20.0 written as "+ 1.5", "02.250" and "20.000", and
        // a CRLF ending. The export text is the failure message, so a mismatch prints it.
        assertTrue(export, export.startsWith("2024/05/01 10:00:00,LOG0001,31,001,+ 1.5,02.250,20.000\r\n"));
    }

    @Test
    public void exportFollowsChosenDateFormatAndDelimiter() throws Exception {
        connect(bluLog());
        activity.findViewById(R.id.set_date_format).performClick();
        // Item 2 of the date-format menu is dd/MM/yyyy HH:mm:ss and item 1 of the delimiter menu
        // is Tab, as the two label checks confirm.
        answerDialog(2);
        activity.findViewById(R.id.delimiter).performClick();
        answerDialog(1);
        assertEquals("dd/MM/yyyy HH:mm:ss", text(R.id.date_format_value));
        assertEquals("Tab", text(R.id.delimiter_value));
        // The 11:00 reading shows both choices, a 01/05/2024 date and tabs between the fields; its
        // first value 1.75 appears rounded as "+ 1.8" while 2.5 and 21.0 keep three decimals.
        assertTrue(extract().contains("01/05/2024 11:00:00\tLOG0001\t31\t001\t+ 1.8\t02.500\t21.000\r\n"));
    }

    @Test
    public void wipeEmptiesTheLogger() {
        connect(bluLog());
        activity.findViewById(R.id.bt_erase).performClick();
        // Erasing asks for confirmation first, and OK with no item chosen lets the wipe go ahead.
        answerDialog(-1);
        waitLong(() -> text(R.id.num_readings_value).equals("0"));
        // The label reaching 0 checks the screen, and the logger's own empty list checks the
        // device.
        assertTrue(logger.readings.isEmpty());
    }

    @Test
    public void clockIsCheckedAndSet() {
        connect(bluLog());
        // Before asking, the console prints the device clock, 2024/05/06 07:08:09, which is far
        // from the host's time.
        clickAndWait(R.id.update_time_action_button, () -> console().contains("Does time need to be updated?"));
        assertTrue(console().contains("Connected gateway's time: 2024/05/06 07:08:09"));
        // After the first confirmation and the console's "No" line, the logger clock must lie
        // within 30 s of the host's current time.
        answerDialog(-1);
        waitLong(() -> console().contains("\n>No"));
        assertTrue(Math.abs(Duration.between(logger.clock, LocalDateTime.now()).getSeconds()) < 30);
        // A second dialog is confirmed, and the test ends once a command starting with "ucom utc "
        // has reached the logger.
        answerDialog(-1);
        waitLong(() -> logger.commands.stream().anyMatch(c -> c.startsWith("ucom utc ")));
    }

    @Test
    public void readingIntervalIsSet() {
        connect(bluLog());
        activity.findViewById(R.id.read_interval).performClick();
        // Item 0 of the interval menu is one minute: the logger stores "1", the detail label reads
        // "1 min." and the menu label reads "1 minute".
        answerDialog(0);
        waitLong(() -> text(R.id.interval_value).equals("1 min."));
        assertEquals("1", logger.interval);
        assertEquals("1 minute", text(R.id.read_interval_value));
    }

    @Test
    public void gatewayBluetoothScanListsInstrumentsWithHealthAndChannels() {
        StandInGateway gateway = new StandInGateway("BluGate-0007", "00:11:22:33:44:66", false);
        // One instrument, 123431001, is placed near the gateway under a twelve-digit hex address;
        // the scan row shows that address split into colon-separated pairs.
        gateway.nearby.put("A1B2C3D4E5F6", "123431001");
        connect(gateway);
        // Connecting to a gateway makes the fourth tab visible.
        assertEquals(View.VISIBLE, ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs))
                .getTabAt(3).view.getVisibility());
        // each line of the scan is taken in on its own thread: the row's line sets the data status
        clickAndWait(R.id.scan_bluetooth_action_button, () -> console().contains("mem: ")
                && text(R.id.dataStatus).equals("Connected, data available"));
        // The row shows the instrument id, the address, an RSSI starting at -65, a voltage of 3.6
        // and three channels, with one child view per channel in its additional section.
        View row = firstScanRow();
        assertEquals("123431001", rowText(row, R.id.item_instrument_id));
        assertEquals("A1:B2:C3:D4:E5:F6", rowText(row, R.id.item_device_uuid));
        assertTrue(rowText(row, R.id.item_device_rssi).startsWith("-65"));
        assertEquals("3.6", rowText(row, R.id.item_device_voltage));
        assertEquals("3", rowText(row, R.id.additional_data_total_channel));
        assertEquals(3, ((android.view.ViewGroup) row.findViewById(R.id.additional_item_section)).getChildCount());
        assertEquals("Connected, data available", text(R.id.dataStatus));
    }

    @Test
    public void loggerVibratingWireScanMultiplexerReadAndTypedCommand() {
        StandInLogger l = bluLog();
        // The nearby instrument 123431002 is what the vibrating-wire scan is expected to find.
        l.nearby.put("0A0B0C0D0E0F", "123431002");
        connect(l);
        clickAndWait(R.id.scan_vibrating_wire_action_button, () -> console().contains("mem: ") && scanRows());
        assertEquals("123431002", rowText(firstScanRow(), R.id.item_instrument_id));
        // Reading the scanned row sends a "dev mux" command carrying the instrument's address,
        // which the console echoes.
        clickAndWait(R.id.read_scanner_button, () -> console().contains("dev mux 0A0B0C0D0E0F"));
        // A typed command goes through an input dialog, and the test ends when the logger's reply
        // "xl_range=8" reaches the console.
        activity.findViewById(R.id.enter_command_action_button).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.command_input_field)).setText("xl_range");
        answerDialog(-1);
        waitLong(() -> console().contains("xl_range=8"));
    }

    @Test
    public void beaconFirmwareClockAndReading() {
        StandInLogger beacon = new StandInLogger("BluLink-0005", "00:11:22:33:44:77");
        beacon.nearby.put("0A0B0C0D0E10", "123431003");
        connect(beacon);
        // The time and date labels come from the device clock, and getCurrFirmware() must report
        // 2.0 before the firmware button is tried.
        waitLong(() -> text(R.id.time_value).equals("07:08:09") && Float.valueOf(2.0f).equals(activity.getCurrFirmware()));
        assertEquals("2024-05-06", text(R.id.date_value));
        // Waits until "ucom ver" has been received twice in all, counting any copy sent while
        // connecting.
        clickAndWait(R.id.firmware_version_action_button, () -> beacon.commands.stream().filter("ucom ver"::equals).count() == 2);
        clickAndWait(R.id.read_beacon_button, () -> console().contains("mem: ") && scanRows());
        assertEquals("123431003", rowText(firstScanRow(), R.id.item_instrument_id));
    }

    @Test
    public void bluVibeThresholdRangeAndCalibration() {
        StandInLogger vibe = new StandInLogger("BluVibe-0003", "00:11:22:33:44:88");
        // With type set to 301, the screen shows its BluVibe section.
        vibe.type = 301;
        connect(vibe);
        // The range and threshold read while connecting are kept in the default shared preferences
        // as "8" and "5", and the threshold dialog then opens showing 5.
        waitLong(() -> "8".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("ppv_range", null))
                && "5".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("ppv_threshold", null)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bluVibe_section).getVisibility());
        activity.findViewById(R.id.bluseis_threshold).performClick();
        EditText field = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.threshold_input_field);
        assertEquals("5", field.getText().toString());
        field.setText("7");
        answerDialog(-1);
        activity.findViewById(R.id.bluseis_range).performClick();
        // Item 1 of the range menu is 4 g.
        answerDialog(1);
        assertEquals("4 g", text(R.id.bluseis_range_value));
        // Calibration fills three offsets: z is waited on, and x and y are checked once it has
        // arrived.
        clickAndWait(R.id.bluseis_run_calib, () -> text(R.id.bluseis_z_offset_value).equals("0.981"));
        assertEquals("0.012", text(R.id.bluseis_x_offset_value));
        assertEquals("-0.020", text(R.id.bluseis_y_offset_value));
        // The threshold and range reach the logger only after their deferred commands run, so "7"
        // and "4" are waited for last.
        waitLong(() -> vibe.xlThres.equals("7") && vibe.xlRange.equals("4"));
    }
}
