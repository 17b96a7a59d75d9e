package com.dorriren.BluPoint;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.standin.StandInDevice;
import com.dorriren.BluPoint.standin.StandInHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Shared base of the app's tests: a phone with Bluetooth on and its permissions granted, BTService
 * run by the stand-in host, and stand-in devices registered by the test (see stubs/robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        StandInHost.start();
        // the app's database outlives a test (a static instance): each test starts with it empty
        db(d -> {
            d.readingsDao().deleteAll();
            d.instrumentsDao().deleteAll();
            return null;
        });
    }

    @After
    public void hangUp() {
        // BTService keeps its link in static fields: leave no device connected for the next test
        if (BTService.getDevice() != null) {
            BTService.startActionDisconnect(app);
            idle();
        }
    }

    /** Puts a stand-in device in the air (before or during a scan). */
    protected static <T extends StandInDevice> T device(T d) {
        return d.register();
    }

    /** Runs posted work and started service Intents until the app is quiet. */
    protected static void idle() {
        StandInHost.idle();
    }

    /** Idles until the condition holds (the app parses on its own threads); fails after 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        StandInHost.waitFor(condition, 20000);
    }

    /** Starts a screen through its whole start-up, then lets the app settle. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return start(screen, intent, false);
    }

    /** As {@link #start(Class, Intent)}; recreated rebuilds the screen from its saved state first, as a rotation does. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent, boolean recreated) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = (recreated ? controller.recreate() : controller).get();
        idle();
        return activity;
    }

    /** Lays a list out (Robolectric draws no frames) and returns its row views. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return java.util.stream.IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .collect(Collectors.toList());
    }

    /** Runs a database query off the main thread (Room refuses it there) and returns its result. */
    protected <T> T db(Function<AppDatabase, T> query) {
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> query.apply(AppDatabase.getDatabase(app))).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores an instrument as the app does (dirty) and returns its database id. */
    protected int instrument(String id, String type, java.util.function.Consumer<Instruments> fields) {
        Instruments i = new Instruments(id, true);
        i.setType(type);
        fields.accept(i);
        return (int) (long) db(d -> d.instrumentsDao().insert(i));
    }

    /** Stores a reading of values 0, 1, ... (upload: marked dirty for the logger and VantagePoint). */
    protected void reading(int iId, long time, boolean upload, String... values) {
        Readings r = new Readings(iId, time, upload);
        for (int n = 0; n < values.length; n++) r.setReading(n, values[n]);
        db(d -> d.readingsDao().insert(r));
    }

    /** How many replies of this key the app has received (BTService broadcasts from its own threads). */
    protected int replies(String key) {
        return broadcasts(BTService.ACTION_DATA_AVAILABLE, key).size();
    }

    /** A file's text, or "" while it can't be read (the app writes it from its own threads). */
    protected static String read(java.io.File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** Every broadcast the app sent with this action (and "type" extra, when given). */
    protected List<Intent> broadcasts(String action, String type) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        synchronized (sent) {   // the app's threads add to it: copy it under its lock
            sent = new java.util.ArrayList<>(sent);
        }
        return sent.stream()
                .filter(i -> action.equals(i.getAction()) && (type == null || type.equals(i.getStringExtra("type"))))
                .collect(Collectors.toList());
    }
}
