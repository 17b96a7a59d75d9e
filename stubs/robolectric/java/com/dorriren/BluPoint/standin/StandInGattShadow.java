/*
 * STAND-IN: part of the stand-in for a company Bluetooth LE device that can't be had here.
 * Robolectric shadow of BluetoothGatt that links the app's GATT client to a StandInDevice: every
 * characteristic read / write and descriptor write goes to the device, and the results come back
 * through the app's real BluetoothGattCallback, posted on the main looper (Android delivers them on a
 * binder thread, never inside the call that caused them). Listed in robolectric.properties
 * (shadows=) for the tests; the start command names it in its @Config(shadows=...).
 */
package com.dorriren.BluPoint.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Routes each GATT call on a linked BluetoothGatt to the attached StandInDevice and posts the
 * result to the app's callback on the main looper; the link counts as up only once the main looper
 * has run linkUp, so calls made before that return false or an error code.
 */
@Implements(BluetoothGatt.class)
public class StandInGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;
    private StandInDevice device;
    private boolean linked;
    private boolean discovered;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The device accepts the connection the app asked for with connectGatt. */
    void attach(StandInDevice d) {
        device = d;
        d.attach(gatt);
        main.post(this::linkUp);
    }

    private void linkUp() {
        if (device == null || linked) {
            return;
        }
        linked = true;
        device.attach(gatt);
        device.onConnected();
        callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    private BluetoothGattCallback callback() {
        return getGattCallback();
    }

    @Override
    public boolean isConnected() {
        return linked;
    }

    @Implementation
    @Override
    protected boolean connect() {
        main.post(this::linkUp);
        return device != null;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (linked) {
            remoteDisconnect();
        }
    }

    /** The link goes down (asked by the app, or dropped by the device). */
    void remoteDisconnect() {
        linked = false;
        if (device != null) {
            device.detach();
        }
        main.post(() -> callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED));
    }

    @Implementation
    @Override
    protected void close() {
        linked = false;
        super.close();
    }

    /** Hidden BluetoothGatt.refresh(), which BTService calls by reflection. */
    @Implementation
    protected boolean refresh() {
        return true;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked) {
            return false;
        }
        main.post(() -> {
            if (!discovered) {
                discovered = true;
                for (BluetoothGattService s : device.discover()) {
                    addDiscoverableService(s);
                }
            }
            super.discoverServices();
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic c) {
        if (!linked) {
            return false;
        }
        main.post(() -> {
            byte[] value = device.read(c.getUuid());
            c.setValue(value);
            callback().onCharacteristicRead(gatt, c, value, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return linked && c.getValue() != null && write(c, c.getValue());
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
        return linked && write(c, value) ? BluetoothStatusCodes.SUCCESS
                : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
    }

    private boolean write(BluetoothGattCharacteristic c, byte[] value) {
        final byte[] copy = value.clone();
        main.post(() -> {
            if (!linked) {
                return;
            }
            int status = device.write(c.getUuid(), copy);
            callback().onCharacteristicWrite(gatt, c, status);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        return linked && d.getValue() != null && writeDesc(d, d.getValue());
    }

    @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor d, byte[] value) {
        return linked && writeDesc(d, value) ? BluetoothStatusCodes.SUCCESS
                : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
    }

    private boolean writeDesc(BluetoothGattDescriptor d, byte[] value) {
        final byte[] copy = value.clone();
        main.post(() -> {
            if (!linked) {
                return;
            }
            device.descriptorWritten(d, copy);
            callback().onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        return linked;
    }

    @Implementation
    @Override
    protected boolean readRemoteRssi() {
        if (!linked) {
            return false;
        }
        main.post(() -> {
            if (linked) {
                callback().onReadRemoteRssi(gatt, device.rssi, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        if (!linked) {
            return false;
        }
        // Android reports whatever MTU the peer agrees to; this stub grants the requested value,
        // capped at 247.
        main.post(() -> callback().onMtuChanged(gatt, Math.min(mtu, 247), BluetoothGatt.GATT_SUCCESS));
        return true;
    }
}
