/*
 * Each test stores instruments and readings through the DAOs, opens DataActivity, and drives it by
 * clicks and preference calls. It waits on shown text or stored rows because the screen loads and
 * saves on its own threads. Together the tests cover stepping through series and readings, metric
 * and imperial units, daily change, and the zero reading with changes against it. They also cover
 * marking readings for upload, editing details through the preference fragment and its date
 * dialogs, and adding and deleting series.
 */
package com.dorriren.BluPoint.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.DataActivity;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Fragments.DataInstrumentDetailsFragment;
import com.dorriren.BluPoint.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Predicate;

/** The stored data screen on a database filled through the DAOs. */
public class DataActivityTest extends AppTest {
    /**
     * T is an epoch-millisecond instant for the readings, and HOUR is one hour in milliseconds.
     */
    private static final long T = 1700000000000L;
    private static final long HOUR = 3600000L;
    private DataActivity screen;

    private DataActivity open() {
        screen = start(DataActivity.class, null);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Formats an instant in the default zone, as the screen shows it, so the expected text holds
     * in whatever zone the tests run in.
     */
    private static String shown(long time, String pattern) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern(pattern));
    }

    /** Waits until the table shows the reading taken at this time. */
    private void waitForReading(long time) {
        waitFor(() -> text(R.id.timestamp).equals(shown(time, "HH:mm:ss")));
    }

    private String cell(int table, int row, int id) {
        // Lays out the given table and reads the TextView with this id in the given row.
        return ((TextView) rows((RecyclerView) screen.findViewById(table)).get(row).findViewById(id)).getText().toString();
    }

    private Instruments stored(String id) {
        return db(d -> d.instrumentsDao().findByName(id));
    }

    private void waitForStored(String id, Predicate<Instruments> check) {
        waitFor(() -> check.test(stored(id)));
    }

    private void threeReadings(int iId) {
        // Per reading, value 0 goes 20, 21, 22 and value 1 goes 25.400, 25.908, 26.416, one hour
        // apart; values 2 and 3 stay 2 and 3.
        reading(iId, T, false, "20", "25.400", "2", "3");
        reading(iId, T + HOUR, false, "21", "25.908", "2", "3");
        reading(iId, T + 2 * HOUR, false, "22", "26.416", "2", "3");
    }

    @Test
    public void pickAnInstrumentAndBrowseItsReadings() {
        instrument("200241001", "1", i -> { });
        threeReadings(instrument("200341002", "1", i -> { }));
        open();
        // The instrument stored first, 200241001, is the one shown on opening.
        waitFor(() -> text(R.id.instrument_id).equals("200241001"));

        click(R.id.series_next_button);
        waitFor(() -> text(R.id.instrument_id).equals("200341002") && text(R.id.inst_reading_count).equals("3"));
        // Switching series shows that series' newest reading first.
        waitForReading(T + 2 * HOUR);
        assertEquals("Type 1", text(R.id.inst_type));
        click(R.id.oldest_reading_button);
        waitForReading(T);
        assertEquals(shown(T, "dd-MM-yyyy"), text(R.id.datestamp));
        click(R.id.next_reading_button);
        waitForReading(T + HOUR);
        click(R.id.prev_reading_button);
        waitForReading(T);
        click(R.id.newest_reading_button);
        waitForReading(T + 2 * HOUR);
        // 26.416 is shown to two places as 26.42 with unit mm, and 22 is shown as 22.00.
        waitFor(() -> cell(R.id.data_body_1, 1, R.id.reading_value).equals("26.42"));
        assertEquals("22.00", cell(R.id.data_body_1, 0, R.id.reading_value));
        assertEquals("mm", cell(R.id.data_body_1, 1, R.id.reading_unit));

        click(R.id.reading_2);
        idle();
        // reading_2 switches to imperial: 26.416 / 25.4 = 1.04 in, and 22 × 1.8 + 32 = 71.60.
        assertEquals("1.04", cell(R.id.data_body_1, 1, R.id.reading_value));
        assertEquals("in", cell(R.id.data_body_1, 1, R.id.reading_unit));
        assertEquals("71.60", cell(R.id.data_body_1, 0, R.id.reading_value));
        click(R.id.more_data_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.data_body_2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.data_body_1).getVisibility());
        // The second table replaces the first and lists four rows, as many as each reading has
        // values.
        waitFor(() -> rows((RecyclerView) screen.findViewById(R.id.data_body_2)).size() == 4);
        assertEquals("in/day", cell(R.id.data_body_2, 1, R.id.delta_unit));
    }

    @Test
    public void aUnitlessValueStaysAndTheDailyChangeIsAgainstTheDayBefore() {
        // Value 0 gets unit 0, so switching units must leave its 20 alone, shown as 20.000.
        int id = instrument("200341002", "1", i -> i.setReading0Unit(0));
        // Built in the default zone so 08:00 and the day break fall where the screen puts them:
        // readings at 08:00 and 16:00 on one day, then at 08:00 and 12:00 the next.
        long morning = LocalDateTime.of(2024, 3, 5, 8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        reading(id, morning, false, "20", "10", "2", "3");
        reading(id, morning + 8 * HOUR, false, "20", "12", "2", "3");
        reading(id, morning + 24 * HOUR, false, "20", "13", "2", "3");
        reading(id, morning + 28 * HOUR, false, "20", "14", "2", "3");
        open();
        waitForReading(morning + 28 * HOUR);
        click(R.id.reading_2);
        waitFor(() -> cell(R.id.data_body_1, 0, R.id.reading_value).equals("20.000"));
        // per day against the last reading of the day before (3 - 12), not its first (3 - 10)
        click(R.id.more_data_button);
        // The size of -0.0787 is 2 / 25.4: the newest 14 against the 12 read at 16:00 the day
        // before, in inches.
        waitFor(() -> rows((RecyclerView) screen.findViewById(R.id.data_body_2)).size() == 4
                && cell(R.id.data_body_2, 1, R.id.delta_t).equals("-0.0787"));
    }

    @Test
    public void setTheZeroReadingAndMarkReadingsForUpload() {
        int id = instrument("200341002", "1", i -> { });
        threeReadings(id);
        open();
        waitFor(() -> text(R.id.inst_reading_count).equals("3"));
        // Before any zero is set, the field shows the readings_no_zero text.
        assertEquals(screen.getString(R.string.readings_no_zero), text(R.id.zero_date_time));
        click(R.id.oldest_reading_button);
        waitForReading(T);
        click(R.id.next_reading_button);
        waitForReading(T + HOUR);

        click(R.id.set_zero_button);
        String zero = shown(T + HOUR, "dd-MM-yyyy HH:mm:ss");
        waitFor(() -> text(R.id.zero_date_time).equals(zero));
        // The zero is stored as the chosen reading's own timestamp, and the details fragment shows
        // the same text.
        assertEquals(T + HOUR, (long) stored("200341002").getZeroTimeStamp());
        assertEquals(zero, details().findPreference("instrument_zero_time").getSummary().toString());
        // Against the zero at T + HOUR, the newest reading gives 21 − 22 = −1.00 for value 0, and
        // 25.908 − 26.416 = −0.508, shown as −0.51, for value 1.
        click(R.id.newest_reading_button);
        waitForReading(T + 2 * HOUR);
        // head at the collar (HAC): the change of each anchor against the last one since the zero
        waitFor(() -> cell(R.id.data_body_1, 1, R.id.delta_t).equals("-0.51"));
        // a change of exactly -1 is shown, not taken for "no zero reading"
        assertEquals("-1.00", cell(R.id.data_body_1, 0, R.id.delta_t));
        // a change of -1 °C is -1.8 °F
        click(R.id.reading_2);
        idle();
        assertEquals("-1.80", cell(R.id.data_body_1, 0, R.id.delta_t));

        // threeReadings stores all three with upload off, so each is newly marked and the GDP
        // dirty list then holds three.
        click(R.id.mark_dirty_button);
        waitFor(() -> "3 readings marked for upload.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, (int) db(d -> d.readingsDao().findDirtyReadingsGDP().size()));
    }

    private DataInstrumentDetailsFragment details() {
        return (DataInstrumentDetailsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.instrument_data_fragment);
    }

    @Test
    public void editTheInstrumentsDetails() {
        instrument("200341002", "1", i -> { });
        open();
        // The details fragment is filled through its shared preferences; once instrument_id
        // appears, the fragment has loaded this instrument.
        waitFor(() -> "200341002".equals(details().getPreferenceManager().getSharedPreferences().getString("instrument_id", "")));
        edit("instrument_name", "North wall", i -> i.getInstrumentName().equals("North wall"));
        edit("instrument_location", "Pit 3", i -> i.getLocation().equals("Pit 3"));
        edit("instrument_coord_n", "5120.5", i -> i.getCoordN().equals("5120.5"));
        edit("anchor_3", "12.5", i -> i.getAnchor3().equals("12.5"));
        // Stiffness is absent for type 1 and appears once the type is 2.
        assertNull(details().findPreference("instrument_stiffness"));
        ((ListPreference) details().findPreference("instrument_type")).setValue("2");
        waitForStored("200341002", i -> i.getType().equals("2"));
        edit("instrument_stiffness", "1.75", i -> i.getStiffness().equals("1.75"));
        ((CheckBoxPreference) details().findPreference("instrument_bulbed")).setChecked(true);
        waitForStored("200341002", Instruments::getBulbed);

        // the zero time and the install date through their own dialogs, as the user picks them;
        // a dialog cancelled leaves the date as it was
        for (String key : new String[] {"instrument_zero_time", "instrument_install_date"}) {
            // unset keeps whatever summary the preference had, so the check holds whether or not a
            // date was set before.
            Object unset = details().findPreference(key).getSummary();
            pickDate(key, 2023, 5, 1, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(unset, details().findPreference(key).getSummary());
        }
        // Month 0 is January, so the zero becomes local midnight of 15 January 2024, with summary
        // 15-01-2024 00:00:00.
        pickDate("instrument_zero_time", 2024, 0, 15, DialogInterface.BUTTON_POSITIVE);
        long midnight = LocalDateTime.of(2024, 1, 15, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        waitForStored("200341002", i -> i.getZeroTimeStamp() == midnight);
        assertEquals("15-01-2024 00:00:00", details().findPreference("instrument_zero_time").getSummary().toString());
        // Month 5 is June, so the install date becomes local midnight of 1 June 2023.
        pickDate("instrument_install_date", 2023, 5, 1, DialogInterface.BUTTON_POSITIVE);
        long installed = LocalDateTime.of(2023, 6, 1, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        waitForStored("200341002", i -> i.getInstallDate() == installed);
        // The later edits left the name set earlier in place.
        assertEquals("North wall", stored("200341002").getInstrumentName());
    }

    @Test
    public void createAndDeleteAnInstrumentSeries() {
        instrument("200241001", "1", i -> { });
        open();
        waitFor(() -> text(R.id.instrument_id).equals("200241001"));
        Spinner spinner = screen.findViewById(R.id.instrument_spinner);

        click(R.id.series_new_button);
        // The new-series dialog's view is the EditText that takes the new ID.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("200341002");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new series is added to the spinner, selected, and stored dirty.
        waitFor(() -> spinner.getCount() == 2 && text(R.id.instrument_id).equals("200341002"));
        assertTrue(stored("200341002").getDirtyInstrument());

        click(R.id.series_delete_button);
        waitFor(() -> spinner.getCount() == 1);
        // Deleting removes the row, and the spinner falls back to the remaining series.
        assertNull(stored("200341002"));
        assertEquals("200241001", spinner.getSelectedItem().toString());
    }

    /** Types a detail in as its preference dialog stores it, and waits until it is in the database. */
    private void edit(String key, String value, Predicate<Instruments> stored) {
        ((EditTextPreference) details().findPreference(key)).setText(value);
        waitForStored("200341002", stored);
    }

    private void pickDate(String key, int year, int month, int day, int button) {
        // Opens the date dialog, which the preference fragment hosts under its standard dialog
        // tag.
        details().findPreference(key).performClick();
        idle();
        // The DatePicker is the first child of the dialog's custom area; updateDate takes a
        // 0-based month, and the button click then closes the dialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ((DialogFragment) screen
                .getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).updateDate(year, month, day);
        dialog.getButton(button).performClick();
        idle();
    }
}
