package com.dorriren.BluPoint.sensorviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.SaveRateDialog.SaveRateActivity;
import com.dorriren.BluPoint.SensorViewerActivity;
import com.dorriren.BluPoint.standin.StandInInstrument;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SensorViewerActivityTest extends AppTest {
    private static final String ADDR = "00:11:22:33:44:09";
    private SensorViewerActivity sv;

    @Before
    public void emptyDatabase() {
        db(d -> {
            d.readingsDao().deleteAll();
            d.instrumentsDao().deleteAll();
            return null;
        });
    }

    /** Opens the screen and connects the device through the connect button and the device picker. */
    private void connect(StandInInstrument d) {
        device(d);
        sv = start(SensorViewerActivity.class, new Intent());
        sv.findViewById(R.id.sensor_connect_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sv).getNextStartedActivityForResult();
        ConnectActivity picker = start(ConnectActivity.class, pick.intent);
        rows(picker.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        shadowOf(sv).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> text(R.id.sensor_connection_status).equals("Connected"));
    }

    private String text(int id) {
        return ((TextView) sv.findViewById(id)).getText().toString();
    }

    private String cell(int list, int row, int id) {
        return ((TextView) rows(sv.findViewById(list)).get(row).findViewById(id)).getText().toString();
    }

    private int stored() {
        return db(d -> d.readingsDao().getNumReadings(d.instrumentsDao().findByName("123451789").getId()));
    }

    @Test
    public void liveReadingShowsInTheTablesIsSavedAndTheSaveRateIsSet() {
        StandInInstrument d = new StandInInstrument("BluPoint-0001", ADDR);
        d.values = new double[]{1, 2, 3, 4, 10};
        d.units = new int[]{22, 22, 22, 22, 22};
        connect(d);
        waitFor(() -> text(R.id.instrument_id).equals("123451789"));
        d.notifyData(d.values);
        waitFor(() -> rows(sv.findViewById(R.id.data_body_1)).size() == 5);
        assertEquals("2.00", cell(R.id.data_body_1, 1, R.id.reading_value));
        assertEquals("Extensometer", text(R.id.inst_type));

        sv.findViewById(R.id.save_reading_button).performClick();
        waitFor(() -> text(R.id.inst_reading_count).equals("1"));
        assertEquals(1, stored());

        sv.findViewById(R.id.save_freq_button).performClick();
        SaveRateActivity rate = start(SaveRateActivity.class, shadowOf(sv).getNextStartedActivity());
        SeekBar bar = rate.findViewById(R.id.rate_value);
        bar.setProgress(1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("All Readings", ((TextView) rate.findViewById(R.id.rate_value_text)).getText().toString());
        rate.findViewById(R.id.rate_ok_button).performClick();
        assertTrue(rate.isFinishing());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("save_interval", null));
        d.notifyData(d.values);
        waitFor(() -> stored() == 2);
    }
}
