/*
 * STAND-IN: a company Bluetooth LE device (DorriRen instrument, logger, gateway or OTA bootloader)
 * can't be had here. This plain stand-in plays one under Robolectric, for the tests and for the start
 * command: it advertises in BTService's own LE scan, accepts the GATT connection (through
 * StandInGattShadow), offers the YP service table and answers the ASCII commands written to RX with
 * TX frames in the formats BTService parses. It is not the device's firmware.
 */
package com.dorriren.BluPoint.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.dorriren.BluPoint.BTService.GattAttributes;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Core of every stand-in device. A test makes one (a subclass per kind), changes its fields, and
 * calls {@link #register()} before the app scans. Subclasses answer commands in
 * {@link #answer(String)} with {@link #tx}, {@link #debug}, {@link #notifyData} etc. Everything the
 * device sends reaches BTService's real BluetoothGattCallback, posted on the main looper like binder
 * callbacks would arrive, so tests run it with StandInHost.idle().
 */
public class StandInDevice {
    /** Advert service UUIDs: instrument, logger, gateway. */
    public static final String INSTRUMENT_ADVERT = GattAttributes.YPService;
    public static final String LOGGER_ADVERT = GattAttributes.LOGService;
    public static final String GATEWAY_ADVERT = GattAttributes.GATEService;

    private static final Map<String, StandInDevice> REGISTRY = new LinkedHashMap<>();

    public final String name;
    public final String address;
    /** YP_STATUS value: 100 instrument, 200 logger, 210/220 gateways, 300 hybrid, 301 PPV. */
    public int type;
    /** Service UUIDs in the advert (0x0727, 0x0728, 0x0729). */
    public String[] advertServices;
    public int rssi = -60;
    /** YP_ID value (ASCII). */
    public String id = "123451789";
    /** YP_DESC value. */
    public String desc = "DorriRen";
    /** Offers the SiLabs OTA service beside the YP table (firmware update from the app). */
    public boolean otaCapable;
    /** Every command received on RX, without its NUL, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    protected BluetoothGatt gatt;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    protected StandInDevice(String name, String address, int type, String... advertServices) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.advertServices = advertServices;
    }

    // ---- registry / advert ----------------------------------------------------------------

    /** Forgets every registered device (call before each test). */
    public static void reset() {
        REGISTRY.clear();
    }

    public static StandInDevice find(String address) {
        return REGISTRY.get(address);
    }

    public static List<StandInDevice> all() {
        return new ArrayList<>(REGISTRY.values());
    }

    /**
     * Switches the phone's Bluetooth on and puts this device in the air: its advert goes to the LE
     * scanner, so a scan BTService starts (or is running) reports it.
     */
    @SuppressWarnings("unchecked")
    public <T extends StandInDevice> T register() {
        REGISTRY.put(address, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // looked up at connect time: the device at this address may have rebooted into another
        // (the OTA bootloader)
        shadowOf(device).setGattConnectionInterceptor(g -> {
            StandInDevice now = find(address);
            if (now != null) {
                ((StandInGattShadow) Shadow.extract(g)).attach(now);
            }
        });
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert()), rssi,
                System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return (T) this;
    }

    /** Advert bytes: flags, the 16-bit service UUIDs, the complete local name. */
    protected byte[] advert() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(1 + 2 * advertServices.length); out.write(0x03);
        for (String service : advertServices) {
            int uuid16 = (int) (UUID.fromString(service).getMostSignificantBits() >>> 32) & 0xFFFF;
            out.write(uuid16 & 0xFF); out.write(uuid16 >> 8);
        }
        out.write(nameBytes.length + 1); out.write(0x09); out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    // ---- GATT table ---------------------------------------------------------------------------

    /** The services a connection discovers: the YP table; subclasses add mesh or OTA. */
    protected List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        list.add(ypService());
        if (otaCapable) {
            list.add(otaService());
        }
        return list;
    }

    /** SiLabs OTA service: control (write, notify) and data (write). */
    protected static BluetoothGattService otaService() {
        BluetoothGattService s = service(GattAttributes.OTA);
        characteristic(s, GattAttributes.OTA_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
        characteristic(s, GattAttributes.OTA_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false);
        return s;
    }

    protected BluetoothGattService ypService() {
        BluetoothGattService s = service(GattAttributes.YP1);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        characteristic(s, GattAttributes.YP_STATUS, read, false);
        characteristic(s, GattAttributes.YP_ID, read | notify, true);
        characteristic(s, GattAttributes.YP_DESC, read, false);
        characteristic(s, GattAttributes.YP_DATA, notify, true);
        characteristic(s, GattAttributes.YP_UNITS, notify, true);
        characteristic(s, GattAttributes.YP_TX, notify, true);
        characteristic(s, GattAttributes.YP_RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false);
        return s;
    }

    protected static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Adds a characteristic (with a CCCD 0x2902 when it notifies) to a service. */
    protected static BluetoothGattCharacteristic characteristic(BluetoothGattService s, String uuid,
                                                                int properties, boolean cccd) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (cccd) {
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.NOTIFICATION),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** Value served when the app reads a characteristic; subclasses may serve more. */
    protected byte[] read(UUID uuid) {
        if (uuid.equals(UUID.fromString(GattAttributes.YP_STATUS))) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(type).array();
        } else if (uuid.equals(UUID.fromString(GattAttributes.YP_ID))) {
            return ascii(id);
        } else if (uuid.equals(UUID.fromString(GattAttributes.YP_DESC))) {
            return ascii(desc);
        }
        return new byte[1];
    }

    /**
     * A write from the app: each RX write is one ASCII command (ended by NUL), logged in
     * {@link #commands} and handed to {@link #answer}. Other characteristics (OTA) go to
     * {@link #written}. Returns the GATT status of the write.
     */
    protected int write(UUID uuid, byte[] value) {
        if (!uuid.equals(UUID.fromString(GattAttributes.YP_RX))) {
            return written(uuid, value);
        }
        // one write is one command; the NUL that ends it is optional (BTService's set-time and
        // "logger" description paths write without it)
        String command = new String(value, StandardCharsets.US_ASCII);
        int end = command.indexOf('\0');
        command = end >= 0 ? command.substring(0, end) : command;
        if (!command.isEmpty()) {
            commands.add(command);
            answer(command);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Hook for writes to characteristics other than RX. In application mode, 0x00 on OTA control
     * reboots the device into its bootloader (same name and address), which the app reconnects to.
     */
    protected int written(UUID uuid, byte[] value) {
        if (otaCapable && uuid.equals(UUID.fromString(GattAttributes.OTA_CONTROL))
                && value.length == 1 && value[0] == 0x00) {
            rebootInto(new StandInBootloader(name, address));
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Replaces this device at its address by another (e.g. its bootloader) and drops the link. */
    public void rebootInto(StandInDevice next) {
        next.rssi = rssi;
        REGISTRY.put(address, next);
        main.post(this::dropLink);
    }

    /** Answers one command (no NUL). The base device answers nothing; each kind overrides. */
    protected void answer(String command) {
    }

    /** Called once the app's GATT link is up (services not yet discovered). */
    protected void onConnected() {
    }

    // ---- called by StandInGattShadow ------------------------------------------------------------

    void attach(BluetoothGatt g) {
        gatt = g;
        characteristics.clear();
        notifying.clear();
    }

    List<BluetoothGattService> discover() {
        List<BluetoothGattService> list = services();
        for (BluetoothGattService s : list) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                characteristics.put(c.getUuid(), c);
            }
        }
        return list;
    }

    void descriptorWritten(BluetoothGattDescriptor d, byte[] value) {
        UUID uuid = d.getCharacteristic().getUuid();
        if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notifying.add(uuid);
        } else {
            notifying.remove(uuid);
        }
    }

    void detach() {
        gatt = null;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    public boolean isNotifying(String uuid) {
        return notifying.contains(UUID.fromString(uuid));
    }

    // ---- sending to the app --------------------------------------------------------------------

    /**
     * Notifies a characteristic, if the app enabled its notifications: the value reaches
     * BTService's onCharacteristicChanged on the main looper, after what is already queued.
     */
    public void notify(String uuid, byte[] value) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCharacteristic c = characteristics.get(UUID.fromString(uuid));
        if (g == null || c == null || !notifying.contains(c.getUuid())) {
            return;
        }
        final byte[] copy = value.clone();
        main.post(() -> {
            StandInGattShadow shadow = Shadow.extract(g);
            if (shadow.isConnected() && shadow.getGattCallback() != null) {
                c.setValue(copy);
                shadow.getGattCallback().onCharacteristicChanged(g, c, copy);
            }
        });
    }

    /** A TX frame: byte 0 the kind, byte 1 the separator ':', the text from index 2. */
    public void tx(char kind, String text) {
        notify(GattAttributes.YP_TX, ascii(kind + ":" + text));
    }

    /** A raw TX frame (e.g. a binary reading packet). */
    public void tx(byte[] frame) {
        notify(GattAttributes.YP_TX, frame);
    }

    /** A '5' reply line (key=value or debug text), ended with CR LF as the device does. */
    public void debug(String line) {
        tx('5', line + "\r\n");
    }

    /** Live readings on DATA: int32 little-endian thousandths, one per channel. */
    public void notifyData(double... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (double v : values) {
            b.putInt((int) Math.round(v * 1000));
        }
        notify(GattAttributes.YP_DATA, b.array());
    }

    /** Unit codes on UNITS, one byte per channel. */
    public void notifyUnits(int... codes) {
        byte[] b = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            b[i] = (byte) codes[i];
        }
        notify(GattAttributes.YP_UNITS, b);
    }

    /** A new instrument id on ID (e.g. an instrument plugged into a reader). */
    public void notifyId(String newId) {
        id = newId;
        notify(GattAttributes.YP_ID, ascii(newId));
    }

    /** Drops the link from the device side (out of range, reboot). */
    public void dropLink() {
        final BluetoothGatt g = gatt;
        if (g != null) {
            ((StandInGattShadow) Shadow.extract(g)).remoteDisconnect();
        }
    }

    protected static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
