/*
 * Drives LoggerActivity through Robolectric against a StandInLogger registered with device(),
 * covering the connect, extract, tools, debug and settings pages and one case with no device at
 * all. Most tests begin with connect(), which fills the logger with three readings, opens the
 * screen, runs the device picker by hand and feeds its result back. Asynchronous results are
 * awaited by polling screen text, broadcasts, the database or the logger's command list, and
 * passTime advances the main looper's clock a second per round where the app runs on timers. The
 * fields logger and activity are set by connect() and read by every helper.
 */
package com.dorriren.BluPoint.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.BTService.BTService;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.FileExplorerDialog.FileExplorerActivity;
import com.dorriren.BluPoint.Fragments.LoggerSettingsFragment;
import com.dorriren.BluPoint.LoggerActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInLogger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The older logger screen (LoggerActivity): connect, extract, tools, debug and settings pages. */
public class LoggerActivityTest extends AppTest {
    private StandInLogger logger;
    private LoggerActivity activity;

    /** BTService keeps its logs in static lists, which the screen replays: start each test without. */
    @Before
    public void clearLogs() {
        // Null lists are skipped so that a list which has not been created yet does not throw
        // here.
        Stream.of(BTService.getLog(), BTService.getDebugLog()).filter(Objects::nonNull).forEach(List::clear);
    }

    private void connect() {
        connect(false);
    }

