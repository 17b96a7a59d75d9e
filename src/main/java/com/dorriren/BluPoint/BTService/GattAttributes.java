/*
 * Central table of Bluetooth GATT service, characteristic and descriptor UUID strings used by the
 * app, plus a lookup that turns a UUID into a readable label. The static block fills a private map
 * from these constants when the class is first used. lookup falls back to the caller's default for
 * any UUID that is not in the map.
 */
package com.dorriren.BluPoint.BTService;

import java.util.HashMap;

public class GattAttributes {
    /**
     * Keyed by the exact UUID string, so lookups are case-sensitive: a lowercase form of an
     * uppercase constant would not match.
     */
    private static HashMap<String, String> attributes = new HashMap<>();

    // BGX Service
    public static String BGX = "331a36f5-2459-45ea-9d95-6142f0c4b307";

    /**
     * Mode, inbound and outbound data characteristics of the BGX service, each labelled in the map
     * below.
     */
    public static String BGX_MODE = "75a9f022-af03-4e41-b4bc-9de90a47d50b";
    public static String BGX_TX = "a73e9a10-628f-4494-a099-12efaf72258f";
    public static String BGX_RX = "a9da6040-0823-4995-94ec-9ce41ca28833";

    // SiLabs OTA Services
    public static String OTA = "1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0";
    public static String OTA_CONTROL = "f7bf3564-fb6d-4e53-88a4-5e37e0326063";
    public static String OTA_DATA = "984227f3-34fc-4045-a5d0-2c581f81a153";
    public static String OTA_FW_VERSION = "4f4a2368-8cca-451e-bfff-cf0e2ee23e9f";
    public static String OTA_VERSION = "4cc07bcf-0868-4b32-9dad-ba4cc41e5316";

    // DorriRen Services
    public static String YPService = "00000727-0000-1000-8000-00805F9B34FB";
    public static String LOGService = "00000728-0000-1000-8000-00805F9B34FB";
    public static String GATEService = "00000729-0000-1000-8000-00805F9B34FB";
    public static String YP1 = "f2800727-c6a6-4837-9079-896521c7379e";

    /**
     * Characteristics describing an instrument and its readings, all mapped to labels below.
     */
    public static String YP_ID = "22dab64d-9bd9-4f60-b5ea-8eb3245c9977";
    public static String YP_TYPE = "b744970b-7c31-465b-9b7d-a4318bd5861f";
    public static String YP_DESC = "0772c07c-1ee0-40d7-93c7-7e719ebd3e38";
    public static String YP_CH = "17667973-298e-4b3b-9c0e-b18eb041030c";
    public static String YP_DATA = "75bc3b3b-dc10-4d85-b702-7fd9f445ed00";
    public static String YP_UNITS = "4fca7f2d-f2ce-4978-994b-63cc477b3898";

    public static String YP_STATUS = "53d1de2a-ae82-4b57-bfad-bca01357be96";
    public static String YP_TX = "d1fff141-ea19-4f5b-8a7f-560e317bd6c2";
    public static String YP_RX = "5af79331-e314-4b6b-bacc-be469dcbc22d";

    // Mesh Services
    public static String MESH_SERVICE = "e0f7e8fd-73d9-48fb-8ef8-d4f450d96533";
    /**
     * Characteristics under MESH_SERVICE, labelled below as device type, status, node discovery
     * and readings.
     */
    public static String MESH_DEVICE_TYPE_CHARACTERISTIC = "6baa3cc8-83aa-48e3-ba33-42848a42859c";
    public static String MESH_STATUS_CHARACTERISTIC = "730e43a0-a676-419d-acad-bd04db99fb21";
    public static String MESH_NODES_CHARACTERISTIC= "01705841-0180-4237-ad96-df3c8fd72b3f";
    public static String MESH_READINGS_CHARACTERISTIC = "8c065ade-5a60-4812-9a42-6b414252f6ea";

    /**
     * Descriptor UUID, given the BGX Notification Descriptor label in the map.
     */
    public static String NOTIFICATION = "00002902-0000-1000-8000-00805f9b34fb";

    // mapping of UUIDs to human readable names
    static {
        // Runs once at class initialization; a constant added without a put here leaves lookup
        // returning the default for it.
        attributes.put(GattAttributes.BGX, "BGX Service");
        attributes.put(GattAttributes.YP1, "YP Service");
        attributes.put(GattAttributes.MESH_SERVICE, "Mesh Service");
        attributes.put(GattAttributes.OTA, "SiLabs OTA Service");

        attributes.put(GattAttributes.BGX_MODE, "BGX Mode");
        attributes.put(GattAttributes.BGX_TX, "BGX Inbound Data");
        attributes.put(GattAttributes.BGX_RX, "BGX Outboud Data");

        attributes.put(GattAttributes.YP_ID, "Instrument ID");
        attributes.put(GattAttributes.YP_TYPE, "Instrument Type");
        attributes.put(GattAttributes.YP_DESC, "Instrument Descriptor");
        attributes.put(GattAttributes.YP_CH, "Instrument Channel Count");
        attributes.put(GattAttributes.YP_DATA, "Reading Data");
        attributes.put(GattAttributes.YP_UNITS, "Reading Units");
        attributes.put(GattAttributes.YP_STATUS, "BT Device Type");
        attributes.put(GattAttributes.YP_TX, "Serial Data from device");
        attributes.put(GattAttributes.YP_RX, "Channel to send commands");

        attributes.put(GattAttributes.MESH_DEVICE_TYPE_CHARACTERISTIC, "Mesh device type characteristic (e.g. 0x00: Mesh Gateway, 0x01: Mesh Node, etc");
        attributes.put(GattAttributes.MESH_STATUS_CHARACTERISTIC, "Mesh status");
        attributes.put(GattAttributes.MESH_NODES_CHARACTERISTIC, "Mesh nodes (discovery)");
        attributes.put(GattAttributes.MESH_READINGS_CHARACTERISTIC, "Instrument readings across a mesh");

        attributes.put(GattAttributes.OTA_CONTROL, "SiLabs OTA Control");
        attributes.put(GattAttributes.OTA_DATA, "SiLabs OTA Data");
        attributes.put(GattAttributes.OTA_FW_VERSION, "SiLabs FW Version");
        attributes.put(GattAttributes.OTA_VERSION, "SiLabs OTA Version");

        attributes.put(GattAttributes.NOTIFICATION, "BGX Notification Descriptor");
    }

    /**
     * Returns the label for uuid, or defaultName when the map has no entry; for example
     * lookup(BGX, "Unknown") gives "BGX Service", while lookup(YPService, "Unknown") gives
     * "Unknown".
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
