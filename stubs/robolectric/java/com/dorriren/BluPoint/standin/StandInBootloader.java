/*
 * STAND-IN for a company device rebooted into its SiLabs OTA bootloader, which can't be had here;
 * see StandInDevice. It offers only the OTA service, takes the image written to OTA data after
 * control 0x00, and ends the update on 0x03; 0x04 reboots it out of the bootloader.
 */
package com.dorriren.BluPoint.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dorriren.BluPoint.BTService.GattAttributes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInBootloader extends StandInDevice {
    /** The image received so far (OTA data writes after control 0x00). */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    public boolean updated;
    /** Device to come back as after control 0x04 (null: stay in the bootloader). */
    public StandInDevice application;

    public StandInBootloader(String name, String address) {
        super(name, address, 0, INSTRUMENT_ADVERT);
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(otaService());
        return list;
    }

    @Override
    protected int written(UUID uuid, byte[] value) {
        if (uuid.equals(UUID.fromString(GattAttributes.OTA_DATA))) {
            image.write(value, 0, value.length);
        } else if (value.length == 1 && value[0] == 0x00) {
            image.reset();
            updated = false;
        } else if (value.length == 1 && value[0] == 0x03) {
            updated = image.size() > 0;
        } else if (value.length == 1 && value[0] == 0x04 && application != null) {
            rebootInto(application);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
