/*
 * Small stand-in for the USB serial library (com.hoho.android.usbserial), which no package registry
 * serves here. It holds only the members the app calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A serial driver bound to one attached USB device.
 */
public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
