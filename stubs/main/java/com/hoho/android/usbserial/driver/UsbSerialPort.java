/*
 * Small stand-in for the USB serial library (com.hoho.android.usbserial), which no package registry
 * serves here. It holds only the members the app calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device.
 */
public interface UsbSerialPort {

    int DATABITS_8 = 8;

    int STOPBITS_1 = 1;

    int PARITY_NONE = 0;

    /** Claims the port's interface on an opened connection. */
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Blocks until the device sends data; returns the number of bytes put in dest. */
    int read(byte[] dest) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /** Ends a pending read, releases the interface and closes the connection. */
    void close() throws IOException;
}
