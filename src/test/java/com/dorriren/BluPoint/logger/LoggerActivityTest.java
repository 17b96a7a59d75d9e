package com.dorriren.BluPoint.logger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dorriren.BluPoint.AppTest;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.LoggerActivity;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.standin.StandInLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The older logger screen (LoggerActivity): connect, extract, tools, debug and settings pages. */
public class LoggerActivityTest extends AppTest {
    private StandInLogger logger;
    private LoggerActivity activity;

    /** A logger holding three readings, the first of which was read before. */
    private void connect() {
        logger = new StandInLogger("BluLog-0042", "00:11:22:33:44:55");
        for (int h = 10; h < 13; h++) {
            logger.addReading(LocalDateTime.of(2024, 5, 1, h, 0), "123431001", new double[]{1.5, 2.25, 20.0}, new int[]{1, 1, 2});
        }
        logger.numRead = 1;
        device(logger);
        activity = start(LoggerActivity.class, null);
        activity.findViewById(R.id.bt_logger_connect_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ConnectActivity connect = start(ConnectActivity.class, request.intent);
        rows(connect.findViewById(R.id.connect_item_recycler)).get(0).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(connect).getResultCode(),
                shadowOf(connect).getResultIntent());
        waitFor(() -> text(R.id.interval_value).endsWith("min."));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets looper time pass, a second per round, until the condition holds. */
    private static void passTime(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    private String log() {
        return text(R.id.connection_log);
    }

    @Test
    public void connectShowsLoggerDetails() {
        connect();
        assertEquals("LOG0001", text(R.id.id_value));
        assertEquals("00:11:22:33:44:55", text(R.id.uuid_value));
        assertEquals("3", text(R.id.num_readings_value));
        assertEquals("2", text(R.id.num_new_readings_value));
        assertEquals("3.65", text(R.id.battery_value));
        assertEquals("5 min.", text(R.id.interval_value));
        assertEquals("-60  Good", text(R.id.rssi_value));
        assertEquals("Connected", text(R.id.connection_status));
    }

    @Test
    public void extractNewThenAllStoresExportsAndEstimatesTime() throws Exception {
        connect();
        activity.findViewById(R.id.bt_extract_button_new).performClick();
        waitFor(() -> log().contains("2 of 3 readings extracted"));
        assertEquals("0", text(R.id.num_new_readings_value));
        assertEquals("2", text(R.id.readings_processed_count));
        assertEquals(2, (int) db(d -> d.readingsDao().findAllReadingsOrderInst().size()));

        logger.packetMillis = 2000;
        activity.findViewById(R.id.bt_extract_button).performClick();
        assertEquals("3", text(R.id.readings_total));
        assertEquals("Downloading", text(R.id.logger_status_text));
        // the estimate after 5 s: 2 of 3 readings in, one more to come
        passTime(() -> ((Chronometer) activity.findViewById(R.id.time_rem)).isCountDown());
        passTime(() -> log().contains("3 of 3 readings extracted"));
        assertEquals("3", text(R.id.readings_processed_count));
        assertEquals("Idle", text(R.id.logger_status_text));
        File dlog = new File(Environment.getExternalStorageDirectory(), "Documents/DorriRen/"
                + LocalDate.now() + "/readings/123431001.dlog");
        waitFor(() -> dlog.length() > 0 && read(dlog).contains("2024/05/01 10:00:00,LOG0001"));
        assertEquals(Arrays.asList("getnew", "getall"), logger.commands.stream()
                .filter(c -> c.startsWith("get") && !c.equals("getnext")).collect(Collectors.toList()));
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
