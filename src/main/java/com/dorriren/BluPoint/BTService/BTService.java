/*
 * Runs an Android service, both started and bound, that scans for Bluetooth LE devices and
 * connects to them over GATT. It turns what they send into database rows, UI broadcasts and files.
 * Callers use the static startAction* helpers, which send Intents back into onStartCommand;
 * results go out as broadcasts whose "type" and "data" extras tell receivers what arrived. After a
 * connect, control runs in a fixed order: connection callback, service discovery, a one-at-a-time
 * chain of characteristic reads, a chain of notification enables, and finally startAction, which
 * acts on the device type. Notifications are queued and drained by one worker thread into parsers
 * for live readings, logger downloads, gateway properties and OTA firmware transfer. Nearly all
 * state is static and shared by the service instance, the GATT callback threads and the static
 * helpers, with mDevice as the record of the connected device.
 */
package com.dorriren.BluPoint.BTService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.Database.Units;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.SensorViewerActivity;
import com.dorriren.BluPoint.Utilities.Exporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BTService extends Service {

    /**
     * These action strings are used in two directions. Some are matched as commands in
     * onStartCommand: the scan, connect, OTA and command actions, plus later ones such as
     * SWITCH_MODE, ISSUE_COMMAND, PPV_FOUND and ACTION_SET_TIME. Others are only ever broadcast
     * for receivers to filter on. ACTION_DATA_AVAILABLE carries most results, and receivers tell
     * them apart by its "type" extra.
     */
    public static final String ACTION_START_SCAN =
            "com.dorriren.bluetooth.le.ACTION_START_SCAN";
    public static final String ACTION_START_LOG_SCAN =
            "com.dorriren.bluetooth.le.ACTION_START_LOG_SCAN";
    public static final String ACTION_START_GATE_SCAN =
            "com.dorriren.bluetooth.le.ACTION_START_GATE_SCAN";
    public static final String ACTION_START_SCAN_GENERIC =
            "com.dorriren.bluetooth.le.ACTION_START_SCAN_GENERIC";
    public static final String ACTION_STOP_SCAN =
            "com.dorriren.bluetooth.le.ACTION_STOP_SCAN";
    public static final String ACTION_CONNECT =
            "com.dorriren.bluetooth.le.CONNECT";
    public static final String ACTION_RECONNECT =
            "com.dorriren.bluetooth.le.RECONNECT";
    public static final String ACTION_DISCONNECT =
            "com.dorriren.bluetooth.le.DISCONNECT";
    public static final String ACTION_OTA =
            "com.dorriren.bluetooth.le.ACTION_OTA";
    public static final String ACTION_STOP_OTA =
            "com.dorriren.bluetooth.le.ACTION_STOP_OTA";
    public static final String ACTION_OTA_RESET =
            "com.dorriren.bluetooth.le.ACTION_OTA_RESET";
    public static final String ACTION_CANCEL_CONNECT =
            "com.dorriren.bluetooth.le.CANCEL_CONNECT";
    public static final String ACTION_SEND_COMMAND =
            "com.dorriren.bluetooth.le.ACTION_SEND_COMMAND";
    public static final String ACTION_MESSAGE =
            "com.dorriren.bluetooth.le.ACTION_MESSAGE";
    public static final String ACTION_START_CONST_SCAN =
            "com.dorriren.bluetooth.le.ACTION_START_CONST_SCAN";
    public static final String ACTION_STOP_CONST_SCAN =
            "com.dorriren.bluetooth.le.ACTION_STOP_CONST_SCAN";
    public static final String ACTION_DEVICE_DISCOVERED =
            "com.dorriren.bluetooth.le.ACTION_DEVICE_DISCOVERED";
    public static final String ACTION_CONNECTING =
            "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTING";
    public static final String ACTION_CONNECTED =
            "com.dorriren.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_DISCONNECTING =
            "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTING";
    public static final String ACTION_DISCONNECTED =
            "com.dorriren.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_SERVICES_DISCOVERED =
            "com.dorriren.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.dorriren.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_LOGGER_TEST =
            "com.dorriren.bluetooth.le.ACTION_LOGGER_TEST";
    public static final String DEBUG_MESSAGE =
            "com.dorriren.bluetooth.le.DEBUG_MESSAGE";
    public static final String LOGGER_DETAILS =
            "com.dorriren.bluetooth.le.LOGGER_DETAILS";
    public static final String LOGGER_TIME =
            "com.dorriren.bluetooth.le.LOGGER_TIME";
    public static final String LOGGER_READING =
            "com.dorriren.bluetooth.le.LOGGER_READING";
    public static final String LOGGER_MESSAGE =
            "com.dorriren.bluetooth.le.LOGGER_MESSAGE";
    public static final String LOGGER_DOWNLOAD_FINISHED =
            "com.dorriren.bluetooth.le.LOGGER_DOWNLOAD_FINISHED";
    public static final String ACTION_DATA_TEST =
            "com.dorriren.bluetooth.le.ACTION_DATA_TEST";
    public static final String ACTION_PROCESS_LOGGER =
            "com.dorriren.bluetooth.le.ACTION_PROCESS_LOGGER";
    public static final String GATEWAY_CONNECTED =
            "com.dorriren.bluetooth.le.ACTION_GATEWAY_CONNECTED";
    public static final String NEW_INSTRUMENT_ADDED =
            "com.dorriren.bluetooth.le.NEW_INSTRUMENT_ADDED";
    public static final String DEBUG_MESSAGE_TEST =
      "com.dorriren.bluetooth.le.DEBUG_MESSAGE_TEST";
    public static final String ISSUE_COMMAND =
      "com.dorriren.bluetooth.le.ISSUE_COMMAND";
    public static final String SCAN_MODE_CHANGE =
      "com.dorriren.bluetooth.le.SCAN_MODE_CHANGE";
    public static final String SWITCH_MODE =
      "com.dorriren.bluetooth.le.SWITCH_MODE";
    public static final String PPV_FOUND =
      "com.dorriren.bluetooth.le.ANNOUNCE_PPV_FOUND";
    public static final String HYBRID_FOUND =
      "com.dorriren.bluetooth.le.ANNOUNCE_HYBRID_FOUND";
    public static final String ACTION_GATEWAY_RSSI =
      "com.dorriren.bluetooth.le.ACTION_GATEWAY_RSSI";
    public static final String ACTION_GATEWAY_STATUS =
      "com.dorriren.bluetooth.le.ACTION_GATEWAY_STATUS";
    public static final String ACTION_SET_TIME =
      "com.dorriren.bluetooth.le.ACTION_SET_TIME";

    // Messaging Vars
    private static final String TAG = "BTService";
    /**
     * The single worker that drains messageQueue. processMessages starts a new one only when this
     * is null or no longer alive, so at most one drains the queue at a time. The worker sets it to
     * null when it finds the queue empty, under the messageQueue lock that processMessages checks
     * it under.
     */
    private static Thread messageThread;
    /**
     * A concurrent queue because GATT callbacks add to it on the Bluetooth binder thread while
     * messageThread polls it on its own thread.
     */
    private static ConcurrentLinkedQueue<BtMessage> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * File path of the firmware image that DFUMode("OTAUPLOAD") reads in full. Within this class
     * it is only read, so it must be set before an OTA upload starts.
     */
    public static String appPath = "";
    private static final int NOTIF_ID = 1;
    private static final String NOTIF_CHANNEL_ID = "dorriren_channel_id";
    private static final String NOTIF_CHANNEL_DESCRIPTION = "Scanning Service";
    /**
     * Characteristics waiting to be read, filled by the initialize* methods during service
     * discovery and drained one per onCharacteristicRead callback, so only one GATT read is
     * outstanding at a time.
     */
    Queue<BluetoothGattCharacteristic> readQueue;
    /**
     * Characteristics whose notifications still need enabling. They are drained by
     * initializeNotify, one per onDescriptorWrite callback, and only after readQueue is empty.
     */
    Queue<BluetoothGattCharacteristic> notifyQueue;

    /**
     * True from startActionExtractLogger until the processing loop in handleActionProcessLogger
     * has exported the files; exposed through getExtractingLogger.
     */
    private static boolean extractingLogger = false;
    /**
     * False while a logger streams readings with getnext; true while missed reading numbers are
     * re-requested one by one with getx. This switches how receiveLoggerReading and
     * processLoggerResponse behave.
     */
    private static boolean requestMode = false;
    /**
     * Guard so only one logger extraction runs at a time. startActionExtractLogger clears it;
     * reportFails and the processing loop set it again, and the loop treats true as "no more
     * readings coming".
     */
    private static boolean allDone = true;
    /**
     * Time in epoch milliseconds of the last live reading saved under a positive save_interval;
     * processReading compares against it to throttle saves.
     */
    private static Long lastSavedTime = Long.valueOf(0);
    /**
     * Has two roles. While streaming, it is the highest reading number seen in sequence, seeded
     * from the logger details. In request mode, it is the number currently being re-requested. It
     * becomes null when poll finds requestQueue empty.
     */
    private static Integer lastSavedReading = 0;
    private static String debugMessage = "";
    private static CountDownTimer requestTimeout;
    /**
     * Set once a live reading has been handled. In constant-scan mode processMessage uses it to
     * disconnect right after the first reading, and the disconnect handler clears it.
     */
    private static boolean readingsRead = false;
    public static boolean ota_mode = false;
    public static boolean propertiesRequested = false;
    /**
     * Database ids of instruments that received logger readings, handed to Exporter.exportReadings
     * at the end of processing. It is created lazily and never cleared here, so ids build up
     * across extractions in the same process.
     */
    private static LinkedHashSet<Integer> processedInstruments;
    /**
     * True while the background constant scan runs. It changes the connect path (the scan keeps
     * running), makes gateways disconnect at once, and forces every live reading to be saved.
     */
    private static boolean scanMode = false;
    /**
     * Reading numbers whose re-request came back with the error response; reportFails lists them
     * in the final summary.
     */
    private static Queue<Integer> failQueue;
    /**
     * Parsed logger packets waiting for database work. Filled by receiveLoggerReading and drained
     * by the loop in handleActionProcessLogger.
     */
    private static Queue<LoggerReading> readingQueue;
    /**
     * Missed reading numbers to re-request. A LinkedHashSet keeps them in insertion order for poll
     * and silently drops a number that is added twice.
     */
    private static LinkedHashSet<Integer> requestQueue;
    public static boolean ota_process = false;
    /**
     * Number of constant-scan results taken off the list (by the extended-advertising loop, or
     * after their reading was read); shown in the scan-end notification.
     */
    private static int scanCount;
    private String[] connectingServices;
    public static String ota_uuid = "";
    /**
     * Service UUIDs from the scan record of the device being connected. onConnectionStateChange
     * checks them for the gateway service to set mDevice "serviceID".
     */
    private static List<ParcelUuid> uuids = null;
    /**
     * Connection mode set by startActionConnect. getWiFi and getLTE do nothing unless it equals
     * "gateway".
     */
    static String connMode = "";
    /**
     * Auto-reconnect counter. A value of -1 disables automatic reconnects. Values 0 to 4 allow
     * another reconnect when a connection attempt drops. ACTION_CONNECT outside constant scan
     * resets it to 0, and passing 5 sets it back to -1.
     */
    private static Integer attemptCount = -1;
    /**
     * UUID for the local copies of notified characteristics made in onCharacteristicChanged. Only
     * their values are read, so the UUID itself carries no meaning.
     */
    private static UUID tempUUID = UUID.randomUUID();

    // BT Vars
    private BluetoothLeScanner mLEScanner;
    /**
     * Devices found by the scan, kept index-aligned with mScanRecords because onScanResult adds to
     * both together. handleActionConnect relies on this to fetch the matching scan record.
     */
    private ArrayList<BluetoothDevice> mScanResults;
    private ArrayList<ScanRecord> mScanRecords;
    private ArrayList<ScanResult> mScanResponse;
    private ArrayList<BluetoothDevice> mFoundDevices;
    /**
     * Per-device retry counters and responses read at index 0 by the constant-scan loops,
     * alongside mScanResults.
     */
    private ArrayList<Integer> mRetryCount;
    /**
     * Rolling text buffers for the UI. log and debugLog append to them and drop the oldest entry,
     * keeping at most LOG_MAX_SIZE entries each and COMBO_LOG_MAX_SIZE in the combined list.
     */
    private static ArrayList<SpannableStringBuilder> mLogText;
    private static ArrayList<SpannableStringBuilder> mDebugText;
    private static ArrayList<SpannableStringBuilder> mComboLogText;
    /**
     * Properties polled from a connected device by getConnectionProperties. confirmProperty marks
     * entries acquired as replies are parsed, and a connect or a new poll replaces the list.
     */
    private static ArrayList<DeviceProperty> mConnectionProperties;
    static final int LOG_MAX_SIZE = 200;
    static final int COMBO_LOG_MAX_SIZE = 400;

    // Gatt Vars
    private static final int STATE_DISCONNECTING = 0;
    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_UNKNOWN = 4;
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * The one open GATT connection, static so that static helpers such as getRssi can use it;
     * close sets it to null.
     */
    private static BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic mInstrumentID;
    BluetoothGattCharacteristic mInstrumentName;
    BluetoothGattCharacteristic mDeviceType;
    BluetoothGattCharacteristic mReadings;
    BluetoothGattCharacteristic mTx;
    BluetoothGattCharacteristic mRx;
    BluetoothGattCharacteristic mUnits;
    BluetoothGattCharacteristic mType;
    BluetoothGattCharacteristic mTxCharacteristic;
    BluetoothGattCharacteristic mRxCharacteristic;
    BluetoothGattCharacteristic mBGXSSModeCharacteristic;
    BluetoothGattCharacteristic mOTAControl;
    BluetoothGattCharacteristic mOTAData;
    BluetoothGattCharacteristic mOTAFWVersion;
    BluetoothGattCharacteristic mOTAVersion;
    BluetoothGattCharacteristic mMeshDeviceType;
    BluetoothGattCharacteristic mMeshStatus;
    BluetoothGattCharacteristic mMeshNodes;
    BluetoothGattCharacteristic mMeshReadings;
    BluetoothGattService mMeshService;
    BluetoothGattService mBGXSS = null;
    BluetoothGattService mYP1S = null;
    BluetoothGattService mBGOTA = null;
    /**
     * ID string of the instrument on the current connection, set from the ID characteristic read
     * or notification. processReading and setUnits look up the database row by this name.
     */
    private static String currentlyConnectedInstrument;
    /**
     * Latest reading per instrument ID string, for getLiveReading. Entries are swapped for the
     * stored row once it has been re-read from the database.
     */
    private static HashMap<String, Readings> currentReadingMap = new HashMap<>();
    /**
     * Properties of the connected device as string pairs (name, uuid, type, loggerID, memFull and
     * others). It is created on connect and set to null on disconnect; many parsers read it, so
     * most of them need a live connection.
     */
    private static HashMap<String, String> mDevice = null;
    private static Integer readingsReceivedCount = 0;
    private static Integer lastReadingsReceivedCount = 0;
    private static Integer totalReadingsCount = 0;
    /**
     * Count reported by getTotalReadingsCount when the logger's memFull flag is "1".
     */
    private static Integer readingsMax = 32000;
    private static Integer readingsProcessedCount = 0;
    /**
     * Last command written, including its trailing NUL. It suppresses repeated getc echoes and
     * lets processSingleDebug link a reply without "=" to "ucom gdp_domain".
     */
    private static String lastCommand = "";
    private static Queue<String> processingQueue = new LinkedList<>();
    /**
     * Time of the last command sent through sendCommand, used to space getc requests at least 5
     * seconds apart.
     */
    private static LocalTime lastSentTime;

    // OTA Vars
    static byte[] otafile;

    static int pack;

    /**
     * Dispatches every started Intent by action on the main thread. Work that sleeps or touches
     * the database is moved to new threads in the handlers, and START_NOT_STICKY means the system
     * does not recreate the service with a null Intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {

        final String action = intent.getAction();
        String deviceAddress = "";

        // An Intent without an action is ignored rather than matched against the switch.
        if (action == null) {
            return START_NOT_STICKY;
        }

        switch (action) {
            // The four scan actions differ only in the number passed to handleActionStartScan;
            // each starts the same unfiltered low-latency scan.
            case ACTION_START_SCAN:
                handleActionStartScan(100);
                break;
            case ACTION_START_LOG_SCAN:
                handleActionStartScan(200);
                break;
            case ACTION_START_GATE_SCAN:
                handleActionStartScan(300);
                break;
            case ACTION_START_SCAN_GENERIC:
                handleActionStartScan(0);
                break;
            case ACTION_STOP_SCAN:
                handleActionStopScan();
                break;
            case ACTION_CONNECT:
                deviceAddress = intent.getStringExtra("DeviceAddress");
                // Outside constant scan, a connect stops the manual scan first and arms
                // auto-reconnect by setting attemptCount to 0. During constant scan the scan keeps
                // running and only a status line is broadcast.
                if (!scanMode) {
                    handleActionStopScan();
                    attemptCount = 0;
                } else {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, "data", getResources().getString(R.string.conn_attempt) + " " + deviceAddress);
                }
                handleActionConnect(deviceAddress);
                break;
            case ACTION_RECONNECT:
                // A reconnect skips the attemptCount reset, so the counter kept by the disconnect
                // handler keeps rising until it reaches its limit.
                deviceAddress = intent.getStringExtra("DeviceAddress");
                handleActionConnect(deviceAddress);
                break;
            case ACTION_DISCONNECT:
                handleActionDisconnect();
                break;
            case ACTION_CANCEL_CONNECT:
                // Cancelling tears down any open GATT connection, then drops the foreground
                // notification and stops the service.
                if (mBluetoothGatt != null) {
                    handleActionDisconnect();
                }
                stopForeground(true);
                stopSelf();
                break;
            case ACTION_MESSAGE:
                handleMessage(intent.getStringExtra("message"));
                break;
            case ACTION_PROCESS_LOGGER:
                handleActionProcessLogger();
                break;
            case ACTION_DATA_TEST:
                // Test hooks feed raw data straight into the parsers without a device connected;
                // ACTION_DATA_TEST also sets the instrument name processReading waits for.
                currentlyConnectedInstrument = intent.getStringExtra("id");
                processReading(intent.getByteArrayExtra("data"));
                break;
            case ACTION_LOGGER_TEST:
                processLoggerDetails(intent.getStringExtra("test"));
                break;
            case DEBUG_MESSAGE_TEST:
                processSingleDebug(intent.getStringExtra("message"));
                break;
            case ACTION_SEND_COMMAND:
                // getDevice() being non-null is the connection check here. The command is echoed
                // to receivers as type "command" before it is written.
                if (getDevice() != null) {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, "command", intent.getStringExtra("command"));
                    handleActionSendCommand(intent.getStringExtra("command"));
                } else {
                    processSingleDebug("Send failed: Not connected to device.\n");
                }
                break;
            case ACTION_OTA:
                // ota_process tells the disconnect handler to reconnect and tells
                // onCharacteristicWrite to move on. Writing 0x00 to OTA control starts the
                // exchange that leads to DFUMode("OTAUPLOAD"). writeOtaControl reads
                // mBluetoothGatt, so an open connection is assumed.
                ota_process = true;

                if (mDevice!=null) {
                    Intent in = new Intent(BTService.ACTION_DATA_AVAILABLE);
                    in.putExtra("type", "message");
                    in.putExtra("message", "Starting OTA Update.");
                    sendBroadcast(in);

                    // Resetting attemptCount gives the OTA reconnect path in
                    // onConnectionStateChange its full count of tries, since the device is
                    // expected to drop and come back.
                    attemptCount = 0;
                    ota_uuid = mDevice.get("uuid");
                    writeOtaControl((byte) 0x00);
                }
                break;

            case ACTION_STOP_OTA:
                // Stop and reset do the same thing: clear the OTA flag, then write 0x04 to OTA
                // control and disconnect through DFUMode("DISCONNECTION").
                ota_process = false;
                DFUMode("DISCONNECTION");
                break;

            case ACTION_OTA_RESET:

                ota_process = false;
                DFUMode("DISCONNECTION");

                break;


            case ACTION_START_CONST_SCAN:
                handleActionStartConstScan();
                break;

            case ACTION_STOP_CONST_SCAN:
                handleActionStopConstScan();
                break;
            case SWITCH_MODE:
                // mBGXSSModeCharacteristic is only set by initializeBGX, so these commands do
                // nothing unless that service was set up.
                if (mBGXSSModeCharacteristic != null) {
                    byte mode = (byte)intent.getIntExtra("mode", 0);
                    switchModeCommand(mode);
                }
                break;
            case ISSUE_COMMAND:
                if (mBGXSSModeCharacteristic != null) {
                    issueCommandString(intent.getStringExtra("command"));
                }
                break;

            case PPV_FOUND:
                // Both found actions are rebroadcast. Then, on a background thread so the main
                // thread does not sleep, xl_thres and xl_range are queried 1.5 s and 2 s later.
                // Their replies come back through processSingleDebug as ppv_thres and ppv_range.
                broadcastUpdate(HYBRID_FOUND);
                broadcastUpdate(PPV_FOUND);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            startActionSendCommand(getApplicationContext(),"ucom xl_thres");
                            Thread.sleep(500);
                            startActionSendCommand(getApplicationContext(),"ucom xl_range");
                        } catch (Exception ex) {

                        }
                    }
                }).start();
                break;

            case HYBRID_FOUND:
                broadcastUpdate(HYBRID_FOUND);
                break;
            case ACTION_GATEWAY_RSSI:
                // Asks the device for its radio test result; the reply arrives as a debug message.
                handleActionSendCommand("ucom xb_test");
                break;
            case ACTION_SET_TIME:
              // Three commands are sent 200 ms apart on a background thread: setdate with the date
              // as yyMMdd, settime with the time as HHmmss, then time so the device reports back,
              // each ended with the NUL the device expects (sendCommand's callers get it there).
              // For example, 14:05:09 gives settime140509. The formatter names are swapped
              // relative to what they format.
              new Thread(() -> {
                DateTimeFormatter tzFormatter = DateTimeFormatter.ofPattern("yyMMdd");
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("HHmmss");
                OffsetDateTime utcTime = LocalDateTime.now().atOffset(ZoneOffset.UTC);
                handleActionSendCommand(String.format("setdate%s\0",tzFormatter.format(utcTime)));
                String timeString = String.format("settime%s\0",dateFormatter.format(utcTime));
                try {
                  Thread.sleep(200);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                handleActionSendCommand(timeString);
                String timeCommand = String.format("time\0");
                try {
                  Thread.sleep(200);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                handleActionSendCommand(timeCommand);
              }).start();
              break;
            default:
                break;
        }

        return START_NOT_STICKY;
    }

    /**
     * Stores a live reading notification. It runs on its own thread because it sleeps and queries
     * the database. The instrument row may be created on another thread at the same moment, so
     * both the ID and the row are waited for.
     */
    public void processReading(final byte[] incReading) {
        new Thread(() -> {
            Readings newReading = new Readings(0, System.currentTimeMillis(), true);
            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
            // Wait up to ~2 seconds for the instrument ID to arrive
            int idTimeout = 0;
            // Up to 9 sleeps of 250 ms, about 2.25 s, before giving up on
            // currentlyConnectedInstrument. The loop leaves once idTimeout reaches 8.
            while (currentlyConnectedInstrument == null) {
                try {
                    Thread.sleep(250);
                } catch (Exception ex) {
                    Log.d(TAG, "Error: " + ex.getMessage());
                }
                if (idTimeout >= 8) {
                    break;
                }
                idTimeout++;
            }
            if (currentlyConnectedInstrument != null) {
                Instruments instrument = db.instrumentsDao().findByName(
                    currentlyConnectedInstrument);
                Log.d(TAG, "currentlyConnectedInstrument: " + currentlyConnectedInstrument);
                int timeout = 0;
                // The row can still be in flight from the insert started by the ID read or
                // notification, so the lookup is retried up to 9 times at 250 ms apart.
                while (instrument == null) {
                    try {
                        Thread.sleep(250);
                    } catch (Exception ex) {
                        Log.d(TAG, "Error: " + ex.getMessage());
                    }
                    instrument = db.instrumentsDao().findByName(currentlyConnectedInstrument);
                    Log.d(TAG, "currentlyConnectedInstrument trying to create instrument for " + currentlyConnectedInstrument + ". Timer is " + timeout);
                    if (timeout++ >= 8) {
                        break;
                    }
                }
                Log.d(TAG, "currentlyConnectedInstrument, does the instrument need to be created?: " + (instrument == null));
                if (instrument != null) {
                    newReading.setIId(instrument.getId());

                    ArrayList<Double> values = new ArrayList<>();
                    // The payload is read as little-endian signed 32-bit integers in thousandths.
                    // For example, the bytes 39 30 00 00 give 12345, stored as 12.345. Trailing
                    // bytes that do not fill four are ignored, and the channel index follows
                    // payload order.
                    ByteBuffer dataBuffer = ByteBuffer.wrap(incReading).order(ByteOrder.LITTLE_ENDIAN);
                    while (dataBuffer.remaining() >= 4) {
                        values.add(dataBuffer.getInt() / 1000.0);
                    }
                    String msgReadings = new String("");
                    msgReadings = msgReadings.concat("Readings: ");
                    for (int r = 0; r < values.size(); r++) {
                        newReading.setReading(r, values.get(r).toString());
                        msgReadings = msgReadings.concat(values.get(r).toString()+", ");
                    }

                    // A payload under 4 bytes gives no values, so nothing is broadcast or saved.
                    if (values.size() > 0) {
                        broadcastUpdate(ACTION_DATA_AVAILABLE, "data", msgReadings.substring(0, msgReadings.length()-2));
                        currentReadingMap.put(instrument.getInstrumentID(), newReading);

                        Boolean around = false;

                        // save_interval is a string preference in seconds: 0 saves every reading,
                        // a positive number throttles saves, and the default -1 never saves,
                        // unless constant scan forces a save. A non-numeric value would throw from
                        // parseInt and end this thread before the broadcast.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        int saveInterval = Integer.parseInt(sp.getString("save_interval", "-1"));
                        Boolean saveToFile = sp.getBoolean("save_to_file", false);

                        if (saveInterval == 0 || scanMode) {
                            db.readingsDao().insert(newReading);

                            if (saveToFile) {
                                Exporter export = new Exporter();
                                export.exportReading(getApplicationContext(), newReading);
                            }
                            around = true;
                        } else if (saveInterval > 0) {
                            Long currentTime = System.currentTimeMillis();

                            // With an interval of 10, a reading is saved only when more than 10000
                            // ms have passed since lastSavedTime. Readings in between update
                            // currentReadingMap but are not stored.
                            if (currentTime - lastSavedTime > (saveInterval * 1000)) {
                                if (saveToFile) {
                                  new Exporter().exportReading(getApplicationContext(), newReading);
                                }
                                db.readingsDao().insert(newReading);
                                around = true;
                                lastSavedTime = currentTime;
                            }
                        }

                        Readings recentReading = null;

                        // After an insert the newest row is read back, so the map holds the stored
                        // copy with its database fields rather than the unsaved object.
                        if (around) {
                          recentReading = db.readingsDao().findRecentReading(newReading.getIId());
                        }

                        if (recentReading != null) {
                            currentReadingMap.put(instrument.getInstrumentID(), recentReading);
                        }
                        broadcastUpdate(ACTION_DATA_AVAILABLE, "reading");
                    }

                } else {
                    Log.d(TAG, "Data timed out waiting for instrument to be created.");
                }
            } else {
                Log.d(TAG, "Data timed out waiting for currentInstrumentID to be set.");
            }
        }).start();
    }

    /**
     * Parses command-channel text from non-logger devices on a new thread. The first character
     * selects the message kind: char code 53 is '5', a property or debug reply, and 48 is '0',
     * device details.
     */
    public void processNonLogger(final String value, final BluetoothGattCharacteristic characteristic) {
        new Thread(() -> {
            byte[] bytes = value.getBytes();

            switch ((char) bytes[0]) {
                case 53:
                    String name = mDevice.get("name");
                    // The name must contain '-'. Without one, indexOf returns -1, substring
                    // throws, and the thread ends with no output.
                    String subName = name.substring(name.indexOf('-'));
                    int offset = (subName.length() > 9) ? 4 : 5;
                    // The branch is chosen by the connected device name. Names containing "ire"
                    // split the reply into lines, each broadcast as wire_props; tilt devices get
                    // key-specific parsing; everything else goes to processSingleDebug.
                    if (name.contains("ire")) {
                        try {
                            String msgData = value.substring(2);
                            for (String message : msgData.split("\r\n")) {
                                broadcastUpdate(ACTION_DATA_AVAILABLE, "wire_props", message);
                            }
                        } catch (Exception e) {
                        }
                    } else if (name.toUpperCase().contains("TILT")) {
                        // substring(2) drops the kind character and the separator that follows it.
                        // The value extraction then drops the last two characters as the line
                        // ending, so "tilt_mode=2\r\n" gives "2".
                        String msgData = value.substring(2);
                        if (msgData.startsWith("tilt_mode=")) {
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "tilt_mode",
                                    msgData.substring(msgData.indexOf('=') + 1, msgData.length() - 2));
                        } else if (msgData.startsWith("tilt_z_up=")) {
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "tilt_z_up",
                                    msgData.substring(msgData.indexOf('=') + 1, msgData.length() - 2));
                        } else if (msgData.contains("temp_offset =")) {
                            // Here the value starts two characters after '=' because the key is
                            // written as "temp_offset =" with a space before the sign.
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "tilt_temp",
                                    msgData.substring(msgData.indexOf('=') + 2, msgData.length() - 2));
                        } else if (msgData.contains("tilt_gain")) {
                            // Gain and offset replies list one axis per line after the first
                            // comma. Each line keeps only the text after '=', so
                            // "tilt_gain,x=1\ny=2\r\n" becomes ["1","2"].
                            String[] values = msgData.substring(msgData.indexOf(',') + 1, msgData.length() - 2).split("\n");
                            for (int i = 0; i < values.length; i++) {
                                String str = values[i];
                                values[i] = str.substring(str.indexOf("=") + 1);
                            }

                            broadcastUpdate(ACTION_DATA_AVAILABLE, "tilt_gain", values);
                        } else if (msgData.contains("tilt_offset")) {
                            String[] values = msgData.substring(msgData.indexOf(',') + 1, msgData.length() - 2).split("\n");
                            for (int i = 0; i < values.length; i++) {
                                String str = values[i];
                                values[i] = str.substring(str.indexOf("=") + 1);
                            }
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "tilt_offset", values);
                        }

                        // Every tilt reply is also kept in the debug log and sent as a
                        // DEBUG_MESSAGE, whether or not a key matched.
                        SpannableStringBuilder spn = new SpannableStringBuilder(msgData);
                        debugLog(spn);

                        Intent intent = new Intent(DEBUG_MESSAGE);
                        intent.putExtra("message", spn);
                        sendBroadcast(intent);
                    } else {
                        String msgData = value.substring(2);
                        Log.d("DebugMessage",  "BTSERVICE RECEIVED TYPE 5"); // Get Debug
                        processSingleDebug(msgData);
                    }
                    break;
                case 48:
                  // Only letters, digits, ':', ',' and '-' survive before the two-character prefix
                  // is dropped, so line endings and padding never reach the field split.
                  String logDetails = value.replaceAll("[^a-zA-Z0-9:,-]+", "");
                    processLoggerDetails(logDetails.substring(2));
                    break;
                default:
                    break;
            }
        }).start();
    }

    /**
     * Parses command-channel text from a logger on a new thread, by the ASCII code in the first
     * byte: '0' details, '1' clock, '2' a reading packet parsed from raw bytes, '3' a text
     * message, '4' a one-byte response to a request, '5' a debug reply, '6' a single reading
     * passed through unchanged.
     */
    public void processLogger(final String value, final BluetoothGattCharacteristic characteristic) {
        new Thread(() -> {
          char messageType = (char) value.getBytes()[0];

          Log.d("DebugMessage",  "BTSERVICE processLogger");
          Log.d("Look Here",  "processLogger data: " + value);
          Log.d("Look Here",  "processLogger messageType: " + messageType);
          String message = "";
          Log.d("Look Here",  "processLogger Message: " + message);

          switch (messageType) {
            case '0':
              String logDetails = value.replaceAll("[^a-zA-Z0-9:,-]+", "");
              processLoggerDetails(logDetails.substring(2));
              break;
            case '1':
              // Unlike the details filter, this one also strips '-', so only digits, letters, ':'
              // and ',' reach processLoggerTime.
              String logTime = value.replaceAll("[^a-zA-Z0-9:,]+", "");
              processLoggerTime(logTime.substring(2));
              break;
            case '2':
              receiveLoggerReading(characteristic);
              break;
            case '3':
              String logMessage = value.replaceAll("[^a-zA-Z0-9:,]+", "");
              processLoggerMessage(logMessage.substring(2));
              break;
            case '4':
              // The second byte is the response status; processLoggerResponse acts only on 0x00.
              processLoggerResponse(value.getBytes()[1]);
              break;
            case '5':
              String msgData = value.substring(2);
              Log.d("DebugMessage",  "BTSERVICE RECEIVED TYPE 5");
              processSingleDebug(msgData);
              break;
            case '6':
              broadcastUpdate(ACTION_DATA_AVAILABLE, "single_reading", value);
              break;
            default:
              Log.d(TAG, "Logger message not recognized: " + value);
              break;
          }
        }).start();
    }

    /**
     * Stores the comma-separated logger details in mDevice. The fields in order are: loggerID,
     * memFull, voltage in hundredths, numReadingsRead, numReadings, interval, hoursSinceReading,
     * typeOfLogger and gatewayMode. It then resets the download counters and may start polling
     * gateway properties.
     */
    private void processLoggerDetails(String msg) {
        // Receive details about the logger, build connection message and send to view
        Log.d(TAG, "Logger Details Received: " + msg);
        String[] loggerInfo = msg.split(",");

        if (loggerInfo != null) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, "GenericMsg", "code 102-1");
            broadcastUpdate(ACTION_DATA_AVAILABLE, "GenericMsg", "Property Length:"+loggerInfo.length);
            for (String property : loggerInfo) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, "GenericMsg:", "property: " + property);
            }
        } else {
            broadcastUpdate(ACTION_DATA_AVAILABLE, "GenericMsg", "code 102-2");
        }

        // Each try block stops at the first missing field. With only five fields, the voltage,
        // numReadingsRead, numReadings and totalReadingsCount are set, the interval lookup throws,
        // and the rest are skipped.
        try {
            mDevice.put("loggerID", loggerInfo[0]);
            mDevice.put("memFull", loggerInfo[1]);
        } catch (Exception ex) {
        }
        Double volt = 0.0;
        Log.d(TAG, "processLoggerDetails properties length: " + loggerInfo.length);
        if (loggerInfo.length > 2) {
            if (loggerInfo[2] != null && !loggerInfo[2].equals("")) {
                // The voltage arrives as an integer in hundredths, so "365" is stored as "3.65";
                // an empty or missing field leaves 0.0.
                volt = Integer.parseInt(loggerInfo[2]) / 100.0; // Turn into double value (remove decimal)
            }
        }
        try {
            mDevice.put("voltage", volt.toString());
            mDevice.put("numReadingsRead", loggerInfo[3]);
            mDevice.put("numReadings", loggerInfo[4]);
            totalReadingsCount = Integer.parseInt(loggerInfo[4]);
            mDevice.put("interval", loggerInfo[5]);
            mDevice.put("hoursSinceReading", loggerInfo[6]);
            mDevice.put("typeOfLogger", loggerInfo[7]);
            mDevice.put("gatewayMode", loggerInfo[8]);
        } catch (Exception ex) {
        }

        // Seeds the sequence check in receiveLoggerReading with the count the logger has already
        // delivered. With numReadingsRead 10, the next streamed reading is expected to be 11.
        lastSavedReading = 0;
        if (loggerInfo.length > 3) {
            if (loggerInfo[3] != null) {
                lastSavedReading = Integer.parseInt(loggerInfo[3]);
            }
        }
        readingsReceivedCount = 0;
        readingsProcessedCount = 0;

        // Taken together, the two checks call getWiFi unless serviceID equals the gateway service
        // UUID. getWiFi itself only acts when connMode is "gateway".
        if (!mDevice.containsKey("serviceID")) {
            getWiFi(getApplicationContext());
        }
        if (mDevice.containsKey("serviceID") && !mDevice.get("serviceID").equals(GattAttributes.GATEService)) {
            getWiFi(getApplicationContext());
        }
        broadcastUpdate(LOGGER_DETAILS, "details", msg);
    }

    /**
     * Reformats the logger clock from six comma-separated fields f0..f5 into "f0/f1/f2 f3:f4:f5".
     * One-character fields are zero-padded, so "7" becomes "07". Fewer than six fields throws on
     * the parsing thread and nothing is broadcast.
     */
    private void processLoggerTime(String time) {
        Log.d(TAG, "Time message Received processLoggerTime: " + time);
        // Separate time from date
        String[] loggerTime = time.split(",");

        for (int i = 0; i < loggerTime.length; i++) {
            // If time is under 10, add a 0 so it looks better
            loggerTime[i] = (loggerTime[i].length() == 1 ? "0" : "") + loggerTime[i];
        }
        time = loggerTime[0] + "/" + loggerTime[1] + "/" + loggerTime[2] + " " + loggerTime[3] + ":" + loggerTime[4] + ":" + loggerTime[5];
        broadcastUpdate(LOGGER_TIME, "time", time);
    }

    /**
     * Ends a download. It lists the reading numbers that failed re-request, marks all readings as
     * read in mDevice, and notifies both the user and receivers. For example, a failQueue of 12
     * then 15 gives "<readings_not_found> 12, 15".
     */
    private void reportFails() {
        allDone = true;
        String summary = "Attempted to extract all readings";
        if (failQueue.size() > 0) {
            summary = getResources().getString(R.string.readings_not_found) + " " + String.valueOf(failQueue.poll());
            while (failQueue.size() > 0) {
                summary = summary.concat(", " + failQueue.poll().toString());
            }
        }

        // Copies numReadings over numReadingsRead so the UI shows a finished download, even when
        // some readings failed.
        mDevice.put("numReadingsRead", mDevice.get("numReadings"));

        stopForeground(true);
        // Uses notification id 2 rather than the foreground NOTIF_ID, so the message stays after
        // stopForeground removes the ongoing one.
        NotificationManagerCompat.from(this).notify(2, oneTimeNotification("Done reading, " + summary));

        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra("type", "message");
        intent.putExtra("message", summary);
        sendBroadcast(intent);


        sendBroadcast(new Intent(LOGGER_DOWNLOAD_FINISHED));
    }


    /**
     * Handles the logger's reply to a getnext or getx request; only the 0x00 status acts. In
     * request mode it means the requested reading could not be delivered. In streaming mode it
     * means the stream has ended, so missed readings are re-requested if there are any.
     */
    private void processLoggerResponse(byte response) {
        // Handle whether the getnext worked or didn't
        if (response == (byte) 0x00) {  // Error
            if (requestMode) {
                // The number that just failed is recorded, then the next missed number is polled;
                // when none are left, request mode ends and the summary is reported.
                failQueue.add(lastSavedReading);
                lastSavedReading = poll(requestQueue);
                if (lastSavedReading == null) {
                    Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                    intent.putExtra("type", "message");
                    intent.putExtra("message", "Finished requesting readings.");
                    sendBroadcast(intent);
                    requestMode = false;
                    reportFails();
                } else {
                    requestSpecificReading(getApplicationContext(), lastSavedReading);
                }
            } else {
                // Check to see if we need to request readings before going to full request
                lastSavedReading = poll(requestQueue);
                if (lastSavedReading != null) {
                    requestMode = true;
                    parseDuplicates();
                    requestSpecificReading(getApplicationContext(), lastSavedReading);
                    Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                    intent.putExtra("type", "message");
                    intent.putExtra("message", "All readings received, requesting missed readings: " + (requestQueue.size() + 1));
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                    intent.putExtra("type", "message");
                    intent.putExtra("message", "No re-requests were necessary.");
                    sendBroadcast(intent);
                    sendBroadcast(new Intent(LOGGER_DOWNLOAD_FINISHED));
                    stopForeground(true);
                    NotificationManagerCompat.from(this).notify(2, oneTimeNotification("Done reading, No re-requests were necessary."));
                    reportFails();
                }
            }
        }
    }

    private void parseDuplicates() {
        return;
    }

    private void processLoggerDebug(String msg) {
        processSingleDebug(msg);
    }

    /**
     * Handles a debug reply. For devices with "type-e" set (the LTE and Wi-Fi gateway types in
     * startAction), "key=value" lines are split, passed to confirmProperty and broadcast by key. A
     * few bare formats are also parsed. Every non-empty message is also logged and sent as
     * DEBUG_MESSAGE, but only while a device record exists.
     */
    private void processSingleDebug(String msg) {
        Log.d(TAG, "Debug Message: " + msg);
        if (msg.length() > 0 && mDevice != null) {
            if (mDevice.containsKey("type-e")) {
                if (msg.contains("=")) {
                    // The split is limited to 2 so a value containing '=' stays whole; "port =
                    // 5000" gives key "port" and value "5000", which confirms gdp_port.
                    String[] split = msg.split("=", 2);
                    String key = split[0].trim();
                    String value = split[1].trim();

                    switch (key) {
                        case "gdp_domain":
                            confirmProperty("gdp_domain", value);
                            if (!value.equals("None")) {
                                broadcastUpdate(ACTION_DATA_AVAILABLE, "gateway_static_dynamic", "dynamic");
                            }
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "gateway_gdp_domain", value);
                            break;
                        case "gdp_ip":
                            if (!value.equals("0.0.0.0")) {
                                broadcastUpdate(ACTION_DATA_AVAILABLE, "gateway_static_dynamic", "static");
                            }
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "gateway_gdp_ip", value);
                            confirmProperty("gdp_ip", value);
                            break;
                        case "port":
                            confirmProperty("gdp_port", value);
                            broadcastUpdate(ACTION_DATA_AVAILABLE, key, value);
                            break;
                        case "res":
                            confirmProperty("gdp_res", value);
                            broadcastUpdate(ACTION_DATA_AVAILABLE, key, value);
                            break;
                        case "status":
                            Log.d(TAG, "Status Received: " + value);
                            mDevice.put("status", value);
                            broadcastUpdate(ACTION_DATA_AVAILABLE, key, value);
                            break;
                        case "rssi":
                            broadcastUpdate(ACTION_DATA_AVAILABLE, "lte_rssi", value);
                            break;
                        default:
                            broadcastUpdate(ACTION_DATA_AVAILABLE, key, value);
                            break;
                    }
                } else {
                    // sendCommand appends a NUL to every command, so the comparison includes it; a
                    // bare reply right after this command is taken as the domain value.
                    if (lastCommand.equals("ucom gdp_domain\0")) {
                        confirmProperty("gdp_domain", msg.trim());
                        lastCommand = "";
                    }
                    if (msg.startsWith("rssi")) {
                        broadcastUpdate(ACTION_DATA_AVAILABLE, "lte_rssi", msg.replaceAll("[^0-9\\-]", ""));
                    }
                    if (msg.startsWith("Port")) {
                        try {
                          // Expects a fixed layout. For "Port 1:10, 200\r\n", index 5 gives port0
                          // 1, the text after index 7 splits on ',' into "10" and " 200\r\n", and
                          // the second part loses its leading space and the line ending, giving 200.
                          // The broadcast is "1,10,200", and any mismatch is silently dropped.
                          int port0 =  Integer.parseInt(msg.substring(5, 6));
                          String[] ports = msg.substring(7).split(",");
                          int port1 = Integer.parseInt(ports[0]);
                          String port2String = ports[1];
                          int port2 = Integer.parseInt(port2String.substring(1,port2String.length() - 2));
                          broadcastUpdate(ACTION_DATA_AVAILABLE, "wire_port", port0 + "," + port1 + "," + port2);
                        } catch (Exception ex) {
                        }
                    }

                }
            }
            // These checks run for every device type: the 9-character key prefix and the two
            // trailing line-ending characters are removed, so "xl_range=8\r\n" broadcasts "8".
            if (msg.startsWith("xl_range=")) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, "ppv_range", msg.substring(9, msg.length() - 2));
            } else if (msg.startsWith("xl_thres=")) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, "ppv_thres", msg.substring(9, msg.length() - 2));
            }

            SpannableStringBuilder spn = new SpannableStringBuilder(msg);
            debugLog(spn);

            Intent intent = new Intent(DEBUG_MESSAGE);
            intent.putExtra("message", spn);
            sendBroadcast(intent);
        }
    }

    public static List<SpannableStringBuilder> getDebugLog() {
        return mDebugText;
    }

    /**
     * Removes and returns the first element in the set's iteration order, which is insertion order
     * for the LinkedHashSet queues used here; returns null when the set is empty.
     */
    static <T> T poll(Set<T> set) {
        Iterator<T> iterator = set.iterator();
        T element = null;
        if (iterator != null && iterator.hasNext()) {
            element = iterator.next();
            iterator.remove();
        }
        return element;
    }

    /**
     * One parsed logger packet, filled by receiveLoggerReading and turned into a database row by
     * processLoggerReading. badDateTime is set when the packet's clock fields could not form a
     * valid date, in which case the current time stands in.
     */
    class LoggerReading {
        protected boolean badDateTime;
        public byte[] data = null;
        protected String loggerID = "";
        protected int readingNum = 0;
        protected int channel = 0;
        protected LocalDateTime dateTime = LocalDateTime.now();
        protected String id = null;
        protected int channelCount = 0;
        protected List<Double> readings = null;
        protected List<Integer> units = null;
        protected String mac = null;

        LoggerReading() {
            badDateTime = false;
        }
    }

    /**
     * Parses one logger reading packet by fixed offsets. Byte 0 is the kind, bytes 1-4 the reading
     * number (uint32, little-endian), byte 5 the channel, and bytes 6-11 the year after 2000,
     * month, day, hour, minute and second. Bytes 12-21 hold the ASCII ID, byte 22 the channel
     * count, offset 25 sixteen SINT32 values in thousandths, offset 89 sixteen unit bytes, and
     * bytes 106-111 six more bytes. A packet shorter than 112 bytes fails.
     */
    private void receiveLoggerReading(BluetoothGattCharacteristic characteristic) {
        // Save reading to queue
        LoggerReading loggerReading = new LoggerReading();
        boolean check = false;
        try {
          // Set properties of the reading object
          loggerReading.data = characteristic.getValue();
          Log.d(TAG, "reading:" + "data" + "::::" + loggerReading.data);
          loggerReading.readingNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
          Log.d(TAG, "reading:" + "readingNum" + "::::" + loggerReading.readingNum);
          loggerReading.loggerID = mDevice.get("loggerID");
          Log.d(TAG, "reading:" + "loggerID ="+ "::::" + loggerReading.loggerID);
          byte[] data = characteristic.getValue();
          byte packetType = 0;
          packetType = characteristic.getValue()[0];
          loggerReading.readingNum = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
          Log.d(TAG, "reading:" + "readingNum ="+ "::::" + loggerReading.readingNum);
          loggerReading.channel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
          Log.d(TAG, "reading:" + "channel ="+ "::::" + loggerReading.channel);
          try {
            // LocalDateTime.of throws on out-of-range fields, such as month 0 or hour 24; the
            // packet is then kept with the current time and flagged instead of being dropped.
            loggerReading.dateTime = LocalDateTime.of(
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6) + 2000,
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10),
                characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11),
                0);
            Log.d(TAG, "reading:" + "dateTime ="+ "::::" + loggerReading.dateTime);
          } catch (Exception ex) {
            loggerReading.badDateTime = true;
            loggerReading.dateTime = LocalDateTime.now();
          }
          byte[] idData;
          // The ID is 9 characters when byte 21 is zero, otherwise 10. Byte 22 is never part of
          // the ID because it holds the channel count.
          if (data[21] == 0) {
            idData = Arrays.copyOfRange(data, 12, 21);
          } else {
            idData = Arrays.copyOfRange(data, 12, 22);
          }
          loggerReading.id = new String((idData));
          Log.d(TAG, "reading:" + "id ="+ "::::" + loggerReading.id);

          // The ID must be 5 or 6 digits, one letter or digit, then 3 digits, giving 9 or 10
          // characters. For example, "123456A789" passes. A failure goes to the catch block as a
          // bad packet.
          if (!loggerReading.id.matches("^\\d{5,6}[\\d\\w]\\d{3}$")) {
            throw new Exception("ID does not match regex");
          }
          loggerReading.channelCount = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 22);
          Log.d(TAG, "reading:" + "channelCount ="+ "::::" + loggerReading.channelCount);
          if (loggerReading.channelCount > 16) {
            throw new Exception("Instrument has too many channels");
          }

          ArrayList<Double> readingList = new ArrayList<>();
          // All 16 slots are always read, whatever the channel count; processLoggerReading later
          // uses only the first channelCount of them.
          for (int i = 25; i < 25 + (4 * 16); i += 4) {
            readingList.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT32, i) / 1000.0);
          }
          loggerReading.readings = readingList;
          Log.d(TAG, "reading:" + "readings ="+ "::::" + loggerReading.readings);

          ArrayList<Integer> unitList = new ArrayList<>();
          for (int i = 89; i < 89 + 16; i++) {
            unitList.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i));
          }
          loggerReading.units = unitList;
          Log.d(TAG, "reading:" + "units ="+ "::::" + loggerReading.units);

          loggerReading.mac = Arrays.copyOfRange(data, 106, 112).toString();
          Log.d(TAG, "reading:" + "mac ="+ "::::" + loggerReading.mac);
          check = true;
        } catch (Exception ex) {
          Log.d(TAG, "Data not good!");
          Log.d(TAG, ex.getMessage());
          // Deal with data not coming in correctly (if mItr doesn't match or doesn't parse)
        }
        if (check) {
            try {
              Log.d(TAG, "Reading passed Integrity");
              // The sequence check only runs while streaming; re-requested readings arrive out of
              // order by design. For example, with lastSavedReading 10, reading 14 queues 11, 12
              // and 13 and moves the mark to 14. Reading 10 is a duplicate and 8 is out of order;
              // both leave the mark alone but are still queued for processing.
              if (!requestMode) {
                Integer newReadingNumber = loggerReading.readingNum;
                Log.d(TAG, "Reading Number: " + newReadingNumber.toString());
                if (lastSavedReading != null) {
                  if (newReadingNumber > (lastSavedReading + 1)) {
                    Log.d(TAG, "Reading is not next.");
                    for (int i = lastSavedReading + 1; i < newReadingNumber; i++) {
                      requestQueue.add(i);
                    }
                    lastSavedReading = newReadingNumber;
                  } else if (newReadingNumber < (lastSavedReading + 1)) {
                    if (newReadingNumber.equals(lastSavedReading)) {
                      Log.d(TAG, "Duplicate Reading.");
                    } else {
                      Log.d(TAG, "Reading out of order.");
                    }
                  } else {
                    lastSavedReading = newReadingNumber;
                    Log.d(TAG, "Reading is next.");
                  }
                }
              }
              readingQueue.add(loggerReading);
              broadcastUpdate(LOGGER_READING, "reading", "Reading Received: " + loggerReading.readingNum);
            } catch (Exception ex) {
            }
        } else {
          Log.d("DebugMessage", "Failed checksum.");
          // A bad packet while streaming queues the reading after the mark and leaves the mark
          // unchanged. With the mark at 10, 11 is queued. If the next good packet is 12, the gap
          // loop adds 11 again, which the set ignores, and the mark moves to 12.
          if (!requestMode) {
            try {
              requestQueue.add(lastSavedReading + 1);
            } catch (Exception ex) {
              Log.d("DebugMessage", "Reading failed Integrity. "+ex);
            }
          }
        }
    }

    /**
     * Runs for each reading-response byte on the command channel. In streaming mode it counts the
     * reading and sends getnext. In request mode it sends getx for the next missed number, or
     * reports the result when none are left. It is called from the GATT callback before the packet
     * is parsed on the worker thread.
     */
    private void requestNextReading() {
        if (requestMode) {
            lastSavedReading = poll(requestQueue);
            if (lastSavedReading != null) {
                requestSpecificReading(getApplicationContext(), lastSavedReading);
            } else {
                Log.d(TAG, "All done requests.");
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra("type", "message");
                intent.putExtra("message", "All done requesting missed readings.");
                sendBroadcast(intent);
                reportFails();
            }
        } else {
            readingsReceivedCount++;
            lastReadingsReceivedCount = readingsReceivedCount;
            requestNextReading(getApplicationContext());
        }
    }

    /**
     * Turns a queued packet into stored rows on the processing loop's thread, so the export at the
     * end of the loop sees every reading (and one new instrument is created once). It finds or creates the
     * instrument from the packet ID, writes the channel values and units, inserts the reading
     * tagged with the logger ID, and refreshes the live map. The processed count rises even for a
     * null packet.
     */
    private void processLoggerReading(final LoggerReading loggerReading) {
        readingsProcessedCount++;
        if (loggerReading != null) {
            ((Runnable) () -> {
                if (loggerReading.badDateTime) {
                    Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                    intent.putExtra("type", "message");
                    intent.putExtra("message", "Date time couldn't be parsed, current date-time used. Check Logger Time.");
                    sendBroadcast(intent);
                }

                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                StringBuilder msg = new StringBuilder();
                msg.append("Processing: ");
                msg.append(loggerReading.readingNum + 44);
                msg.append(loggerReading.channel + 44);
                msg.append(dateTimeFormatter.format(loggerReading.dateTime) + ",");
                msg.append(loggerReading.id + ",");
                msg.append(loggerReading.channelCount + 44);
                for (Double reading: loggerReading.readings) {
                msg.append(reading + 44);
                }
                for (Integer unit: loggerReading.units) {
                msg.append(unit + 44);
                }
                msg.append(loggerReading.mac);

                Log.d(TAG, msg.toString());

                Log.d(TAG, "Processing Reading");

                broadcastUpdate(LOGGER_READING, "reading", "Processing Reading: " + loggerReading.readingNum);

                // The logger clock is read as local time in the phone's zone at that date, then
                // converted to epoch milliseconds.
                Readings newReading = new Readings(0, loggerReading.dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), true);
                Log.d(TAG, "Creating Reading: " + newReading);
                AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
                Instruments instrument = db.instrumentsDao().findByName(loggerReading.id);
                if (instrument == null) {
                    try {
                        Thread.sleep(250);
                        instrument = db.instrumentsDao().findByName(loggerReading.id);
                    } catch (Exception ex) {
                    }
                }
                if (instrument == null) {
                    Log.d(TAG, "LoggerProcessReading - Instrument not found, creating new one.");
                    boolean connected = true;
                    instrument = new Instruments(loggerReading.id, connected);
                    // The instrument type is the character after the leading digit run: index 5
                    // for 9-character IDs and index 6 for 10-character ones. "0" becomes "9" and
                    // "4" becomes "12", so "123450678" gets type "9".
                    String type = loggerReading.id.substring((loggerReading.id.length() == 9) ? 5 : 6,
                            (loggerReading.id.length() == 9) ? 6 : 7);
                    type = type.equals("0") ? "9" : type;
                    type = type.equals("4") ? "12" : type;
                    instrument.setType(type);
                    Log.d("processLoggerReading", "instrument.getInstrumentID: "+instrument.getInstrumentID());
                    Log.d("processLoggerReading", "instrument.getId: "+instrument.getId());
                    db.instrumentsDao().insert(instrument);
                    // The row is read back after the insert so the instrument carries its database
                    // id before readings are linked to it.
                    instrument = db.instrumentsDao().findByName(loggerReading.id);
                    Log.d("processLoggerReading", "broadcastUpdate(NEW_INSTRUMENT_ADDED");
                    broadcastUpdate(NEW_INSTRUMENT_ADDED, instrument.getInstrumentID());
                }
                if (instrument != null) {
                    if (processedInstruments==null)
                        processedInstruments = new LinkedHashSet<Integer>();
                    processedInstruments.add(instrument.getId());
                    newReading.setIId(instrument.getId());
                    newReading.setDirtyReading(true);
                    newReading.setGdpDirty(true);
                    // Only the first channelCount channels are stored. Unit codes 109 and 67 are
                    // rewritten to 23 and 2 before being saved on the instrument.
                    for (int i = 0; i < loggerReading.channelCount; i++) {
                        newReading.setReading(i, loggerReading.readings.get(i).toString());
                        int unit = loggerReading.units.get(i);
                        if (unit==109)
                            unit=23;
                        if (unit==67)
                            unit=2;
                        instrument.setReadingUnit(i, unit);
                    }

                    currentReadingMap.put(instrument.getInstrumentID(), newReading);

                    newReading.setLoggerID(loggerReading.loggerID);
                    Log.d(TAG, "Inserting Reading: " + newReading);
                    // The reading is inserted before the instrument update, and the newest stored
                    // row then replaces the unsaved object in currentReadingMap.
                    long readingID = db.readingsDao().insert(newReading);
                    Log.d(TAG, "Saved Reading ID: " + readingID);
                    db.instrumentsDao().update(instrument);
                    Readings recentReading = db.readingsDao().findRecentReading(newReading.getIId());
                    Log.d(TAG, "Saved Reading: " + recentReading);


                    if (recentReading != null) {
                        currentReadingMap.put(instrument.getInstrumentID(), recentReading);
                    }

                    broadcastUpdate(ACTION_DATA_AVAILABLE, "reading");
                }
            }).run();
        }
    }

    private void processLoggerMessage(String msg) {
        Log.d(TAG, "Logger message Received: " + msg);
        broadcastUpdate(LOGGER_MESSAGE, "message", msg);
    }

    public static List<SpannableStringBuilder> getLog() {
        return mLogText;
    }

    public static List<SpannableStringBuilder> getComboLog() {
        return mComboLogText;
    }

    /**
     * Appends to both the log and the combined buffers, creating them on first use. Once a buffer
     * is over its limit, its oldest entry is removed, so each keeps at most LOG_MAX_SIZE and
     * COMBO_LOG_MAX_SIZE entries. Screens and parsing threads log at once, so appends take turns.
     */
    public static synchronized void log(SpannableStringBuilder message) {
        if (mLogText == null) {
            mLogText = new ArrayList<>();
        }
        if (mComboLogText == null) {
            mComboLogText = new ArrayList<>();
        }
        mLogText.add(message);
        mComboLogText.add(message);

        if (mLogText.size() > LOG_MAX_SIZE) {
            mLogText.remove(0);
        }
        if (mComboLogText.size() > COMBO_LOG_MAX_SIZE) {
            mComboLogText.remove(0);
        }
    }

    /**
     * Same as log, but it fills the debug buffer; debug and log entries share the combined buffer
     * in arrival order.
     */
    public static synchronized void debugLog(SpannableStringBuilder message) {
        if (mDebugText == null) {
            mDebugText = new ArrayList<>();
        }
        if (mComboLogText == null) {
            mComboLogText = new ArrayList<>();
        }
        Log.d("debugLog","debugLog string:"+ message);
        mDebugText.add(message);
        mComboLogText.add(message);

        if (mDebugText.size() > LOG_MAX_SIZE) {
            mDebugText.remove(0);
        }
        if (mComboLogText.size() > COMBO_LOG_MAX_SIZE) {
            mComboLogText.remove(0);
        }
    }

    /**
     * Lets clients bound in the same process call methods on the running instance directly.
     */
    public class LocalBinder extends Binder {
        public BTService getService() {
            return BTService.this;
        }
    }

    /**
     * Creates the GATT operation queues and the scan lists. The scanner is looked up once; if the
     * adapter is missing or fails, mLEScanner stays null and the scan handlers fetch it again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        readQueue = new ArrayDeque<>();
        notifyQueue = new ArrayDeque<>();

        if (mLEScanner == null) {
            mScanResults = new ArrayList<>();
            mScanRecords = new ArrayList<>();
            mRetryCount = new ArrayList<>();
            mScanResponse = new ArrayList<>();
            mFoundDevices = new ArrayList<>();
            try {
                mLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            } catch (Exception ex) {
                mLEScanner = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Resets the download queues and counters, then starts a download only if none is running. The
     * resets happen on every call, even when allDone is false and no new loop is started.
     * startOver sends getall, otherwise getnew asks for the readings not yet delivered. The
     * foreground-service start leads to handleActionProcessLogger, which calls startForeground as
     * Android requires after startForegroundService.
     */
    public static void startActionExtractLogger(final Context context, final Boolean startOver) {
        readingQueue = new ConcurrentLinkedQueue<>();
        requestQueue = new LinkedHashSet<>();
        failQueue = new ArrayDeque<>();
        readingsReceivedCount = 0;
        readingsProcessedCount = 0;
        requestMode = false;

        extractingLogger = true;
        if (allDone) {
            allDone = false;
            if (startOver) {
                requestReading(context);
            } else {
                startActionSendCommand(context, LoggerCommands.requestNew);
            }


            Intent serviceIntent = new Intent(context, BTService.class);
            serviceIntent.setAction(ACTION_PROCESS_LOGGER);
            context.startForegroundService(serviceIntent);
        }
    }

    private static void requestReading(final Context context) {
        startActionSendCommand(context, "getall");
    }

    private static void requestNextReading(final Context context) {
        startActionSendCommand(context, "getnext");
    }

    public static void requestSpecificReading(final Context context, final Integer readingNum) {
        // Requests one reading by number, for example getx42. The logger answers with a reading
        // packet or with the 0x00 response that processLoggerResponse handles.
        startActionSendCommand(context, String.format(Locale.getDefault(), "getx%d", readingNum));
    }

    public static void startActionSetTime(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_SET_TIME);
        context.startService(intent);
    }
    public static void startActionStartScan(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_START_SCAN);
        context.startService(intent);
    }

    public static void startActionStartLogScan(Context context) {
      Intent intent = new Intent(context, BTService.class);
      intent.setAction(ACTION_START_LOG_SCAN);
      context.startService(intent);
    }

    public static void startActionStartGateScan(Context context) {
      Intent intent = new Intent(context, BTService.class);
      intent.setAction(ACTION_START_GATE_SCAN);
      context.startService(intent);
    }

    public static void startActionStartScanGeneric(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_START_SCAN_GENERIC);
        context.startService(intent);
    }

    public static void startActionStopScan(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_STOP_SCAN);
        context.startService(intent);
    }

    /**
     * Clears the counts shown to the UI before asking the device to erase its stored readings.
     */
    public static void startActionWipeData(final Context context) {
        lastReadingsReceivedCount = 0;
        totalReadingsCount = 0;
        startActionSendCommand(context, "wipe");
    }

    /**
     * Replaces the polled property list with the five tilt properties and starts polling them.
     * Their replies are parsed in processNonLogger.
     */
    public static void startActionRefreshTilt(final Context context) {
        mConnectionProperties = new ArrayList<>();
        Boolean ucom = true;
        mConnectionProperties.add(new DeviceProperty(context, "temp", ucom));
        mConnectionProperties.add(new DeviceProperty(context, "tilt_z_up", ucom));
        mConnectionProperties.add(new DeviceProperty(context, "tilt_mode", ucom));
        mConnectionProperties.add(new DeviceProperty(context, "tilt_gain", ucom));
        mConnectionProperties.add(new DeviceProperty(context, "tilt_offset", ucom));

        getConnectionProperties(context);
    }

    /**
     * Routes every command through sendCommand, but spaces getc at least 5 s after the last
     * command of any kind. Elapsed time is counted in whole seconds, so after 2.7 s the delay is
     * (5 - 2) * 1000 = 3000 ms, posted on the main looper.
     */
    public static void startActionSendCommand(final Context context, final String command) {
        Log.d(TAG, "Sending Command: " + command);
        if (command.equals("getc")) {
            if ( lastSentTime != null) {
                Duration timeElapsed = Duration.between(lastSentTime, LocalTime.now());
                if (timeElapsed.getSeconds() >= 5) {
                    sendCommand(context, command);
                } else {
                    long delay = (5 - (timeElapsed.getSeconds())) * 1000;
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> sendCommand(context, command),
                      delay
                    );
                }
            } else {
                sendCommand(context, command);
            }
        } else {
            sendCommand(context, command);
        }
    }

    /**
     * Marks the send time, adds the NUL terminator the device expects, and returns to the service
     * through an Intent, so the actual write happens in handleActionSendCommand on the service's
     * main thread.
     */
    private static void sendCommand(Context context, String command) {
        Log.v("Look here","BTS  sendcommend:"+command);
        lastSentTime = LocalTime.now();
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_SEND_COMMAND);
        intent.putExtra("command", command + "\0");
        context.startService(intent);
    }

    private void cancelTimeout() {
        Looper.prepare();

        try {
            requestTimeout.cancel();
        } catch (Exception ex) {
            Log.d(TAG, "cancelTimeout: " + ex.getMessage());
        }
    }

    /**
     * Looks up the mode, TX and RX characteristics on mBGXSS and queues a read of the mode, so
     * mBGXSS must already be set.
     */
    private void initializeBGX() {
        Log.d(TAG, "Initializing BGX Gatt");
        mBGXSSModeCharacteristic = mBGXSS.getCharacteristic(UUID.fromString(GattAttributes.BGX_MODE));
        mTxCharacteristic = mBGXSS.getCharacteristic(UUID.fromString(GattAttributes.BGX_TX));
        mRxCharacteristic = mBGXSS.getCharacteristic(UUID.fromString(GattAttributes.BGX_RX));

        readQueue.add(mBGXSSModeCharacteristic);
    }

    /**
     * Sets ota_mode so later OTA control replies start the upload, then begins the sequence with
     * an MTU request in DFUMode("INIT").
     */
    private void initializeOTA() {
        Log.d(TAG, "Initializing OTA Gatt");
        mOTAControl = mBGOTA.getCharacteristic(UUID.fromString(GattAttributes.OTA_CONTROL));
        mOTAData = mBGOTA.getCharacteristic(UUID.fromString(GattAttributes.OTA_DATA));
        mOTAFWVersion = mBGOTA.getCharacteristic(UUID.fromString(GattAttributes.OTA_FW_VERSION));
        mOTAVersion = mBGOTA.getCharacteristic(UUID.fromString(GattAttributes.OTA_VERSION));

        ota_mode = true;
        DFUMode("INIT");
    }

    /**
     * Device type is queued first and the ID second. onCharacteristicRead for the ID needs mDevice
     * "DeviceType" to decide whether to create the instrument, so this order matters. The ID,
     * readings, units and TX characteristics are then set up for notifications.
     */
    private void initializeYP1() {
        Log.d(TAG, "Initializing YP Gatt");

      Log.d(TAG, "Initializing mDeviceType:" + mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_STATUS)));
        Log.d(TAG, "Initializing mDeviceType:" + mYP1S.getCharacteristic(UUID.fromString (GattAttributes.YP_STATUS)));
        mDeviceType = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_STATUS));
        mInstrumentID = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_ID));
        mInstrumentName = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_DESC));
        mReadings = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_DATA));
        mUnits = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_UNITS));
        mType = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_TYPE));
        mTx = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_TX));
        mRx = mYP1S.getCharacteristic(UUID.fromString(GattAttributes.YP_RX));

        readQueue.add(mDeviceType);
        readQueue.add(mInstrumentID);
        readQueue.add(mInstrumentName);

        notifyQueue.add(mInstrumentID);
        notifyQueue.add(mReadings);
        notifyQueue.add(mUnits);
        notifyQueue.add(mTx);
    }

    /**
     * A mesh device type read is queued after the YP1 reads because readCharacteristics runs only
     * after initializeYP1 and this have both queued their work.
     */
    private void initializeMeshService() {
        mMeshDeviceType = mMeshService.getCharacteristic(UUID.fromString(GattAttributes.MESH_DEVICE_TYPE_CHARACTERISTIC));
        mMeshStatus = mMeshService.getCharacteristic(UUID.fromString(GattAttributes.MESH_STATUS_CHARACTERISTIC));
        mMeshNodes = mMeshService.getCharacteristic(UUID.fromString(GattAttributes.MESH_NODES_CHARACTERISTIC));
        mMeshReadings = mMeshService.getCharacteristic(UUID.fromString(GattAttributes.MESH_READINGS_CHARACTERISTIC));

        readQueue.add(mMeshDeviceType);

        notifyQueue.add(mMeshStatus);
        notifyQueue.add(mMeshNodes);
        notifyQueue.add(mMeshReadings);
    }

    /**
     * Starts or continues the read chain. onCharacteristicRead calls this again after each read,
     * and once the queue is empty the chain moves on to initializeNotify.
     */
    private void readCharacteristics() {
        Log.d(TAG, "Read Characteristics");
        // .poll returns the first element in the queue
        BluetoothGattCharacteristic characteristic = readQueue.poll();
        if (characteristic != null) {
            Log.d(TAG, "Read Characteristic: " + GattAttributes.lookup(characteristic.getUuid().toString(), ""));
            mBluetoothGatt.readCharacteristic(characteristic);
        } else {
            initializeNotify();
        }
    }

    /**
     * Enables notifications one characteristic at a time by writing the client configuration
     * descriptor. onDescriptorWrite calls this again for the next one. A characteristic without
     * that descriptor is skipped at once by recursion. When the queue is empty, startAction gets
     * the device type.
     */
    private void initializeNotify() {
        BluetoothGattCharacteristic characteristic = notifyQueue.poll();
        if (characteristic != null) {
            Log.d(TAG, "Init Notify for: " + GattAttributes.lookup(characteristic.getUuid().toString(), ""));
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattAttributes.NOTIFICATION));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            } else {
                initializeNotify();
            }
        } else {
            // All notifications set up; act on the device type
            Integer type;
            if(mDeviceType == null) {
                Log.d(TAG, "Assuming device is instrument.");
                type = 100;
            } else {
                // The type comes from the value cached by the earlier read of mDeviceType; with no
                // status characteristic, 100 is assumed.
                type = mDeviceType.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
                Log.d("Look here", "initializeNotify mDeviceType type: " + type);
            }

            // Types 210 and 220 also announce a gateway connection to receivers, with the type
            // attached.
            if (type == 210 || type == 220) {
                Intent intent = new Intent();
                intent.setAction(BTService.GATEWAY_CONNECTED);
                intent.putExtra("type", type);
                sendBroadcast(intent);
            }
            Log.d("Look here", "initializeNotify calling startAction()");
            startAction(getApplicationContext(), type);
        }
    }

    /**
     * Acts on the device type once the GATT setup is done. Type 100 does nothing more. Types 200,
     * 210 and 220 are marked as loggers (210 and 220 also get "type-e" lte or wifi) and are sent
     * "data"; during constant scan they are disconnected at once instead. Type 301 starts
     * PPV_FOUND, and 300 or any other value starts HYBRID_FOUND.
     */
    public static void startAction(final Context context, int deviceType) {
      Log.v("Look here","startAction:"+deviceType);
      switch (deviceType) {
            case 100:
              // Instrument
                break;
            case 200:
                // Wired Gateway
                if (scanMode) {
                    startActionDisconnect(context);
                } else {
                    mDevice.put("type", "logger");
                    startActionSendCommand(context, "data"); // Just pull readings
                }
                break;
            case 210:
                if (scanMode) {
                    startActionDisconnect(context);
                } else {
                    mDevice.put("type", "logger");
                    mDevice.put("type-e", "lte");
                    startActionSendCommand(context, "data"); // Just pull readings
                }
                break;
            case 220:
                if (scanMode) {
                    startActionDisconnect(context);
                } else {
                    mDevice.put("type", "logger");
                    mDevice.put("type-e", "wifi");
                    startActionSendCommand(context, "data"); // Just pull readings
                }
                break;
            case 301:
                Intent srIntent2 = new Intent(context, BTService.class);
                srIntent2.setAction(PPV_FOUND);
                context.startService(srIntent2);
                break;
            case 300:
            default:
                Intent srIntent = new Intent(context, BTService.class);
                srIntent.setAction(HYBRID_FOUND);
                context.startService(srIntent);
                break;
        }
    }

    public static void startActionOTA(final Context context, final String otaFile) {
        new Thread(() -> {
            Intent intent = new Intent(context, BTService.class);
            intent.setAction(ACTION_OTA);
            intent.putExtra("file_location", otaFile);
            context.startService(intent);
        }).start();
    }

    public static void stopActionOTA(final Context context) {
        new Thread(() -> {
            Intent intent = new Intent(context, BTService.class);
            intent.setAction(ACTION_STOP_OTA);
            context.startService(intent);
        }).start();
    }

    public static void startActionOTAReset(final Context context) {
        new Thread(() -> {
            Intent intent = new Intent(context, BTService.class);
            intent.setAction(ACTION_OTA_RESET);
            context.startService(intent);
        }).start();
    }

    public static void startActionForceSend(final Context context) {
        new Thread(() -> {
            try {
                startActionSendCommand(context,"ucom xb_send");
            } catch (Exception ex) {

            }
        }).start();
    }

    /**
     * Polls each property still unacquired, up to three sends each, on a background thread. There
     * is a 350 ms pause per property and 2.5 s per pass. On a pass's fourth visit, a property
     * still unacquired after 3 attempts ends the loop with a report of the missing names. With 20
     * properties a pass takes about 9.5 s. An empty list reports success after one pass.
     */
    private static void getConnectionProperties(Context context) {
        new Thread(() -> {
            try {
                Log.d(TAG, "Start get data");

                // Sent once before the first pass, 250 ms ahead of the property queries.
                startActionSendCommand(context,"ucom xb_on");
                Thread.sleep(250);


                Boolean errorFound = false;
                Boolean allGood = false;
                while (!allGood && !errorFound) {
                    allGood = true;
                    for (DeviceProperty property : mConnectionProperties) {
                        if (!property.propertyAcquired) {
                            allGood = false;
                            if (property.attemptNumber >= 3) {
                                errorFound = true;
                            } else {
                                property.attemptAcquire();
                            }
                        }
                        Thread.sleep(350);
                    }
                    Thread.sleep(2500);
                }
                if (allGood) {
                    // Report card
                    Intent intent = new Intent(context, BTService.class);
                    // Results go back through ACTION_MESSAGE so the service instance rebroadcasts
                    // them as a "message" of ACTION_DATA_AVAILABLE.
                    intent.setAction(ACTION_MESSAGE);
                    intent.putExtra("message", "All Properties Acquired");
                    context.startService(intent);
                    Log.d(TAG, "getConnectionProperties: ALL PROPERTIES ACQUIRED");
                }
                if (errorFound) {
                    // Report card
                    StringBuilder statement = new StringBuilder("Some properties were not acquired: ");
                    for (DeviceProperty property : mConnectionProperties) {
                        if (!property.propertyAcquired) {
                            statement.append(property.propertyName).append(", ");
                        }
                    }

                    Intent intent = new Intent(context, BTService.class);
                    intent.setAction(ACTION_MESSAGE);
                    intent.putExtra("message", statement.toString());
                    context.startService(intent);
                    Log.d(TAG, "getConnectionProperties: " + statement);
                }
            } catch (InterruptedException ignored) {
            }
        }).start();
    }

    /**
     * Marks every list entry with this name as acquired and keeps its value. Names here follow the
     * list (gdp_port, gdp_res), not the reply key, so processSingleDebug maps reply keys to them.
     */
    public static void confirmProperty(String propertyName, String propertyValue) {
        Log.d(TAG, "Confirming Property: " + propertyName);

        for (DeviceProperty property : mConnectionProperties) {
            if (property.propertyName.equals(propertyName)) {
                Log.d(TAG, "Property: "+  propertyName + " confirmed.");
                property.propertyAcquired = true;
                property.propertyValue = propertyValue;
            }
        }
    }

    /**
     * The array form only sets the acquired flag; the values are not stored on the property.
     */
    public static void confirmProperty(String propertyName, String[] propertyValues) {
        Log.d(TAG, "Confirming Property: " + propertyName);

        for (DeviceProperty property : mConnectionProperties) {
            if (property.propertyName.equals(propertyName)) {
                Log.d(TAG, "Property: "+  propertyName + " confirmed.");
                property.propertyAcquired = true;
            }
        }
    }

    /**
     * For gateway connections, replaces the list with the twenty gateway, network and status
     * properties and starts polling them. In any other mode it does nothing.
     */
    public static void getWiFi(final Context context) {
        if (connMode.equals("gateway")) {
            propertiesRequested = true;
            mConnectionProperties = new ArrayList<>();
            Boolean ucom = true;
            mConnectionProperties.add(new DeviceProperty(context, "gdp_domain", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "gdp_ip", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "gdp_port", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "gdp_res", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "xb_ssid", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "xb_ee", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "xb_period", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "wf_mode", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "wf_ip", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "wf_mask", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "wf_gateway", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "wf_dns", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "lan_mode", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "lan_ip", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "lan_mask", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "lan_gateway", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "lan_dns", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "utc", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "battery", ucom));
            mConnectionProperties.add(new DeviceProperty(context, "get_net", ucom));

            getConnectionProperties(context);
        }
    }

    /**
     * Starts the poll with an empty list, so it reports all properties acquired after one pass;
     * only the time query is actually sent.
     */
    public static void getLTE(final Context context) {
        if (connMode.equals("gateway")) {
            propertiesRequested = true;
            mConnectionProperties = new ArrayList<>();
            startActionSendCommand(context,"time");
            getConnectionProperties(context);
        }
    }

    static class DeviceProperty {
        protected String propertyName;
        private Boolean ucom;
        protected String propertyValue;
        protected Boolean propertyAcquired;
        protected int attemptNumber;
        Context context;

        /**
         * A property starts unacquired with no attempts made; each attemptAcquire adds one and
         * sends the query.
         */
        DeviceProperty(Context context, String name, Boolean isUcom) {
            propertyName = name;
            ucom = isUcom;
            propertyValue = "";
            propertyAcquired = false;
            attemptNumber = 0;
            this.context = context;
        }

        /**
         * Builds the query as "ucom <name>" when ucom is set, for example "ucom gdp_ip";
         * startActionSendCommand later appends the NUL terminator.
         */
        public void attemptAcquire() {
            String command = "";
            if (ucom) {
                command += "ucom ";
            }
            command += propertyName;
            attemptNumber++;
            startActionSendCommand(context, command);
        }
    }

    public static void startActionConnect(Context context, String deviceAddress, String conMod) {

        // connMode is stored statically before the Intent is sent, so getWiFi and getLTE see the
        // mode for this connection.
        connMode = conMod;
        Log.d(TAG, "Request Connect " + deviceAddress);
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_CONNECT);
        intent.putExtra("DeviceAddress", deviceAddress);
        context.startService(intent);
    }

    public static void startActionReConnect(Context context, String deviceAddress) {
        Log.d(TAG, "Request Connect " + deviceAddress);
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_RECONNECT);
        intent.putExtra("DeviceAddress", deviceAddress);
        context.startService(intent);
    }

    public static void startActionDisconnect(Context context) {
        Log.d(TAG, "Request Disconnect");
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_DISCONNECT);
        context.startService(intent);
    }

    public static void startActionStartConstScan(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_START_CONST_SCAN);
        context.startService(intent);
    }

    public static void startActionGetUploadStatus(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_GATEWAY_STATUS);
        context.startService(intent);

    }

    public static void startActionGetRSSI(Context context) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_GATEWAY_RSSI);
        context.startService(intent);
    }

    public static void testReading(Context context, String instID, byte[] data) {
        Intent intent = new Intent(context, BTService.class);
        intent.putExtra("data", data);
        intent.putExtra("id", instID);
        intent.setAction(ACTION_DATA_TEST);
        context.startService(intent);
    }

    public static void testDebug(Context context, String data) {
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(DEBUG_MESSAGE_TEST);
        intent.putExtra("message", data);
        context.startService(intent);
    }

    public static void testLogger(Context context, String data) {
        // Both test forms mark a logger record so the handlers take the logger branches without a
        // real device.
        if (mDevice == null) {
            mDevice = new HashMap<>();
        }
        mDevice.put("type", "logger");
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_LOGGER_TEST);
        intent.putExtra("test", data);
        context.startService(intent);
    }

    public static void testLogger(Context context, byte[] data) {
        if (mDevice == null) {
            mDevice = new HashMap<>();
        }
        mDevice.put("type", "logger");
        Intent intent = new Intent(context, BTService.class);
        intent.setAction(ACTION_LOGGER_TEST);
        intent.putExtra("test", data);
        context.startService(intent);
    }

    public static Readings getLiveReading(String instrumentID) {
        return currentReadingMap.get(instrumentID);
    }

    /**
     * Saves the current live reading on a separate thread, but the caller waits with join, so the
     * call returns only after the insert. The map entry is swapped for the stored row only when
     * the re-read row has the same time, meaning it is the one just inserted.
     */
    public static void saveCurrentReading(final Context context) {
        Thread thread = new Thread(() -> {
            AppDatabase db = AppDatabase.getDatabase(context);
            Readings reading = getLiveReading(currentlyConnectedInstrument);

            if (reading != null) {
                Instruments instrument = db.instrumentsDao().findById(reading.getIId());
                long id = db.readingsDao().insert(reading);
                Readings checkReading = db.readingsDao().findRecentReading(reading.getIId());
                if (reading.getTime().equals(checkReading.getTime())) {
                    currentReadingMap.put(instrument.getInstrumentID(), checkReading);
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (Exception ex) {
            Log.d(TAG, "Error: "+ex.getMessage());
        }
    }

    /**
     * Drains readingQueue into processLoggerReading, polling every 250 ms while it is empty. Once
     * it is empty and the download has finished (allDone) or the device has gone (mDevice null),
     * it exports the touched instruments, reports extracted against found counts, and ends.
     */
    private void handleActionProcessLogger() {
        new Thread(() -> {
            while (true) {
                if (readingQueue.size() > 0) {
                    processLoggerReading(readingQueue.poll());
                } else {
                    if (allDone || mDevice == null) {
                        Log.d(TAG, "Exporting files");
                        allDone = true;
                        Exporter export = new Exporter();
                        export.exportReadings(getApplicationContext(), processedInstruments);

                        Integer readingsExtracted = lastReadingsReceivedCount;
                        Integer readingsFound = totalReadingsCount;
                        SpannableStringBuilder msgBuilder = new SpannableStringBuilder();

                        String string = getResources().getString(R.string.readings_extracted, readingsExtracted, readingsFound);

                        extractingLogger = false;

                        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                        intent.putExtra("type", "message");
                        intent.putExtra("message", string);
                        sendBroadcast(intent);
                        return;
                    } else {
                        try {
                            Thread.sleep(250);
                        } catch (Exception e) {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                    }
                }
            }
        }).start();
        // Required after startForegroundService; the notification's Stop action sends
        // ACTION_STOP_CONST_SCAN.
        startForeground(NOTIF_ID, getMyActivityNotification("Pulling & Processing Logger data."));
    }

    private void handleMessage(String message) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra("type", "message");
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * Clears the found-device lists so devices seen again are reported and can be connected. The
     * empty filter matches every advertiser, and setLegacy(false) includes extended
     * advertisements.
     */
    private void handleActionStartScan(Integer timeout) {
        Log.d(TAG, "StartScan");
        mScanResults = new ArrayList<>();
        mScanRecords = new ArrayList<>();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();

        ScanFilter filter = builder.build();
        filters.add(filter);
        ScanSettings settings = new ScanSettings
                .Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        mLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mLEScanner.startScan(filters, settings, mScanCallback);

        Intent intent = new Intent();
        intent.setAction(SCAN_MODE_CHANGE);
        intent.putExtra("isScanning", true);
        sendBroadcast(intent);
    }

    /**
     * Starts a low-power background scan limited to devices advertising YPService, in the
     * foreground with scanMode set. A helper thread then runs while scanMode is true. With
     * extended advertising support, it counts and removes results once a second. Otherwise, while
     * disconnected, it connects to the head result once a tick and drops it after 5 tries.
     */
    private void handleActionStartConstScan() {
        Log.d(TAG, "StartScan");
        startForeground(NOTIF_ID, getMyActivityNotification("Scanning for instruments."));
        scanMode = true;

        mScanResults = new ArrayList<>();
        mScanRecords = new ArrayList<>();
        mRetryCount = new ArrayList<>();
        mScanResponse = new ArrayList<>();
        mFoundDevices = new ArrayList<>();

        ArrayList<ScanFilter> filters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();

        builder.setServiceUuid(new ParcelUuid(UUID.fromString(GattAttributes.YPService)));
        ScanFilter filter = builder.build();
        filters.add(filter);


        ScanSettings settings = new ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        mLEScanner.startScan(filters, settings, mScanCallback);

        Intent intent = new Intent();
        intent.setAction(SCAN_MODE_CHANGE);
        intent.putExtra("isScanning", true);
        sendBroadcast(intent);

        if (BluetoothAdapter.getDefaultAdapter().isLeExtendedAdvertisingSupported()) {
            new Thread(() -> {
                while (scanMode) {
                    if (mScanResults.size() > 0) {
                        Log.d(TAG, "Reading BT5 response packet.");
                        Log.d(TAG, "Instrument ID: " + mScanResults.get(0).getAddress());
                        Log.d(TAG, "Response: " + mScanResponse.get(0));
                        scanCount++;
                        mScanResults.remove(0);
                        mScanRecords.remove(0);
                        mScanResponse.remove(0);
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                            Log.d(TAG, "Error: " + ex.getMessage());
                        }
                    }
                }
            }).start();
        } else {
            new Thread(() -> {
                while (scanMode) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                        Log.d(TAG, "Error: " + ex.getMessage());
                    }
                    if (mScanResults.size() > 0) {
                        // Is there anything in the scan results?
                        if (mConnectionState == STATE_DISCONNECTED) {
                            // Is there a connection happening?
                            if (mRetryCount.get(0) < 5) {
                                // Have we tried connecting to this device too often?
                                mRetryCount.set(0, mRetryCount.get(0) + 1);
                                startActionConnect(getApplicationContext(), mScanResults.get(0).getAddress(), "sv");
                            } else {
                                // Let's try someone else
                                mRetryCount.remove(0);
                                mScanResponse.remove(0);
                                mScanResults.remove(0);
                                mScanRecords.remove(0);
                            }
                        }
                    }
                }

                // The foreground notification is removed only when this loop sees scanMode become
                // false.
                stopForeground(true);
            }).start();
        }
        Log.d(TAG, "Foreground notif");
    }

    /**
     * Shows the scan summary (notification id 2) only if a scan was running. It then stops
     * scanning and either disconnects the current device or stops the service when nothing is
     * connected.
     */
    private void handleActionStopConstScan() {
        if (scanMode) {
            NotificationManagerCompat.from(this).notify(2, scanEndNotification());
        }
        Log.d(TAG, "StopScan");
        scanMode = false;

        mLEScanner.stopScan(mScanCallback);

        Intent intent = new Intent();
        intent.setAction(BTService.SCAN_MODE_CHANGE);
        intent.putExtra("isScanning", false);
        sendBroadcast(intent);

        stopForeground(true);
        if (mConnectionState == STATE_CONNECTED) {
            startActionDisconnect(getApplicationContext());
        } else {
            stopSelf();
        }
    }

    private void switchModeCommand(byte mode) {
        Log.d(TAG, "switchModeCommand: "+mode);
        // The mode is written as a single byte; a false return means the write could not be
        // queued, for example because another GATT operation is still outstanding.
        mBGXSSModeCharacteristic.setValue(new byte[] { mode });
        boolean status = mBluetoothGatt.writeCharacteristic(mBGXSSModeCharacteristic);
        if (!status) {
            Log.e(TAG, "mBGXSSModeCharacteristic write failed");
        }
    }

    private void issueCommandString(String command) {
        if (mRxCharacteristic != null) {
            mRxCharacteristic.setValue(command);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * Writes a command to the RX characteristic and tells receivers what happened. getc is echoed
     * only when the previous command was not getc, so repeated polling does not flood the UI;
     * getnext is never echoed. With getc, getc, data, only the first getc and data are broadcast.
     */
    private void handleActionSendCommand(String command) {
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra("type", "message");

        if (mBluetoothGatt != null) {
            if (mRx != null) {
                mRx.setValue(command);
                mBluetoothGatt.writeCharacteristic(mRx);
                intent.putExtra("message", command);
            } else {
                intent.putExtra("message", "Rx is null, unable to send command.");
            }
        } else {
            intent.putExtra("message", "Device is disconnected, unable to send command.");
        }

        if (command.equals("getc\0")) {
            if (!lastCommand.equals(command)) {
                lastCommand = command;
                sendBroadcast(intent);
            }
        } else if (command.equals("getnext\0")) {
            lastCommand = command;
        } else {
            sendBroadcast(intent);
            lastCommand = command;
        }
    }

    // OTA Methods
    static int MTU_divisible;
    /**
     * Requested MTU for OTA. onMtuChanged overwrites it with what the link grants, and
     * otaWriteDataReliable sizes chunks from it.
     */
    static int MTU = 247;
    static boolean boolOTAdata = false;
    static long otatime;
    /**
     * A no-argument Handler binds to the looper of the thread that first loads the class;
     * DFUMode("INIT") uses it for the 500 ms delay before OTABEGIN.
     */
    static Handler handler = new Handler();

    /**
     * Runs the OTA steps. INIT requests the MTU, then after 500 ms OTABEGIN writes 0x00 to
     * control. The write callback then calls OTAUPLOAD, which loads the image and sends the first
     * chunk. Each data write callback sends the next chunk until past the end, then OTAEND writes
     * 0x03 after 500 ms. A successful 0x03 write leads to DISCONNECTION, which writes 0x04 and
     * disconnects.
     */
    public void DFUMode(String mType) {
        Log.d(TAG, "DFUMode: "+mType);
        switch (mType) {
            case "DISCONNECTION":
                ota_process = false;
                writeOtaControl((byte) 0x04);
                startActionDisconnect(getApplicationContext());
                break;
            case "INIT":
                mBluetoothGatt.requestMtu(MTU);
                handler.postDelayed(() -> {
                    DFUMode("OTABEGIN");
                }, 500);
                break;
            case "OTABEGIN":
                if (ota_mode) {
                    Log.d("OTA_BEGIN", "" + writeOtaControl((byte) 0x00));
                } else {
                    Log.d("DFU_MODE", "" + writeOtaControl((byte) 0x00));
                }
                break;
            case "OTAUPLOAD":
                UUID OTA_SERVICE = UUID.fromString(GattAttributes.OTA);

                UUID OTA_DATA_CHARACTERISTIC = UUID.fromString(GattAttributes.OTA_DATA);

                if (mBluetoothGatt.getService(OTA_SERVICE) != null) {
                    BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(OTA_SERVICE).getCharacteristic
                            (OTA_DATA_CHARACTERISTIC);
                    if (characteristic != null) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        Log.d("Instance ID", "" + characteristic.getInstanceId());
                        byte[] file = null;
                        try {
                            File otaFile = new File(appPath);
                            FileInputStream in = new FileInputStream(otaFile);
                            // available() is taken as the file size and the whole image is read in
                            // one call, so the entire file is held in memory for the transfer.
                            int size = in.available();
                            Log.d("size", "" + size);
                            byte[] buffer = new byte[size];
                            in.read(buffer);
                            in.close();
                            file = buffer;
                        } catch (Exception e) {
                            Log.e("InputStream", "Couldn't open file" + e);
                            processLoggerMessage("OTA Update failed! Couldn't open firmware file.");
                            return;
                        }
                        otafile = file;
                        Log.d("CurrentlyUpdating", "appliaction");
                        // pack 0 also makes otaWriteDataReliable recompute the chunk size from the
                        // current MTU.
                        pack = 0;

                        BTService.this.broadcastUpdate(BTService.ACTION_DATA_AVAILABLE, "ota_total", Integer.toString(file.length)+" bytes");
                        BTService.this.broadcastUpdate(BTService.ACTION_DATA_AVAILABLE, "ota_current", "0");

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                otaWriteDataReliable();
                            }
                        };
                        new Thread(runnable).start();
                    }
                }
                break;

            case "OTAEND":
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            writeOtaControl((byte) 0x03);
                        } catch (Exception ignored) {

                        }
                    }
                };
                new Thread(runnable).start();

                Log.d("OTAEND", "Called");
                break;
            default:
                break;
        }
    }


    /**
     * Sends one chunk from offset pack. The next chunk is sent from onCharacteristicWrite after
     * this write completes, so chunks go one at a time, acknowledged because of
     * WRITE_TYPE_DEFAULT.
     */
    public void otaWriteDataReliable() {
        int writeOffset = 0;
        byte[] data = null;
        UUID OTA_SERVICE = UUID.fromString(GattAttributes.OTA);
        UUID OTA_DATA_CHARACTERISTIC = UUID.fromString(GattAttributes.OTA_DATA);
        float percent;
        boolOTAdata = true;


        // Size OTA chunks to a multiple of 4 that fits in the MTU
        if (pack == 0) {
            int mtuOffset = 0;
            do {
                MTU_divisible = MTU - 3 - mtuOffset;
                mtuOffset++;
            }
            while (MTU_divisible % 4 != 0);

        }

        // Write last bytes for OTA update, padded with 0xFF
        if (otafile.length - 1 < pack + MTU_divisible) {
            int calcDiff = otafile.length - pack;
            int step = 0;
            do {
                calcDiff += step;
                step++;
            }
            while (calcDiff % 4 != 0);
            data = new byte[calcDiff];

            for (int i = pack; i < pack + calcDiff; i++) {
                if (otafile.length - 1 < i) {
                    data[writeOffset] = (byte) 0xFF;
                } else {
                    data[writeOffset] = otafile[i];
                }

                writeOffset++;
            }
            // Progress is measured against length - 1, so padding can push the last value a little
            // past 100. For a 1000-byte file the first chunk reports 244 / 999 * 100 = 24.42.
            percent = (float)((pack + calcDiff) ) / (float) (otafile.length - 1) * 100;
        }

        // Write OTA chunk
        else {
            data = new byte[MTU_divisible];
            for (int i = pack; i < pack + MTU_divisible; i++) {
                data[writeOffset] = otafile[i];
                writeOffset++;
            }
            percent = (float)(pack + MTU_divisible) / (float) (otafile.length - 1) * 100;
        }


        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(OTA_SERVICE).getCharacteristic(OTA_DATA_CHARACTERISTIC);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);
        boolean status = mBluetoothGatt.writeCharacteristic(characteristic);

        // Percent is rounded to two decimals before being sent as "ota_current".
        broadcastUpdate(ACTION_DATA_AVAILABLE,"ota_current", Float.toString((float)Math.round(percent*100)/100));
    }

    /**
     * Writes a single control byte to the OTA control characteristic. It returns true when the
     * write was issued, not when the device accepted it, and false when the service or
     * characteristic is missing.
     */
    public boolean writeOtaControl(byte ctrl) {
        Log.d("writeOtaControl", "Called");

        UUID OTA_SERVICE = UUID.fromString(GattAttributes.OTA);
        UUID OTA_CONTROL_CHARACTERISTIC = UUID.fromString(GattAttributes.OTA_CONTROL);
        if (mBluetoothGatt.getService(OTA_SERVICE) != null) {
            BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(OTA_SERVICE).getCharacteristic
                    (OTA_CONTROL_CHARACTERISTIC);
            if (characteristic != null) {
                Log.d("Instance ID", "" + characteristic.getInstanceId());
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                Log.d("charac_properties", "" + characteristic.getProperties());
                characteristic.setValue(new byte[]{ctrl});
                mBluetoothGatt.writeCharacteristic(characteristic);
                return true;
            } else {
                Log.d("characteristic", "null");
            }
        } else {
            Log.d("service", "null");
        }
        return false;
    }

    /**
     * Reports each named device once per scan. Devices on the coded PHY are neither listed nor
     * broadcast. Unnamed devices are ignored.
     */
    private ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            if (device.getAddress().toString().endsWith("2F")) {
                Log.d("BTService", "found: " + deviceName);
            }
            boolean hasExtra = (result.getPrimaryPhy() == BluetoothDevice.PHY_LE_CODED);


            // Check to see if it'll add it
            if (!(deviceName == null || mScanResults.contains(device))) {
                Log.d(TAG, "Scan Found new device with matching UUID " + deviceName);
                Log.d(TAG, "Address = " + device.getAddress());

                if (!hasExtra) {
                    mScanResults.add(device);
                    mScanRecords.add(result.getScanRecord());
                    mRetryCount.add(0);
                    mScanResponse.add(result);
                }

                Intent intent = new Intent();
                HashMap<String, String> resProps = new HashMap<>();
                resProps.put("name", deviceName);
                resProps.put("uuid", device.getAddress());
                resProps.put("rssi", ""+result.getRssi());
                // The three flags tell receivers which of the known services the advertisement
                // lists; a record with no service UUIDs reports all three as false.
                List<ParcelUuid> scanRecordUUIDs = result.getScanRecord().getServiceUuids();
                if (scanRecordUUIDs != null) {
                    resProps.put("InstrumentService", result.getScanRecord().getServiceUuids().contains(
                            new ParcelUuid(UUID.fromString(GattAttributes.YPService))
                    ) ? "true" : "false");
                    resProps.put("LoggerService", result.getScanRecord().getServiceUuids().contains(
                            new ParcelUuid(UUID.fromString(GattAttributes.LOGService))
                    ) ? "true" : "false");
                    resProps.put("GatewayService", result.getScanRecord().getServiceUuids().contains(
                            new ParcelUuid(UUID.fromString(GattAttributes.GATEService))
                    ) ? "true" : "false");
                } else {
                    resProps.put("InstrumentService", "false");
                    resProps.put("LoggerService", "false");
                    resProps.put("GatewayService", "false");
                }

                if (!hasExtra) {
                    intent.setAction(ACTION_DEVICE_DISCOVERED);
                    intent.putExtra("DeviceRecord", resProps);
                    sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "Scan Failed. Error: " + errorCode);
            Intent intent = new Intent();
            intent.setAction(SCAN_MODE_CHANGE);
            intent.putExtra("isScanning", false);
            intent.putExtra("scanFailed", true);
            sendBroadcast(intent);
        }
    };

    private void handleActionStopScan() {
        Log.d(TAG, "StopScan");
        mLEScanner.stopScan(mScanCallback);

        Intent intent = new Intent();
        intent.setAction(SCAN_MODE_CHANGE);
        intent.putExtra("isScanning", false);
        sendBroadcast(intent);
    }

    /**
     * Connects only to a device in the current scan results, using its scan record's service list
     * for the gateway check on connect. An address not in the list connects nothing and sends no
     * broadcast.
     */
    private void handleActionConnect(String deviceAddress) {
        Log.d(TAG, "Attempting to connect to " + deviceAddress);
        BluetoothDevice foundDevice = null;
        ScanRecord record = null;
        try {
            mConnectionState = STATE_CONNECTING;

            for (int i = 0; i < mScanResults.size(); i++) {
                BluetoothDevice device = mScanResults.get(i);
                if (device.getAddress().compareTo(deviceAddress) == 0) {
                    foundDevice = device;
                    record = mScanRecords.get(i);
                    break;
                }
            }

            if (foundDevice != null) {
                uuids = record.getServiceUuids();
                Log.d(TAG, "Found the device. Connect now.");
                connectingServices = new String[0];
                // autoConnect false makes a direct, one-time attempt; the result arrives in
                // onConnectionStateChange.
                mBluetoothGatt = foundDevice.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);

                // Clearing the cached service table makes discovery read the device's current
                // services instead of a stale copy.
                refreshDeviceCache(mBluetoothGatt);
            }
        } catch (Exception ex) {

        }
    }

    public static void setRSSI(String rssi) {
        mDevice.put("rssi", rssi);
    }

    public static void getRssi() {
        mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Calls the hidden refresh method by reflection; any failure, including the method being
     * absent, gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception localException) {
            Log.e("BTService", "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * GATT events arrive on a Bluetooth binder thread. These handlers only update state, start the
     * next step of the read and notify chains, or queue work for other threads.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
          try {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "Connection State Change: " + newState);
            Log.d(TAG, "Status: " + status);
            String intentAction = "";
            Intent intent = new Intent();
            switch (newState) {
              case BluetoothProfile.STATE_CONNECTED:
                // A new connection starts with an empty property list and a fresh mDevice built
                // from the remote device. Service discovery is started here; its result comes in
                // onServicesDiscovered.
                mConnectionProperties = new ArrayList<>();
                mConnectionState = STATE_CONNECTED;
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i(TAG, "Attempting to start service discovery: " +
                        mBluetoothGatt.discoverServices());
                propertiesRequested = false;

                BluetoothDevice device = mBluetoothGatt.getDevice();
                // Put info together
                mDevice = new HashMap<>();
                mDevice.put("uuid", device.getAddress());
                mDevice.put("name", device.getName());
                mDevice.put("rssi", "unknown");

                if (uuids != null && uuids.contains(new ParcelUuid(UUID.fromString(GattAttributes.GATEService)))) {
                    mDevice.put("serviceID", (GattAttributes.GATEService));
                }
                lastCommand = "";

                // Update notification
                if (scanMode) {
                    updateNotification(getResources().getString(R.string.connected_to) + " " + mDevice.get("name"));
                }

                try {
                  // Rotates the log files on each connection; a failure is only logged so the
                  // connection continues.
                  removeLog(getApplicationContext());
                } catch (Exception ex) {
                  Log.d(TAG,"RemoveLog: "+ex.getMessage());
                }
                intent.setAction(ACTION_CONNECTED);
                intent.putExtra("device", mBluetoothGatt.getDevice());
                sendBroadcast(intent);
                break;
              case BluetoothProfile.STATE_DISCONNECTED:
                // The address is taken before close() sets mBluetoothGatt to null, because the
                // reconnect threads need it later.
                String macAddress = mBluetoothGatt.getDevice().getAddress();

                if (ota_mode) {
                  ota_mode = false;
                }

                // In constant scan, a drop after a full connection removes the head result so the
                // scan loop moves to the next device. A failed attempt only broadcasts a retry
                // message.
                if (scanMode) {
                  if (mConnectionState == STATE_CONNECTED) {
                    mScanResults.remove(0);
                    mRetryCount.remove(0);
                    mScanResponse.remove(0);
                    mScanRecords.remove(0);
                    scanCount++;
                    updateNotification(getResources().getString(R.string.message_scanning));
                  } else {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, "data", getResources().getString(R.string.conn_retry));
                  }
                }

                if (mDevice != null && mDevice.get("type") != null && mDevice.get("type").equals("logger")) {
                  readingsReceivedCount = 0;
                }

                Log.i(TAG, "Disconnected from GATT server.");
                intent.setAction(ACTION_DISCONNECTED);
                intent.putExtra("device", mBluetoothGatt.getDevice());
                mDevice = null;
                close();
                readingsRead = false;

                // Decides between reporting the disconnect and retrying quietly. A drop during
                // constant scan or after a real connection, or with attemptCount outside 0 to 4,
                // is broadcast at once. Otherwise the count rises and a reconnect follows after
                // 500 ms, so a failing device is tried up to five times before receivers hear of
                // it.
                boolean gaveUp = !scanMode && mConnectionState != STATE_CONNECTED && attemptCount >= 5;
                if (scanMode || mConnectionState == STATE_CONNECTED || attemptCount >= 5 || attemptCount < 0) {
                  sendBroadcast(intent);
                } else {
                  attemptCount++;
                  new Thread(() -> {
                    try {
                      Thread.sleep(500);
                    } catch (Exception ex) {

                    }
                    startActionReConnect(getApplicationContext(), macAddress);
                  }).start();
                }

                // Past five attempts the counter is disabled with -1 and a connection-failed
                // message is shown.
                if (attemptCount > 5 || (gaveUp && !ota_process)) {
                  attemptCount = -1;
                  broadcastUpdate(ACTION_DATA_AVAILABLE, "data",
                          getResources().getString(R.string.conn_fail));
                }

                // During OTA the device is expected to reboot, so it is reconnected on a separate
                // path while the count allows, independent of the branch above.
                if (ota_process && attemptCount <= 5) {
                  attemptCount++;
                  new Thread(() -> {
                    try {
                      Thread.sleep(500);
                      startActionReConnect(getApplicationContext(), macAddress);
                    } catch (Exception ex) {

                    }
                  }).start();
                }

                // Set last, so the checks above see the state from before this disconnect.
                mConnectionState = STATE_DISCONNECTED;

                break;
              case BluetoothProfile.STATE_DISCONNECTING:
                Log.i(TAG, "Disconnecting from GATT server.");
                break;
              case BluetoothProfile.STATE_CONNECTING:
                intentAction = ACTION_CONNECTING;
                mConnectionState = STATE_CONNECTING;
                Log.i(TAG, "Attempting to connect to GATT server.");
                break;
              default:
                mConnectionState = STATE_UNKNOWN;
                Log.i(TAG, "Unknown GATT server connection state: " + newState);
            }
            // intentAction is only non-empty for the connecting state; broadcastUpdate skips the
            // empty string.
            broadcastUpdate(intentAction);
          } catch (Exception ex) {
            Log.d(TAG,"onConnectionStateChange: "+ex.getMessage());
          }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d("onMtuChanged", "MTU: " + mtu + " - status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Storing the granted MTU lets otaWriteDataReliable size chunks to fit.
                MTU = mtu;
                Log.d("Connected", "PRIORITY: " + mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String intentAction;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                intentAction = ACTION_SERVICES_DISCOVERED;

                // Get instrument service
                mYP1S = gatt.getService(UUID.fromString(GattAttributes.YP1));
                if (mYP1S != null) {
                    Log.d(TAG, "Discovered YP1");
                    initializeYP1();
                    mMeshService = gatt.getService(UUID.fromString(GattAttributes.MESH_SERVICE));
                    if (mMeshService != null) {
                        initializeMeshService();
                    }

                    readCharacteristics();
                } else {
                    mBGOTA = gatt.getService(UUID.fromString(GattAttributes.OTA));
                    if(mBGOTA != null){
                        initializeOTA();
                    }
                }

                Log.d(TAG, "Services Discovered.");
                broadcastUpdate(intentAction);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        // Result of a characteristic read operation.
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         int status) {
          if (status == BluetoothGatt.GATT_SUCCESS) {
            String uuid = GattAttributes.lookup(characteristic.getUuid().toString(),"Unknown");
            Log.d(TAG, "Characteristic Read " + uuid);
            // Reads are matched by object identity or by the name GattAttributes.lookup returns
            // for the UUID.
            if(characteristic == mBGXSSModeCharacteristic || uuid.equals("BGX Mode")) {
              Log.d(TAG, "Mode Detected: " + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            } else if (characteristic == mDeviceType) {
              // The device type is stored as a decimal string; the ID read that follows checks it
              // for "100" or "300".
              mDevice.put("DeviceType", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0).toString());
              broadcastUpdate(ACTION_DATA_AVAILABLE,"gateway_type",mDevice.get("DeviceType"));
            } else if (characteristic == mMeshDeviceType) {
              byte deviceType = characteristic.getValue()[0];
              switch (deviceType) {
                case 0x00:
                  mDevice.put("MeshDeviceType", "Coordinator");
                  break;
                case 0x01:
                  mDevice.put("MeshDeviceType", "Node");
                  break;
              }
              broadcastUpdate(ACTION_DATA_AVAILABLE,"mesh_device_type",mDevice.get("MeshDeviceType"));
            } else if (characteristic == mInstrumentID || uuid.equals("Instrument ID")) {
              // Only letters, digits, ':' and ',' are kept, which strips NUL padding and line
              // endings.
              String tempID = characteristic.getStringValue(0).replaceAll("[^a-zA-Z0-9:,]+", "");
              Log.d(TAG, "Raw characteristic: " + characteristic);
              Log.d(TAG, "Device Characteristic Value: " + tempID);
              currentlyConnectedInstrument = tempID;
              Log.d(TAG, "Device ID: " + currentlyConnectedInstrument);
              broadcastUpdate(ACTION_DATA_AVAILABLE, "instID","Device ID: " + currentlyConnectedInstrument);
              if(mDevice != null){
                Log.d(TAG, "mDevice Device ID: " + mDevice.get("name"));
                broadcastUpdate(ACTION_DATA_AVAILABLE,"GenericMsg","code 101-1");
              }else{
                broadcastUpdate(ACTION_DATA_AVAILABLE,"GenericMsg","code 101-2");
              }
              Log.d("onCharacteristicRead", "DeviceType: " + mDevice.get("DeviceType"));
              // An instrument row is created only for 9- or 10-character IDs on device types 100
              // or 300. It is created on a new thread after one 250 ms retry of the lookup, using
              // the same type-from-ID rule as the logger path.
              if (tempID.length() == 9 || tempID.length() == 10) {
                if (mDevice != null && mDevice.containsKey("DeviceType")) {
                  if (mDevice.get("DeviceType").equals("100") || mDevice.get("DeviceType").equals("300")) {
                    // Create an instrument
                    new Thread(() -> {
                      String value = tempID;
                      Log.d("onCharacteristicRead", "In thread, value " + value);
                      Instruments instrument;
                      AppDatabase db;
                      db = AppDatabase.getDatabase(getApplicationContext());
                      instrument = db.instrumentsDao().findByName(value);
                      Log.d("onCharacteristicRead", "1 instrument == null " + (instrument == null));
                      if (instrument == null) {
                        try {
                          Thread.sleep(250);
                          instrument = db.instrumentsDao().findByName(value);
                        } catch (Exception e) {
                          // Error waiting to create instrument
                        }
                      }
                      Log.d("onCharacteristicRead", "2 instrument == null  " + (instrument == null));
                      Log.d("onCharacteristicRead", "value: " + value);

                      if (instrument == null) {
                        instrument = new Instruments(value, true);
                        if (!value.equals("") && (value.length() == 9 || value.length() == 10)) {
                          Log.d("onCharacteristicRead", "found correct device id, starting to parse:" + value);
                          String type = value.substring(
                                  (value.length() == 9) ? 5 : 6,
                                  (value.length() == 9) ? 6 : 7);
                          type = type.equals("0") ? "9" : type;
                          type = type.equals("4") ? "12" : type;
                          instrument.setType(type);
                          Log.v("onCharacteristicRead", "instrument.getInstrumentID: " + instrument.getInstrumentID());
                          Log.v("onCharacteristicRead", "instrument.getId: " + instrument.getId());
                          Log.v("onCharacteristicRead", "will insert to InstrumentsDao");
                          db.instrumentsDao().insert(instrument);
                          Log.v("onCharacteristicRead", "broadcastUpdate(NEW_INSTRUMENT_ADDED");
                          broadcastUpdate(NEW_INSTRUMENT_ADDED, instrument.getInstrumentID());
                        } else {
                          Log.d("onCharacteristicRead", "not instrument or incorrect device id");
                          broadcastUpdate(ACTION_DATA_AVAILABLE, "GenericMsg", "Incorrect Device ID(From Characteristic)");
                        }
                      } else {
                        Log.d("onCharacteristicRead", "instrument.getType: " + instrument.getType());
                        Log.d("onCharacteristicRead", "instrument.getInstrumentID: " + instrument.getInstrumentID());
                        Log.d("onCharacteristicRead", "instrument.getId: " + instrument.getId());
                      }
                    }).start();
                  }
                }
              }
            } else if (characteristic == mType) {
              int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
              Log.d(TAG, "Instrument Type: " + type);
              broadcastUpdate(ACTION_DATA_AVAILABLE, "data", "Instrument Type: " + type);
            } else if (characteristic == mInstrumentName) {
              String desc = characteristic.getStringValue(0);
              if (desc.equals("logger")) {
                handleActionSendCommand("data");
              }
            } else if (characteristic == mOTAControl) {
              // The third byte of the OTA control value is the status; 0x00 with both OTA flags
              // set starts the upload.
              switch (characteristic.getValue()[2]) {
                case 0x00:
                  if(ota_mode && ota_process){
                    Log.d("BTService","DFU_Mode");
                    DFUMode("OTAUPLOAD");
                  }
                  else if(!ota_mode && ota_process){
                    Log.d("BTService","Resetting");
                  }
                  break;

                case 0x04:
                  Log.d("BTService","wrong address");
                  break;

                case 0x05:
                  Log.d("BTService","insecure, ignore");
                  break;
              }
            } else {
              Log.d(TAG, "Possible Value: " + characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 0));
            }
          }
          // Called whatever the status, so a failed read does not stop the chain.
          readCharacteristics();
        }

      private boolean isNumeric(String str) {
        try {
          Integer.parseInt(str);
        } catch  (NumberFormatException nfe) {
          return false;
        }
        return true;
      }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            UUID OTA_CONTROL_CHARACTERISTIC = UUID.fromString(GattAttributes.OTA_CONTROL);
            UUID OTA_DATA_CHARACTERISTIC = UUID.fromString(GattAttributes.OTA_DATA);



            // Only single-byte writes to OTA control are treated as steps. 0x00 acknowledged
            // starts the upload, and 0x03 ends it: status 0 means success and leads to
            // disconnection, any other status is reported in hex.
            if(characteristic.getUuid().equals(OTA_CONTROL_CHARACTERISTIC) && characteristic.getValue().length==1) {
                // OTA begin acknowledged: start sending the image
                if(characteristic.getValue()[0] == 0x00) {
                    if(ota_mode && ota_process){
                        DFUMode("OTAUPLOAD");
                    }
                }

                if(characteristic.getValue()[0] == 0x03 && ota_process){
                    if(status == 0x00) {
                        DFUMode("DISCONNECTION");
                        processLoggerMessage("Device has been updated successfully!");
                    }else{
                        Log.d("BTService","Update failed: "+Integer.toHexString(status));
                        processLoggerMessage("OTA Update failed! Error code: 0x" + Integer.toHexString(status));
                    }

                }
            }

            // Each completed data write moves the offset by one chunk. The next chunk is sent
            // while the offset is still inside the file; once past the last byte, OTAEND is
            // called.
            if(characteristic.getUuid().equals(OTA_DATA_CHARACTERISTIC)){
                pack += MTU_divisible;
                if(pack <= otafile.length - 1){
                    otaWriteDataReliable();
                }
                else if (pack > otafile.length - 1){
                    // Terminate data characteristic
                    boolOTAdata = false;
                    DFUMode("OTAEND");
                }
            }
        }

        @Override
        // Characteristic notification
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

          Log.d(TAG, "Characteristic Changed");
          BluetoothGattCharacteristic localCharacteristic = new BluetoothGattCharacteristic(tempUUID, 0, 0);
          localCharacteristic.setValue(characteristic.getValue());
          BtMessage btMessage = new BtMessage("unknown", localCharacteristic);
          if (characteristic == mTx) {  // Commands
            btMessage.type = "mTx";
            if (mDevice != null && mDevice.get("type") != null && mDevice.get("type").equals("logger")) {
              // For loggers, a first byte of 50 ('2') is a reading packet. The next request goes
              // out from this callback at once, before the packet is parsed on the worker.
              if (localCharacteristic.getValue()[0] == 50) {  // Response Code
                requestNextReading();
              }
            }
          } else if (characteristic == mMeshStatus) {
            broadcastUpdate(ACTION_DATA_AVAILABLE,"mesh_status",characteristic.getStringValue(0));
          } else if (characteristic == mMeshNodes) {
            broadcastUpdate(ACTION_DATA_AVAILABLE,"mesh_node",characteristic.getStringValue(0));
          } else if (characteristic == mMeshReadings) {
            broadcastUpdate(ACTION_DATA_AVAILABLE,"mesh_reading",characteristic.getStringValue(0));
          } else if (characteristic == mInstrumentID) { // Command/Instrument ID
            btMessage.type = "mInstrumentID";
          } else if (characteristic == mReadings) {  // Readings
            btMessage.type = "mReadings";
          } else if (characteristic == mUnits) {  // Units
            btMessage.type = "mUnits";
            Log.d(TAG, "Received Units!");
          } else if (characteristic == mOTAControl) {
            btMessage.type = "mOTAControl";
            Log.d(TAG, "onCharacteristicChanged: OTA_CONTROL: " + Arrays.toString(characteristic.getValue()));
          } else if (characteristic == mOTAData) {
            btMessage.type = "mOTAData";
            Log.d(TAG, "onCharacteristicChanged: OTA_DATA: " + Arrays.toString(characteristic.getValue()));
          }

          messageQueue.add(btMessage);
          Log.d(TAG, "Added to queue, " + messageQueue.size() + " messages in queue.");
          processMessages();
          super.onCharacteristicChanged(gatt, characteristic);
        }

        // Starts the worker only when none is running. It processes queued messages in order until
        // the queue is empty, and messages with a missing part are reported and skipped. Its last
        // look at an empty queue and its end are one step under the lock, so a message queued
        // meanwhile either is seen by that look or finds no worker and starts one.
        private void processMessages() {
          synchronized (messageQueue) {
          if (messageThread == null || !messageThread.isAlive()) {
            messageThread = new Thread(() -> {
              while (true) {
                synchronized (messageQueue) {
                  if (messageQueue.isEmpty()) {
                    messageThread = null;
                    return;
                  }
                }
                Log.d(TAG, "Processing message");
                Log.d(TAG, "Size: " + messageQueue.size());
                BtMessage btMessage = messageQueue.poll();
                BluetoothGattCharacteristic characteristic = btMessage.characteristic;
                String type = btMessage.type;
                Log.d(TAG, "processMessages type:"+type);
                Log.d(TAG, "processMessages type:"+characteristic);
                if ( characteristic==null || type==null) {
                  Log.d(TAG, "Error, something null");
                  if(characteristic==null)
                    Log.d(TAG, "characteristic is null");
                  broadcastUpdate(ACTION_DATA_AVAILABLE, "data","Characteristic is null");
                  if(type==null)
                    Log.d(TAG, "type is null");
                  broadcastUpdate(ACTION_DATA_AVAILABLE, "data","Type is null");
                } else
                   processMessage(characteristic, type);
              }
            });
            messageThread.start();
          }
          }
        }

        // Routes one queued message by its tag, and only while the YP1 service is set. Readings
        // are stored and followed by a throttled getc; command text goes to the logger or
        // non-logger parser; units are stored unless the device is a logger. Errors are logged and
        // the message dropped.
        private void processMessage(BluetoothGattCharacteristic characteristic, String type) {
            try {
                Log.d(TAG, "Begin processing");
                String value = characteristic.getStringValue(0);
                Log.d(TAG, "processMessage: "+value);
                if (mYP1S != null) {
                    if (type.equals("mInstrumentID")) {
                      Log.d(TAG, "mInstrumentID found");
                        String inData = characteristic.getStringValue(0).replaceAll("[^a-zA-Z0-9:,]+", "");
                        currentlyConnectedInstrument = inData;
                      // An ID starting with "0000" is replaced with "Instrument Timeout" and is
                      // neither announced nor stored.
                      if (currentlyConnectedInstrument.startsWith("0000")) {
                        currentlyConnectedInstrument = "Instrument Timeout";
                      }
                        Log.d(TAG, "Instrument ID: " + inData);

                        broadcastUpdate(ACTION_DATA_AVAILABLE, "data", "Instrument ID: " + currentlyConnectedInstrument);
                      if (!currentlyConnectedInstrument.equals("Instrument Timeout")) {
                        broadcastUpdate(ACTION_DATA_AVAILABLE, "instID", currentlyConnectedInstrument);

                        if (inData.length() >= 9) {
                          // it's an instrument id! make a record!
                          new Thread(()->{
                            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
                            Log.d("LOOK HERE", "db.instrumentsDao().findByName: " + inData);
                            if (db.instrumentsDao().findByName(inData) == null) {
                              Instruments instrument = new Instruments(inData, true);
                              String type1 = inData.substring((inData.length() == 9) ? 5 : 6,
                                      (inData.length() == 9) ? 6 : 7);
                              type1 = type1.equals("0") ? "9" : type1;
                              type1 = type1.equals("4") ? "12" : type1;
                              instrument.setType(type1);
                              Log.d("processMessage", "instrument.getInstrumentID: " + instrument.getInstrumentID());
                              Log.d("processMessage", "instrument.getId: " + instrument.getId());
                              db.instrumentsDao().insert(instrument);
                              Log.d("processMessage", "broadcastUpdate(NEW_INSTRUMENT_ADDED");
                              broadcastUpdate(NEW_INSTRUMENT_ADDED, instrument.getInstrumentID());
                            }
                          }).start();
                        }
                      }
                    } else if (type.equals("mReadings")){  // Readings
                        Log.d(TAG, "mReadings found");
                        byte[] inData = characteristic.getValue();
                        // processReading runs on its own thread; getc then asks for the next
                        // reading, spaced 5 s apart by startActionSendCommand.
                        processReading(inData);
                        readingsRead = true;
                        startActionSendCommand(getApplicationContext(), "getc");
                    } else if (type.equals("mTx")) {  // Commands
                      Log.d(TAG, "processMessage: mTx recieved message: "+value);
                      Log.d(TAG, "processMessage: mDevice type: "+mDevice.get("type"));
                      Log.d(TAG, "processMessage: mDevice uuid: "+mDevice.get("uuid"));
                      Log.d(TAG, "processMessage: characteristic: "+characteristic);

                        if (mDevice.get("type") != null && mDevice.get("type").equals("logger")) {
                            processLogger(value, characteristic);
                        } else {
                          Log.d(TAG, "Message Recieved: "+characteristic.getStringValue(0));
                            processNonLogger(value, characteristic);
                        }
                    } else if (type.equals("mUnits")) {  // Units
                        if (mDevice.containsKey("type")) {
                            if (mDevice.get("type").equals("logger")) {
                              Log.d(TAG, "Units: logger?");
                            } else {
                                setUnits(characteristic);
                            }
                        } else {
                            setUnits(characteristic);
                        }
                    } else {
                        Float myFloat = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 0);
                        Log.d(TAG, "Reading: " + type);
                        Log.d(TAG, "Reading Changed: " + myFloat);
                    }
                }
                // In constant scan, the device is disconnected as soon as one reading has been
                // handled, so the scan can move on.
                if (scanMode) {
                    if (readingsRead) {
                        handleActionDisconnect();
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "Error processing.");
                ex.getMessage();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Called whatever the status, so the notify chain continues even if one enable fails.
            initializeNotify();
        }

      @Override
      public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
          setRSSI(Integer.valueOf(rssi).toString());
          broadcastUpdate(ACTION_DATA_AVAILABLE, "rssi");
        }
      }

    };

    /**
     * A tagged notification waiting on messageQueue; the tag selects the parser in processMessage.
     */
    static class BtMessage {
        String type;
        BluetoothGattCharacteristic characteristic;

        BtMessage(String t, BluetoothGattCharacteristic c) {
            type = t;
            characteristic = c;
        }
    }

    /**
     * Stores up to 16 unit codes from the units characteristic on the current instrument, on a new
     * thread. It stops at the first byte the value lacks, so a 3-byte value sets 3 channels. Codes
     * 109 and 67 become 22 and 2. The summary drops its final character, so three units give
     * "Units: a,b,c" and none gives "Units:".
     */
    private void setUnits(final BluetoothGattCharacteristic characteristic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
                Instruments instrument = db.instrumentsDao().findByName(currentlyConnectedInstrument);
                String unit = "Units: ";
                if (instrument != null) {
                    for (int i = 0; i < 16; i++) { // Goes through all 16 units
                        Integer readingUnit = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);

                        if (readingUnit == null) {
                            break;
                        }
                        if (readingUnit== 109) {
                            readingUnit=22;
                        }
                        if (readingUnit== 67) {
                            readingUnit=2;
                        }

                        instrument.setReadingUnit(i, readingUnit);
                        unit += Units.getUnits(readingUnit, true)+",";
                        Log.d(TAG, "Units " + i + ": " + readingUnit);
                    }
                    db.instrumentsDao().update(instrument);
                    unit = unit.substring(0,unit.length()-1);
                } else {
                    Log.d(TAG, "Units: No Instrument");
                    unit += "Error storing.";
                }
                broadcastUpdate(ACTION_DATA_AVAILABLE, "data", unit);
            }
        }).start();
    }

    public static Integer getReceivedCount() {
        return readingsReceivedCount;
    }

    /**
     * A full logger reports readingsMax instead of its count; this needs mDevice "memFull", which
     * processLoggerDetails sets.
     */
    public static Integer getTotalReadingsCount() {
        if (mDevice!=null && mDevice.get("memFull").equals("1")) {
            return readingsMax;
        } else {
            return totalReadingsCount;
        }
    }

    public static Integer getProcessedCount() {
        return readingsProcessedCount;
    }

    /**
     * Disconnects, then releases the GATT client and sets it to null; called from the disconnect
     * handler, so a later connect creates a new client.
     */
    public void close() {
        handleActionDisconnect();
        if (mBluetoothGatt == null) {
            return;
        }
        Log.d(TAG, "Closing Gatt");
        try {
            mBluetoothGatt.close();
        } catch (Exception ex) {

        }
        mBluetoothGatt = null;
    }

    /**
     * Requests a disconnect and clears the device record and the service and characteristic
     * references, so parsers see no device. The disconnect result arrives later in
     * onConnectionStateChange.
     */
    private void handleActionDisconnect() {
        if (mBluetoothGatt != null) {
            Log.d(TAG, "Disconnecting from server");
            try {
                mBluetoothGatt.disconnect();
            } catch (Exception exe) {
            }

            mDevice = null;
            mBGXSS = null;
            mYP1S = null;
            mMeshService = null;

            mReadings = null;
            mUnits = null;
            mType = null;
            mTx = null;
        }
    }

    public static HashMap<String, String> getDevice() {
        return mDevice;
    }

    /**
     * Builds the scan summary with a plural form that matches the count: 1 gives "1 instrument was
     * scanned", 3 gives "3 instruments were scanned".
     */
    private Notification scanEndNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates it, so each notification builder can
        // safely register the channel again.
        NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID,
                NOTIF_CHANNEL_DESCRIPTION,
                NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);

        Intent notificationIntent = new Intent(this, SensorViewerActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        return new NotificationCompat
                .Builder(this, NOTIF_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(scanCount + " instrument"+ ((scanCount == 1) ? " was" : "s were") + " scanned for new readings.")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.launcher_icon)
                .setContentIntent(pendingIntent)
                .build();
    }

    private Notification oneTimeNotification(String message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID,
                "Message",
                NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);

        Intent notificationIntent = new Intent(this, SensorViewerActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        return new NotificationCompat
                .Builder(this, NOTIF_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.launcher_icon)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Builds the ongoing foreground notification. Tapping it opens SensorViewerActivity, and its
     * Stop action sends ACTION_STOP_CONST_SCAN to this service.
     */
    private Notification getMyActivityNotification(String message) {
        // The PendingIntent to launch our activity if the user selects this notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID,
                NOTIF_CHANNEL_DESCRIPTION,
                NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);

        Intent notificationIntent = new Intent(this, SensorViewerActivity.class);

        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // The PendingIntent to send when cancel button is tapped
        Intent cancelIntent =  new Intent(this, BTService.class);
        cancelIntent.setAction(ACTION_STOP_CONST_SCAN);

        PendingIntent cancelPendingIntent = PendingIntent.getService(
                this,
                0,
                cancelIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action cancelAction = new NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                "Stop",
                cancelPendingIntent);

        return new NotificationCompat
                .Builder(this, NOTIF_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.launcher_icon)
                .setContentIntent(activityPendingIntent)
                .addAction(cancelAction)
                .build();
    }

    /**
     * Reusing NOTIF_ID replaces the current foreground notification text in place.
     */
    private void updateNotification(String message) {
        Notification newInfo = getMyActivityNotification(message);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIF_ID, newInfo);
    }

    /**
     * Skips the empty action that onConnectionStateChange passes for most states.
     */
    private void broadcastUpdate(final String action) {
        if(!action.equals("")){
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        }
    }

    private void broadcastUpdate(final String action, String type) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, String type, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, String type, String[] stringArray) {
        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        intent.putExtra("data", stringArray);
        sendBroadcast(intent);
    }

    public static Boolean getExtractingLogger() {
        return extractingLogger;
    }

    public static Boolean getScanMode() {
        return scanMode;
    }
    /** Keep at most 6 log files and shift their numeric suffixes by one. **/
    public static void removeLog(Context c) {
        File folder = new File(c.getExternalFilesDir(null).toString() + "/logs");
        File[] allfiles = folder.listFiles();
        Arrays.sort(allfiles, (f1, f2) ->{
            if(f1.lastModified() > f2.lastModified())
                return -1;
            else if (f1.lastModified() < f2.lastModified())
                return 1;

            else return 0;


        });

        ArrayList<File> fileOfLogs = new ArrayList<>(Arrays.asList(allfiles));
        while(fileOfLogs.size() > 6 ){
            fileOfLogs.get(fileOfLogs.size()-1).delete();
            fileOfLogs.remove(fileOfLogs.size() - 1);
        }

        for(int i = fileOfLogs.size(); i >= 2; i--){

            File currentFile = fileOfLogs.get(i-1);
            String fileNum = currentFile.getName();
            String lastNumber = fileNum.substring(fileNum.lastIndexOf('.') + 1);
            String fullNum = fileNum.substring(0, fileNum.lastIndexOf('.'));
            lastNumber = String.valueOf(Integer.parseInt(lastNumber) + 1);
            currentFile.renameTo(new File(c.getExternalFilesDir(null)+ "/logs", fullNum + "." + lastNumber));

        }

        // The newest file has no numeric suffix yet, so ".1" is appended to its whole name.
        File theFile = fileOfLogs.get(0);
        String fileNum = theFile.getName();
        theFile.renameTo(new File(c.getExternalFilesDir(null)+ "/logs", fileNum + ".1"));
    }

    /* Create today's folder structure under Documents/DorriRen if missing and return its path */
    public static String prepareFoldersBeforeAppending()  {

        String timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String basePath = Environment.getExternalStorageDirectory()
                + "/Documents"
                + "/DorriRen";
        String activePath = basePath + "/" + timeStamp ;

        // Check to see if the folder for this time has already been made, if not, create it
        File dirFile = new File(activePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            // Readings Path
            File rF = new File(activePath + "/readings");
            if (!rF.exists()) {
                rF.mkdirs();
            }
            // Log Export Path
            String lPath = activePath + "/logs";
            File logFile = new File(lPath);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            // System Log Path
            String slPath = activePath + "/logs/SYSTEM";
            File systemFile = new File(slPath);
            if (!systemFile.exists()) {
                systemFile.mkdirs();
            }
            // Configs Path
            String cPath = activePath + "/configurations";
            File configsFile = new File(cPath);
            if (!configsFile.exists()) {
                configsFile.mkdirs();
            }

        }

        return activePath;
    }

    /**
     * Appends one line with an offset timestamp to btlogs.txt, or to <ActivityName>_btlogs.txt, in
     * today's logs folder. The file is opened and closed on every call.
     */
    public static void appendLog(String ActivityName, String text) {
        String activePath = prepareFoldersBeforeAppending();
        String logPath;

        if (ActivityName == null) {
            logPath = activePath + "/logs/btlogs.txt";
        }
        else {
            logPath = activePath + "/logs/" + ActivityName + "_btlogs.txt";
        }
        File logFile = new File(logPath);
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            // BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(OffsetDateTime.now().toString() + ": ");
            buf.append(text.trim());
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates today's SYSTEM log folder if it is missing. Otherwise it deletes its files when the
     * folder's own modification time is over 3 days old (259,200,000 ms), so the files are removed
     * all together or not at all.
     */
    public static void initializeSystemLog() {
        String timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String basePath = Environment.getExternalStorageDirectory()
                + "/Documents"
                + "/DorriRen";
        String activePath = basePath + "/" + timeStamp ;

        String SysPath = activePath + "/logs/SYSTEM";
        File SysFile = new File(SysPath);
        if (!SysFile.exists())
        {
            SysFile.mkdirs();
        }
        else {
            File[] files = SysFile.listFiles();
            for (File f:files){
                if ((new Date().getTime() - SysFile.lastModified()) > (3 * 24 * 60 * 60 * 1000)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Clears the logcat buffer, then starts a logcat process writing to a timestamped file in
     * SYSTEM. Neither process is waited on. The hour, minute and second are not zero-padded, so
     * 9:05:03 is written as 9_5_3.
     */
    public static void appendSystemLog(String ActivityName) {
        String logPath;
        String activePath = prepareFoldersBeforeAppending();

        LocalDateTime timeStamp = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-H_m_s");

        if (ActivityName == null) {
            logPath = activePath + "/logs/SYSTEM/" + "__"+timeStamp.format(formatter)+"__.txt";

        }
        else {
            logPath = activePath + "/logs/SYSTEM/" + ActivityName + "_"+timeStamp.format(formatter)+".txt";
        }

        File appSystemFile = new File(logPath);
        try {
            Runtime.getRuntime().exec("logcat -c");
            Runtime.getRuntime().exec("logcat -f "+appSystemFile);
            }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Creates a new timestamped file under today's folder at the given sub path
    public static File generateSoloFile(String subPath, String fileName) {
        Log.v("LOOK HERE", "Someone wants a solo file");
        String fileSuffix = "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd-H_m_s")) + ".txt";
        // The two arguments are added to the day path exactly as given, so the first must start
        // with its own "/" for the file to land inside the day folder.
        String path = prepareFoldersBeforeAppending() + subPath + fileName + fileSuffix;
        Log.v("LOOK HERE", "solo file finalPath is " + path);
        File finalFile = new File(path);
        try {
            finalFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalFile;
    }
}
