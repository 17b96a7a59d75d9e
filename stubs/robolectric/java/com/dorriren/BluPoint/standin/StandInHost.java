/*
 * STAND-IN: part of the stand-in Bluetooth LE device set-up (a company device can't be had here).
 * Robolectric records startService/bindService calls but runs no service; this host plays Android's
 * part for the app's services: each started Intent goes to onStartCommand of the one live instance
 * (created on first use), and bindService gets that instance's binder.
 */
package com.dorriren.BluPoint.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorriren.BluPoint.BTService.BTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class StandInHost {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    private StandInHost() {
    }

    /**
     * Fresh host for a test (or the start command): a phone with Bluetooth on, no device in the
     * air yet, BTService created and bindable.
     */
    public static void start() {
        SERVICES.clear();
        StandInDevice.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service(BTService.class);
    }

    /** The live instance of a service class, created (and made bindable) on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = SERVICES.get(type.getName());
        if (c == null) {
            c = Robolectric.buildService(type).create();
            SERVICES.put(type.getName(), c);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    c.get().onBind(new Intent(app, type)));
        }
        return (T) c.get();
    }

    /**
     * Runs everything posted on the main looper and every started service Intent, until nothing
     * is left. Work the app moved to its own threads is not waited for: see {@link #waitFor}.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                deliver(intent);
            }
        }
    }

    private static void deliver(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        try {
            Service s = service(Class.forName(component.getClassName()).asSubclass(Service.class));
            s.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles (as above) until the condition holds, giving the app's own threads real time to run
     * (BTService parses on worker threads and waits on them). Fails after timeoutMs.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stand-in: condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
