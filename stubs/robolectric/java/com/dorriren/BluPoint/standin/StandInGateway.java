/*
 * STAND-IN for a company Bluetooth LE gateway (210 LTE, 220 Wi-Fi) that can't be had here; see
 * StandInDevice. A gateway is also a logger (details, clock, readings). It keeps the properties
 * that "ucom <key> <value>" sets and "ucom <key>" reads back as '5' key=value replies, and can
 * offer the mesh service (MeshPoint). It announces its status ("status=N") before its details, answers
 * "ucom xb_test" with its LTE signal, "ucom get_net" with the active eth_* / wifi_* addresses and "ucom xb_scan" with the Wi-Fi networks
 * it sees, one "N chC ENC RSSI SSID" line each.
 */
package com.dorriren.BluPoint.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dorriren.BluPoint.BTService.GattAttributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInGateway extends StandInLogger {
    public final Map<String, String> props = new LinkedHashMap<>();
    /** Offers the mesh service; meshRole 0 coordinator, 1 node. */
    public boolean mesh;
    public int meshRole;
    /** Wi-Fi networks seen by "ucom xb_scan": {channel, encryption, rssi, ssid}. */
    public final List<String[]> networks = new ArrayList<>();

    /** lte true: type 210, else Wi-Fi type 220. */
    public StandInGateway(String name, String address, boolean lte) {
        super(name, address, lte ? 210 : 220, GATEWAY_ADVERT);
        id = "GW0001";
        gatewayMode = "9";
        String[][] defaults = {{"gdp_domain", "None"}, {"gdp_ip", "127.0.0.1"}, {"gdp_port", "8000"},
                {"gdp_res", "api"}, {"xb_ssid", "site"}, {"xb_ee", "2"}, {"xb_period", "60"},
                {"wf_mode", "DHCP"}, {"wf_ip", "0.0.0.0"}, {"wf_mask", "0.0.0.0"},
                {"wf_gateway", "0.0.0.0"}, {"wf_dns", "0.0.0.0"}, {"lan_mode", "DHCP"},
                {"lan_ip", "0.0.0.0"}, {"lan_mask", "0.0.0.0"}, {"lan_gateway", "0.0.0.0"},
                {"lan_dns", "0.0.0.0"}, {"utc", "+00:00"}, {"battery", "off"}, {"get_net", "0"},
                {"status", "0"}, {"rssi", "-70"}, {"band", "0"}};
        for (String[] kv : defaults) {
            props.put(kv[0], kv[1]);
        }
    }

    @Override
    protected void answer(String command) {
        if (command.equals("data")) {
            debug("status=" + props.get("status"));
        }
        super.answer(command);
    }

    @Override
    protected void answerOther(String command) {
        if (!command.startsWith("ucom ")) {
            return;
        }
        if (command.startsWith("ucom xbee AN")) {
            props.put("xb_apn", command.substring(12));
            return;
        }
        if (command.equals("ucom xb_test")) {
            debug("rssi=" + props.get("rssi"));
            return;
        }
        if (command.equals("ucom get_net")) {
            for (String k : new String[]{"ip", "mask", "gateway", "dns"}) {
                debug("wifi_" + k + "=" + props.get("wf_" + k));
                debug("eth_" + k + "=" + props.get("lan_" + k));
            }
            return;
        }
        if (command.equals("ucom xb_scan")) {
            for (int i = 0; i < networks.size(); i++) {
                String[] n = networks.get(i);
                debug((i + 1) + " ch" + n[0] + " " + n[1] + " " + n[2] + " " + n[3]);
            }
            return;
        }
        String[] kv = command.substring(5).split(" ", 2);
        if (kv.length == 2) {
            String v = kv[1];
            // modes are set by number and reported by name; UTC offsets are set as +h,mm
            if (kv[0].endsWith("_mode") && v.matches("[012]")) v = MODES[Integer.parseInt(v)];
            props.put(kv[0], kv[0].equals("utc") ? v.replace(',', ':') : v);
        }
        String value = props.get(kv[0]);
        if (value != null) {
            // replies use the device's key names: gdp_port answers "port=", xb_ssid "ssid=" etc.
            String key = REPLY_KEYS.getOrDefault(kv[0], kv[0]);
            debug(key + "=" + value);
        }
    }

    private static final String[] MODES = {"Static", "DHCP", "Disable"};
    private static final Map<String, String> REPLY_KEYS = Map.of("gdp_port", "port", "gdp_res", "res",
            "xb_ssid", "ssid", "xb_ee", "ee", "xb_period", "upload_period", "xb_apn", "apn");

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
