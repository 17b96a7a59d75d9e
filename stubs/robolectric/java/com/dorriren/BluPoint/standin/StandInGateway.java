/*
 * STAND-IN for a company Bluetooth LE gateway (210 LTE, 220 Wi-Fi) that can't be had here; see
 * StandInDevice. A gateway is also a logger (details, clock, readings). It keeps the properties
 * that "ucom <key> <value>" sets and "ucom <key>" reads back as '5' key=value replies, and can
 * offer the mesh service (MeshPoint). It announces its status ("status=N") before its details,
 * answers "ucom xb_test" with its LTE signal, "ucom get_net" with the active eth_* / wifi_*
 * addresses and "ucom xb_scan" with the Wi-Fi networks it sees, one "N chC ENC RSSI SSID" line each.
 */
package com.dorriren.BluPoint.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dorriren.BluPoint.BTService.GattAttributes;

import java.time.format.DateTimeFormatter;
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
    /** Mesh state that "ucom mesh_details" reports, one key=value line each (MeshPoint). */
    public final Map<String, String> meshProps = new LinkedHashMap<>();
    /** Firmware banner answered to "ucom ver". */
    public String version = "Mesh gateway 1.0.0 released on 2024-01-02";

    /** lte true: type 210, else Wi-Fi type 220. */
    public StandInGateway(String name, String address, boolean lte) {
        // a gateway is found as a logger too: NetPoint, MeshPoint and LogPoint list loggers
        super(name, address, lte ? 210 : 220, LOGGER_ADVERT, GATEWAY_ADVERT);
        id = "GW0001";
        gatewayMode = "9";
        String[][] defaults = {{"gdp_domain", "None"}, {"gdp_ip", "127.0.0.1"}, {"gdp_port", "8000"},
                {"gdp_res", "api"}, {"xb_ssid", "site"}, {"xb_ee", "2"}, {"xb_period", "60"},
                {"wf_mode", "DHCP"}, {"wf_ip", "0.0.0.0"}, {"wf_mask", "0.0.0.0"},
                {"wf_gateway", "0.0.0.0"}, {"wf_dns", "0.0.0.0"}, {"lan_mode", "DHCP"},
                {"lan_ip", "0.0.0.0"}, {"lan_mask", "0.0.0.0"}, {"lan_gateway", "0.0.0.0"},
                {"lan_dns", "0.0.0.0"}, {"utc", "+00:00"}, {"battery", "off"}, {"get_net", "0"},
                {"status", "0"}, {"rssi", "-70"}, {"band", "0"},
                // NetPoint
                {"bt", "off"}, {"muxs", "off"}, {"vibe", "off"}, {"debug", "off"}, {"upload", "on"},
                {"health_enable", "0"}, {"reading_interval", "5 min"}, {"wifi", "on"}, {"lan", "off"},
                {"xb_pk", "secret"}, {"xb_test", "1"}, {"get_wf", "1"}, {"wf_update", "1"}, {"get_lan", "1"},
                {"lan_update", "1"}, {"iccid", "8901"}, {"apn", "internet"}};
        for (String[] kv : defaults) {
            props.put(kv[0], kv[1]);
        }
        for (int p = 1; p <= 4; p++) {
            props.put("vw_port" + p + "_range", "400,5600");   // vibrating-wire ports: start,span
        }
        String[][] meshDefaults = {{"status", "0"}, {"sync_mode", "0"}, {"mesh", "on"}, {"bt", "on"},
                {"muxs", "on"}, {"reading_interval", "5 min"}, {"max_tx", "5"}, {"PL", "3"},
                {"HP", "2"}, {"ST", "20"}, {"SP", "580"}, {"OW", "20"}, {"OS", "580"}};
        for (String[] kv : meshDefaults) {
            meshProps.put(kv[0], kv[1]);
        }
    }

    /** A node discovery line on the mesh nodes characteristic. */
    public void notifyNode(String line) {
        notify(GattAttributes.MESH_NODES_CHARACTERISTIC, ascii(line));
    }

    /** A reading line on the mesh readings characteristic. */
    public void notifyMeshReading(String line) {
        notify(GattAttributes.MESH_READINGS_CHARACTERISTIC, ascii(line));
    }

    /** The mesh status text on the mesh status characteristic. */
    public void notifyMeshStatus(String text) {
        notify(GattAttributes.MESH_STATUS_CHARACTERISTIC, ascii(text));
    }

    /**
     * Mesh commands: "ucom mesh_details" reports every mesh key; settings answer with the key the
     * device reports them under (txpower PL, preamble HP, waketime ST, sleeptime SP, mesh_logon
     * mesh); scan and mux report their busy status (the test reports the end); ver the firmware
     * banner.
     */
    private boolean answerMesh(String command) {
        String[] kv = command.substring(5).split(" ", 2);
        String key = MESH_KEYS.get(kv[0]);
        if (kv[0].equals("mesh_details")) {
            for (Map.Entry<String, String> e : meshProps.entrySet()) {
                debug(e.getKey() + "=" + e.getValue());
            }
        } else if (kv[0].equals("ver")) {
            debug(version);
        } else if (kv[0].equals("scan") || kv[0].equals("mux")) {
            meshProps.put("status", kv[0].equals("scan") ? "1" : "2");
            debug("status=" + meshProps.get("status"));
        } else if (key != null || meshProps.containsKey(kv[0])) {
            key = key != null ? key : kv[0];
            if (kv.length == 2) {
                meshProps.put(key, key.equals("mesh") ? (kv[1].equals("1") ? "on" : "off") : kv[1]);
            }
            debug(key + "=" + meshProps.get(key));
        } else {
            return false;
        }
        return true;
    }

    private static final Map<String, String> MESH_KEYS = Map.of("mesh_logon", "mesh", "txpower", "PL",
            "preamble", "HP", "waketime", "ST", "sleeptime", "SP", "opwaketime", "OW", "opsleeptime", "OS");

    /**
     * A gateway reports its clock with a four-digit year (its screens parse yyyy/MM/dd), and
     * announces its status before its details.
     */
    @Override
    protected void answer(String command) {
        if (command.equals("time")) {
            tx('1', clock.format(DateTimeFormatter.ofPattern("yyyy,M,d,H,m,s")) + "\r\n");
        } else if (command.startsWith("setp")) {
            // its details report the interval by its code ("setp05": "5 min"), as NetPoint and MeshPoint read it
            props.put("reading_interval", Integer.parseInt(command.substring(4)) + " min");
            meshProps.put("reading_interval", props.get("reading_interval"));
            super.answer(command);
        } else {
            if (command.equals("data")) {
                debug("status=" + props.get("status"));
            }
            super.answer(command);
        }
    }

    /** FTP: the address of the gateway's Wi-Fi module, where its FTP server listens (see StandInWifiModule). */
    public String wifiIp = "127.0.0.1";

    /**
     * FTP: "ucom get_wf" reports the Wi-Fi module's address (spaced "key = value", a form BTService
     * allows for gateway replies); "ucom update_wt32" puts the module into FTP mode and relays its
     * AT dialogue.
     */
    private boolean wifiModule(String command) {
        if (command.equals("ucom get_wf")) {
            debug("wifi_ip = " + wifiIp);
        } else if (command.equals("ucom update_wt32")) {
            debug("AT+FTP=1\r\n+FTP=1\r\nOK");
            return true;
        }
        return false;
    }

    @Override
    protected void answerOther(String command) {
        if (!command.startsWith("ucom ") || mesh && answerMesh(command) || wifiModule(command)) {
            return;
        }
        if (command.startsWith("ucom xbee AN")) {
            props.put("xb_apn", command.substring(12));
            return;
        }
        if (command.equals("ucom xb_test")) {
            debug("rssi=" + props.get("rssi"));
            debug("xb_test=" + props.get("xb_test"));   // NetPoint's pass (1) / fail (0)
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
        if (netPoint(command) || freq(command)) {
            return;
        }
        String[] kv = command.substring(5).split(" ", 2);
        if (kv.length == 2) {
            String v = kv[1];
            // modes are set by number and reported by name; UTC offsets are set as +h,mm
            if ((kv[0].equals("wf_mode") || kv[0].equals("lan_mode")) && v.matches("[012]")) {
                v = MODES[Integer.parseInt(v)];
            }
            props.put(kv[0], kv[0].equals("utc") ? v.replace(',', ':') : v);
        }
        String value = props.get(kv[0]);
        if (value != null) {
            // replies use the device's key names: gdp_port answers "port=", xb_ssid "ssid=" etc.
            String key = REPLY_KEYS.getOrDefault(kv[0], kv[0]);
            debug(key + "=" + value);
        } else {
            super.answerOther(command);
        }
    }

    /**
     * Vibrating-wire ports: "ucom freq N start span" keeps port N's range and reports it as
     * vw_portN_range; "ucom freq" lists every port as "Port N:start, span" and the line ending.
     */
    private boolean freq(String command) {
        if (!command.startsWith("ucom freq")) {
            return false;
        }
        String[] a = command.substring(9).trim().split(" ");
        if (a.length == 3) {
            props.put("vw_port" + a[0] + "_range", a[1] + "," + a[2]);
            debug("vw_port" + a[0] + "_range=" + props.get("vw_port" + a[0] + "_range"));
        } else {
            for (int p = 1; p <= 4; p++) {
                String[] range = props.get("vw_port" + p + "_range").split(",");
                debug("Port " + p + ":" + range[0] + ", " + range[1]);
            }
        }
        return true;
    }

    private static final String[] MODES = {"Static", "DHCP", "Disable"};
    private static final Map<String, String> REPLY_KEYS = Map.of("gdp_port", "port", "gdp_res", "res",
            "xb_ssid", "ssid", "xb_ee", "ee", "xb_period", "upload_period", "xb_apn", "apn", "xb_pk", "wf_key");

    /** NetPoint: hardware capabilities bitmask (1 BT scanner, 2 reader, 4 VW, 8 network). */
    public String capabilities = "15";
    /** NetPoint: the keys "ucom details" reports ("ucom details2" adds the LTE and network ones). */
    public static final String[] DETAILS = {"status", "mode", "bt", "muxs", "vibe", "vw_port1_range",
            "vw_port2_range", "vw_port3_range", "vw_port4_range", "battery", "debug",
            "utc", "upload", "health_enable", "reading_interval", "wifi", "lan"};
    public static final String[] DETAILS2 = {"iccid", "apn", "band", "rssi", "xb_ssid", "xb_pk", "wf_mode",
            "lan_mode", "gdp_domain", "gdp_ip", "gdp_port", "gdp_res", "xb_period"};

    /** NetPoint's commands; false when the generic key/value store answers. */
    private boolean netPoint(String command) {
        String[] kv = command.substring(5).split(" ", 2);
        switch (kv[0]) {
            case "details":
            case "details2":
                props.put("mode", capabilities);
                for (String key : kv[0].equals("details") ? DETAILS : DETAILS2) {
                    debug(REPLY_KEYS.getOrDefault(key, key) + "=" + props.get(key));
                }
                return true;
            case "health_enable":   // set as on/off, reported as 1/0
                if (kv.length == 2) {
                    props.put("health_enable", kv[1].equals("on") ? "1" : "0");
                }
                debug("health_enable=" + props.get("health_enable"));
                return true;
            case "scan":
            case "mux":
            case "vw":
            case "xb_send":   // the job runs: busy status first (the test reports the end), then its output
                debug("status=" + (kv[0].equals("scan") ? 1 : kv[0].equals("mux") ? 2 : kv[0].equals("vw") ? 3 : 4));
                return false;
            default:
                return false;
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
