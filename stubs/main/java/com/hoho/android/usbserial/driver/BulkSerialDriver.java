/*
 * Small stand-in for the USB serial library (com.hoho.android.usbserial), which no package registry
 * serves here. It holds only the members the app calls.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Driver with a single port that talks over the first interface holding a bulk IN and a bulk OUT
 * endpoint. Line settings are sent as a CDC ACM SET_LINE_CODING request.
 */
public class BulkSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port;

    public BulkSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new BulkSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class BulkSerialPort implements UsbSerialPort {

        private static final int USB_RT_CDC = 0x21;
        private static final int SET_LINE_CODING = 0x20;

        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private int controlIndex;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;

        /**
         * Unlike the library's port, which throws IOException when open is called on a port that
         * is already open, this open does not check for an earlier connection.
         */
        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    controlIndex = intf.getId();
                }
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                    else out = ep;
                }
                if (dataInterface == null && in != null && out != null) {
                    dataInterface = intf;
                    readEndpoint = in;
                    writeEndpoint = out;
                }
            }
            if (dataInterface == null) {
                throw new IOException("No bulk endpoints found");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                dataInterface = null;
                throw new IOException("Could not claim the bulk interface");
            }
            readRequest = new UsbRequest();
            readRequest.initialize(connection, readEndpoint);
            this.connection = connection;
        }

        /**
         * Sends the line coding; devices that are not CDC ACM may refuse it, and the port is still
         * used as it is.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Only the open state is checked, whereas the library's CDC ACM port throws
            // IllegalArgumentException for unsupported values; here any stop-bits value other than
            // 1 is sent as the two-stop-bits code.
            if (connection == null) throw new IOException("Port not open");
            byte stopBitsByte = (byte) (stopBits == 1 ? 0 : 2);
            byte[] lineCoding = {
                    (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                    stopBitsByte, (byte) parity, (byte) dataBits
            };
            // The result of the control transfer is dropped, whereas the library's CDC ACM port
            // throws IOException when this transfer fails.
            connection.controlTransfer(USB_RT_CDC, SET_LINE_CODING, 0, controlIndex, lineCoding, lineCoding.length, 5000);
        }

        @Override
        public int read(byte[] dest) throws IOException {
            UsbRequest request = readRequest;
            UsbDeviceConnection conn = connection;
            if (request == null || conn == null) throw new IOException("Port not open");
            // One packet per request, as the device sends it.
            ByteBuffer buf = ByteBuffer.wrap(dest, 0, Math.min(dest.length, readEndpoint.getMaxPacketSize()));
            if (!request.queue(buf)) {
                throw new IOException("Queueing USB request failed");
            }
            UsbRequest response = conn.requestWait();
            if (response == null) {
                throw new IOException("Waiting for USB request failed");
            }
            return buf.position();
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) throw new IOException("Port not open");
            int offset = 0;
            while (offset < src.length) {
                int n = connection.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeout);
                if (n <= 0) {
                    throw new IOException("Error writing " + (src.length - offset) + " bytes at offset " + offset);
                }
                offset += n;
            }
        }

        @Override
        public void close() throws IOException {
            if (connection == null) throw new IOException("Already closed");
            UsbRequest request = readRequest;
            readRequest = null;
            try {
                request.cancel();
            } catch (Exception ignored) {
            }
            connection.releaseInterface(dataInterface);
            connection.close();
            // Closing the request also ends a read still waiting on it.
            try {
                request.close();
            } catch (Exception ignored) {
            }
            connection = null;
            dataInterface = null;
        }
    }
}
