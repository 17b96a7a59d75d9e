/*
 * STAND-IN: a company wired sensor on a USB serial adapter can't be had here. This plain stand-in
 * plays one under Robolectric for the sensor viewer's USB Modbus panel: it is plugged into the
 * phone's UsbManager as a device with one bulk IN and one bulk OUT endpoint (packet size 1, so the
 * usbserial stand-in reads it byte by byte), reads what the app writes and answers ESC and the
 * 8-byte setup frames (F7 08 ..., Modbus CRC-16 in the last two bytes, low byte first) with ACK
 * 0x06. A frame whose CRC does not match gets no answer and changes nothing. It is not the
 * sensor's firmware.
 */
package com.dorriren.BluPoint.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInUsbSensor {
    private static final Map<String, StandInUsbSensor> PLUGGED = new HashMap<>();
    private static final byte ESC = 0x1B;
    private static final byte ACK = 0x06;

    public final UsbDevice device;
    /** Every frame answered with ACK, in order (ESC as a one-byte frame). */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /** Line protocol set by F7 08 00 02 11 p (1 RS232, 0 RS485); -1 until set. */
    public volatile int protocol = -1;
    /** Modbus address set by F7 08 00 02 10 a; 0 until set. */
    public volatile int address;
    /** Set by the reboot frame F7 08 00 10 00 00. */
    public volatile boolean rebooted;

    private UsbDeviceConnection connection;

    public StandInUsbSensor(String deviceName) {
        UsbInterface data = new UsbInterface(0, 0, "data", 0x0A, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 1, 0), new UsbEndpoint(0x01, 2, 1, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new UsbInterface[]{data});
        device = new UsbDevice.Builder(deviceName, 0x0403, 0x6001, 0, 0, 0, "DorriRen", "Sensor", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** Attaches the sensor to the phone (permission granted); the app finds it through UsbManager. */
    public StandInUsbSensor plugIn() {
        PLUGGED.put(device.getDeviceName(), this);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return this;
    }

    /**
     * The app opened the device: once it has claimed the interface (same main-thread task), the
     * sensor starts reading what the app writes.
     */
    void opened(UsbDeviceConnection c) {
        connection = c;
        new Handler(Looper.getMainLooper()).post(() -> {
            Thread t = new Thread(this::serve, "StandInUsbSensor");
            t.setDaemon(true);
            t.start();
        });
    }

    private void serve() {
        InputStream in = shadowOf(connection).getOutgoingDataStream();
        while (true) {
            int first = read(in);
            if (first < 0) {
                return;
            }
            if (first == ESC) {
                answer(new byte[]{ESC});
            } else if (first == 0xF7) {
                byte[] frame = new byte[8];
                frame[0] = (byte) first;
                for (int i = 1; i < 8; i++) {
                    int b = read(in);
                    if (b < 0) {
                        return;
                    }
                    frame[i] = (byte) b;
                }
                int crc = crc16(frame, 6);
                if ((frame[6] & 0xFF) == (crc & 0xFF) && (frame[7] & 0xFF) == (crc >> 8)) {
                    apply(frame);
                    answer(frame);
                }
            }
        }
    }

    private void apply(byte[] f) {
        if (f[1] == 0x08 && f[2] == 0x00 && f[3] == 0x02 && f[4] == 0x11) {
            protocol = f[5];
        } else if (f[1] == 0x08 && f[2] == 0x00 && f[3] == 0x02 && f[4] == 0x10) {
            address = f[5] & 0xFF;
        } else if (f[1] == 0x08 && f[2] == 0x00 && f[3] == 0x10 && f[4] == 0x00 && f[5] == 0x00) {
            rebooted = true;
        }
    }

    private void answer(byte[] frame) {
        frames.add(frame);
        shadowOf(connection).writeIncomingData(new byte[]{ACK});
    }

    /**
     * Next byte the app wrote. The app writes from short-lived threads, so the pipe reports a dead
     * writer between writes: wait for the next one. -1 once the pipe is closed.
     */
    private static int read(InputStream in) {
        while (true) {
            try {
                return in.read();
            } catch (IOException e) {
                if ("Pipe closed".equals(e.getMessage())) {
                    return -1;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return -1;
                }
            }
        }
    }

    /** Modbus CRC-16 (init 0xFFFF, reflected polynomial 0xA001) over the first len bytes. */
    private static int crc16(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /**
     * UsbManager shadow that hands the connection the app opens to the plugged-in stand-in
     * (name it in the test's @Config(shadows = ...)).
     */
    @Implements(UsbManager.class)
    public static class UsbManagerShadow extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection c = super.openDevice(device);
            StandInUsbSensor sensor = PLUGGED.get(device.getDeviceName());
            if (sensor != null && c != null) {
                sensor.opened(c);
            }
            return c;
        }
    }
}
