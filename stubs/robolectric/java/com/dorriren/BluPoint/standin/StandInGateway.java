/*
 * STAND-IN for a company Bluetooth LE gateway (210 LTE, 220 Wi-Fi) that can't be had here; see
 * StandInDevice. A gateway is also a logger (details, clock, readings). It keeps the properties
 * that "ucom <key> <value>" sets and "ucom <key>" reads back as '5' key=value replies, and can
 * offer the mesh service (MeshPoint).
 */
package com.dorriren.BluPoint.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dorriren.BluPoint.BTService.GattAttributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInGateway extends StandInLogger {
    public final Map<String, String> props = new LinkedHashMap<>();
    /** Offers the mesh service; meshRole 0 coordinator, 1 node. */
    public boolean mesh;
    public int meshRole;

    /** lte true: type 210, else Wi-Fi type 220. */
    public StandInGateway(String name, String address, boolean lte) {
        super(name, address, lte ? 210 : 220, GATEWAY_ADVERT);
        id = "GW0001";
        String[][] defaults = {{"gdp_domain", "None"}, {"gdp_ip", "127.0.0.1"}, {"gdp_port", "8000"},
                {"gdp_res", "api"}, {"xb_ssid", "site"}, {"xb_ee", "2"}, {"xb_period", "60"},
                {"wf_mode", "dhcp"}, {"wf_ip", "0.0.0.0"}, {"wf_mask", "0.0.0.0"},
                {"wf_gateway", "0.0.0.0"}, {"wf_dns", "0.0.0.0"}, {"lan_mode", "dhcp"},
                {"lan_ip", "0.0.0.0"}, {"lan_mask", "0.0.0.0"}, {"lan_gateway", "0.0.0.0"},
                {"lan_dns", "0.0.0.0"}, {"utc", "0"}, {"battery", "off"}, {"get_net", "0"},
                {"status", "0"}, {"rssi", "-70"}};
        for (String[] kv : defaults) {
            props.put(kv[0], kv[1]);
        }
    }

    @Override
    protected void answerOther(String command) {
        if (!command.startsWith("ucom ")) {
            return;
        }
        String[] kv = command.substring(5).split(" ", 2);
        if (kv.length == 2) {
            props.put(kv[0], kv[1]);
        }
        String value = props.get(kv[0]);
        if (value != null) {
            // replies use the device's key names: gdp_port answers "port=", gdp_res "res="
            String key = kv[0].equals("gdp_port") ? "port" : kv[0].equals("gdp_res") ? "res" : kv[0];
            debug(key + "=" + value);
        }
    }

    @Override
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = super.services();
        if (mesh) {
            BluetoothGattService s = service(GattAttributes.MESH_SERVICE);
            int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            characteristic(s, GattAttributes.MESH_DEVICE_TYPE_CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_READ, false);
            characteristic(s, GattAttributes.MESH_STATUS_CHARACTERISTIC, notify, true);
            characteristic(s, GattAttributes.MESH_NODES_CHARACTERISTIC, notify, true);
            characteristic(s, GattAttributes.MESH_READINGS_CHARACTERISTIC, notify, true);
            list.add(s);
        }
        return list;
    }

    @Override
    protected byte[] read(UUID uuid) {
        if (uuid.equals(UUID.fromString(GattAttributes.MESH_DEVICE_TYPE_CHARACTERISTIC))) {
            return new byte[]{(byte) meshRole};
        }
        return super.read(uuid);
    }
}