    /** A logger holding three readings, the first of which was read before; recreated first rebuilds the screen, as a rotation does. */
    private void connect(boolean recreated) {
        // The device name and the key are what the picker row and the uuid field show, and
        // connectShowsLoggerDetails expects the second one back unchanged.
        logger = new StandInLogger("BluLog-0042", "00:11:22:33:44:55");
        // The hours 10, 11 and 12 give three readings, each for the instrument whose readings file
        // dlog() opens.
        for (int h = 10; h < 13; h++) {
            logger.addReading(LocalDateTime.of(2024, 5, 1, h, 0), "123431001", new double[]{1.5, 2.25, 20.0}, new int[]{1, 1, 2});
        }
        // Marks the first reading as already read: with three stored and one read, the screen
        // shows 3 in total and 3 - 1 = 2 new.
        logger.numRead = 1;
        // packets 2 s apart: the app parses each on its own thread, so ones sent at once may overtake
        logger.packetMillis = 2000;
        device(logger);
        // The bottom navigation, the dialogs and the views read by text() all belong to this
        // activity, so it must be set before any helper runs.
        activity = start(LoggerActivity.class, null, recreated);
        activity.findViewById(R.id.bt_logger_connect_button).performClick();
        // Robolectric records the launch instead of starting the picker, so the test starts
        // ConnectActivity itself with that intent and hands its result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity connect = start(ConnectActivity.class, request.intent);
        // The first row is the only registered device.
        rows(connect.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(connect).getResultCode(),
                shadowOf(connect).getResultIntent());
        // The interval shows last among the details the tests assert on, so this is the sign that
        // the details have arrived.
        waitFor(() -> text(R.id.interval_value).endsWith("min."));
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and reads only the current text, so
     * callers wait first when the value comes in asynchronously.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets looper time pass, a second per round, until the condition holds. */
    private static void passTime(BooleanSupplier condition) {
        // Each round idles before it checks, so time always passes at least once, even when the
        // condition already holds.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    /**
     * The connection log on the connect page, where download progress and errors appear.
     */
    private String log() {
        return text(R.id.connection_log);
    }

    @Test
    public void connectShowsLoggerDetails() {
        connect();
        // The id shown comes from the logger's replies and not from the device name given in
        // connect().
        assertEquals("LOG0001", text(R.id.id_value));
        assertEquals("00:11:22:33:44:55", text(R.id.uuid_value));
        assertEquals("3", text(R.id.num_readings_value));
        assertEquals("2", text(R.id.num_new_readings_value));
        assertEquals("3.65", text(R.id.battery_value));
        assertEquals("5 min.", text(R.id.interval_value));
        // The signal strength and a quality word are separated by two spaces.
        assertEquals("-60  Good", text(R.id.rssi_value));
        assertEquals("Connected", text(R.id.connection_status));
    }

    @Test
    public void aRecreatedScreenShowsTheConnectionOnItsRestoredPage() {
        connect(true);
        assertEquals("Connected", text(R.id.connection_status));
    }

    @Test
    public void extractNewThenAllStoresExportsAndEstimatesTime() throws Exception {
        connect();
        activity.findViewById(R.id.bt_extract_button_new).performClick();
        // the download's end is announced twice, the second time racing the count: wait for both
        passTime(() -> log().contains("2 of 3 readings extracted")
                && broadcasts(BTService.LOGGER_DOWNLOAD_FINISHED, null).size() == 2);
        // Runs what the second broadcast left queued before the counters are read.
        idle();
        // After a new-only download the new count drops from 2 to 0 while the total stays 3.
        assertEquals("0", text(R.id.num_new_readings_value));
        assertEquals("2", text(R.id.readings_processed_count));
        // Only the two new readings are stored after the first download.
        assertEquals(2, (int) db(d -> d.readingsDao().findAllReadingsOrderInst().size()));

        activity.findViewById(R.id.bt_extract_button).performClick();
        // The full download counts all three readings, the one read before included.
        assertEquals("3", text(R.id.readings_total));
        assertEquals("Downloading", text(R.id.logger_status_text));
        // the estimate after 5 s: 2 of 3 readings in, one more to come
        passTime(() -> ((Chronometer) activity.findViewById(R.id.time_rem)).isCountDown());
        // Keeps advancing time until the last reading is in; the countdown reached just above has
        // no effect on the counts.
        passTime(() -> log().contains("3 of 3 readings extracted"));
        assertEquals("3", text(R.id.readings_processed_count));
        assertEquals("Idle", text(R.id.logger_status_text));
        // The readings file then holds the earliest reading, the one the new-only download left
        // out.
        waitFor(() -> read(dlog()).contains("2024/05/01 10:00:00,LOG0001"));
        // getnext commands are left out, so the check covers only the two download requests and
        // their order.
        assertEquals(Arrays.asList("getnew", "getall"), logger.commands.stream()
                .filter(c -> c.startsWith("get") && !c.equals("getnext")).collect(Collectors.toList()));
    }

    @Test
    public void toolsViewDataCalibrateClockArchiveErase() throws Exception {
        connect();
        // The view-data button opens the file explorer, which is recorded and not started.
        activity.findViewById(R.id.bt_view_data_button).performClick();
        assertEquals(FileExplorerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickText("Calibrate");
        // The calibration reply appears in the debug log, which lives on the debug page but is
        // readable from here.
        waitFor(() -> text(R.id.debug_log).contains("x_offset: 0.012"));

        // a logger clock that runs ahead is offered a fix too
        logger.clock = LocalDateTime.now().plusHours(1);
        clickText("Logger time");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Logger Time".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        yes();
        waitFor(() -> log().contains("Gateway time within acceptable margins"));
        // After YES the logger clock is within a minute of the phone's, in either direction.
        assertTrue(Math.abs(Duration.between(logger.clock, LocalDateTime.now()).getSeconds()) < 60);

        activity.findViewById(R.id.bt_extract_button_new).performClick();
        // Waits until the newest of the two new readings, at 12:00, is written to the file.
        passTime(() -> log().contains("2 of 3 readings extracted") && read(dlog()).contains("12:00:00"));
        // Overwrites the file with one junk line so the check below can show that archiving
        // rewrites it.
        Files.write(dlog().toPath(), "stale\n".getBytes());
        clickText("Archive readings");
        assertEquals("Readings Archived", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The file now starts at the 11:00 reading, the first of the two new ones, so the junk
        // line is gone.
        waitFor(() -> read(dlog()).startsWith("2024/05/01 11:00:00,LOG0001"));

        // Erasing asks twice: the first YES opens a second dialog, checked below before the second
        // YES.
        activity.findViewById(R.id.bt_logger_erase_button).performClick();
        yes();
        assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        waitFor(() -> text(R.id.num_readings_value).equals("0"));
        // The erase reaches the logger, which is left with no readings.
        assertTrue(logger.readings.isEmpty());
    }

    @Test
    public void debugPageCommandsScanRowsAndCountdown() {
        connect();
        // A nearby device key and its instrument id, which the scan below lists as one row.
        logger.nearby.put("0A0B0C0D0E0F", "123431002");
        // The scan lasts 15 seconds of looper time, long enough for the countdown to show.
        logger.scanMillis = 15000;
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        command("ver", true);
        waitFor(() -> text(R.id.debug_log).contains("<BluLog 2.0"));
        // Unticked, the same text goes out bare as "ver".
        command("ver", false);
        waitFor(() -> logger.commands.contains("ver"));
        assertTrue(logger.commands.contains("ucom ver"));

        activity.findViewById(R.id.logger_scan_button).performClick();
        assertEquals("Scanning...", text(R.id.logger_status_text));
        passTime(() -> text(R.id.discovery_scan_timer).startsWith("Time Remaining: "));
        // The scan button stays disabled while the scan runs and is enabled again after it ends.
        assertFalse(activity.findViewById(R.id.logger_scan_button).isEnabled());
        passTime(() -> text(R.id.discovery_scan_message).equals("Scan Finished!")
                && !rows(activity.findViewById(R.id.debug_item_recycler)).isEmpty());
        assertTrue(activity.findViewById(R.id.logger_scan_button).isEnabled());
        View row = rows(activity.findViewById(R.id.debug_item_recycler)).get(0);
        assertEquals("123431002", ((TextView) row.findViewById(R.id.item_instrument_id)).getText().toString());
        // The twelve-digit key is shown split into colon-separated pairs.
        assertEquals("0A:0B:0C:0D:0E:0F", ((TextView) row.findViewById(R.id.item_device_uuid)).getText().toString());
    }

    @Test
    public void testReadingIsStoredForTheInstrumentTheLoggerAnnounced() {
        connect();
        // The logger announces an instrument id that no reading has used yet.
        logger.notifyId("123461789");
        // The app creates an instrument row for the announced id.
        waitFor(() -> db(d -> d.instrumentsDao().findByName("123461789")) != null);
        int id = db(d -> d.instrumentsDao().findByName("123461789")).getId();
        // The worker fragment must have switched to that instrument before a test reading is asked
        // for.
        waitFor(() -> Objects.equals(activity.mWorkerFragment.getCurrentInstrumentID(), id));
        // Calls the button handler directly; the view argument is not needed here.
        activity.onTestClick(null);
        // the id's fifth digit gives the count of values: six of them, parsed as a reading of 10 to 500
        waitFor(() -> broadcasts(BTService.ACTION_DATA_AVAILABLE, "data").stream()
                .anyMatch(i -> i.getStringExtra("data").startsWith("Readings: ")
                        && i.getStringExtra("data").split(", ").length == 6));
        String reading = broadcasts(BTService.ACTION_DATA_AVAILABLE, "data").stream().map(i -> i.getStringExtra("data"))
                .filter(d -> d.startsWith("Readings: ")).findFirst().get();
        // substring(10) removes the 10 characters of "Readings: ", leaving only the
        // comma-separated values.
        for (String value : reading.substring(10).split(", ")) {
            assertTrue(value, Double.parseDouble(value) >= 10 && Double.parseDouble(value) <= 500);
        }
    }

    @Test
    public void commandSentWithoutLoggerIsReported() {
        // No connect(): the screen opens with no device.
        activity = start(LoggerActivity.class, null);
        activity.findViewById(R.id.custom_command_button).performClick();
        EditText field = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.command);
        field.setText("ver");
        // The send action of the keyboard sends the command without the dialog's button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertTrue(log().contains("Error sending command, no device connected."));
    }

    @Test
    public void settingsAreSentToTheLogger() {
        connect();
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        idle();
        LoggerSettingsFragment settings = (LoggerSettingsFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof LoggerSettingsFragment).findFirst().get();
        // what each preference's dialog does on OK
        ((EditTextPreference) settings.findPreference("ppv_threshold")).setText("7");
        ((ListPreference) settings.findPreference("ppv_range")).setValue("4");
        ((ListPreference) settings.findPreference("read_interval")).setValue("02");
        // The list value "02" reaches the logger as an interval of "120".
        waitFor(() -> logger.xlThres.equals("7") && logger.xlRange.equals("4") && logger.interval.equals("120"));
    }

    private File dlog() {
        // Under external storage, one folder per day and one file per instrument, named after the
        // instrument id used in connect().
        return new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/readings/123431001.dlog");
    }

    /** Presses the positive button of the latest dialog. */
    private static void yes() {
        // Throws a NullPointerException when no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler and the work it posts run before the caller checks
        // anything.
        idle();
    }

    /** Sends a custom command from the debug page, with or without the ucom box ticked. */
    private void command(String command, boolean ucom) {
        // The button opens a dialog, which is then the latest one.
        activity.findViewById(R.id.custom_command_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.command)).setText(command);
        ((CheckBox) dialog.findViewById(R.id.ucom_command_checkbox)).setChecked(ucom);
        yes();
    }

    /** Clicks the screen's button with this label. */
    private void clickText(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on text containing the label, searching the
        // whole window; the first match is clicked and an empty result throws.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }
}
