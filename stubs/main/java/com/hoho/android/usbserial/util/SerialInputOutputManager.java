/*
 * Small stand-in for the USB serial library (com.hoho.android.usbserial), which no package registry
 * serves here. It holds only the members the app calls.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a port on its own thread and hands each chunk of received data to the listener.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        /** Called on the reading thread with the bytes just received. */
        void onNewData(byte[] data);

        /** Called on the reading thread when reading fails while the manager is running. */
        void onRunError(Exception e);
    }

    private static final int BUFSIZ = 4096;

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running = false;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        Thread thread = new Thread(this, SerialInputOutputManager.class.getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the loop; a read already waiting returns once the port is closed. */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFSIZ];
        try {
            while (running) {
                int len = port.read(buffer);
                Listener l = listener;
                if (len > 0 && running && l != null) {
                    l.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (IOException | RuntimeException e) {
            Listener l = listener;
            if (running && l != null) {
                l.onRunError(e);
            }
        } finally {
            running = false;
        }
    }
}
