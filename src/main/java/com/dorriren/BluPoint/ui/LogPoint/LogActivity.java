/*
 * Runs the LogPoint screen for a Bluetooth-connected logger or gateway. It connects and
 * disconnects through BTService and reacts to its callbacks (logger info, readings, debug lines,
 * finish), filling labels and a scan list from them. Commands are queued as
 * DeferredCommandBackgroundWorker threads, one per command string. They start at once when the
 * device status is "0" (idle) or the caller ignores status; otherwise resumeDeferredCommands
 * starts them on the next idle status. Each status change pauses workers and disables controls,
 * and only idle re-enables them for the device type. Every console entry goes to three EditText
 * consoles and to BTService's logs.
 */
package com.dorriren.BluPoint.ui.LogPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.DeferredCommandBackgroundWorker;
import com.dorriren.BluPoint.BTService.RssiTimerTask;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.BaseActivity;
import com.dorriren.BluPoint.ConnectingDialog;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.MathUtils;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.CustomViewsUtilities;
import com.dorriren.BluPoint.ui.utilities.UpdateTimeAndTimezoneHandler;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LogActivity extends BaseActivity {

    // Flag to keep track of Bluetooth connection.
    private boolean bluetoothConnected = false;

    // Receiver for BTService broadcasts.
    private BroadcastReceiver broadcastReceiver;

    // Module labels.
    private TextView deviceIdLabel;
    /**
     * Shown count of readings received so far during an extraction; onLoggerReading updates the
     * same view through its id.
     */
    public TextView deviceReadingsExtracted;
    /**
     * Holds the text of the expected reading total that onLoggerRead writes: a number, "30,000+"
     * when memory is full, or the dash symbol after a reset. onLoggerFinished compares it with
     * BTService's received count.
     */
    public TextView deviceReadingsTotalExtracted;
    private TextView deviceStatusLabel;
    private ImageView bluetoothConnectionButtonIcon;
    private TextView bluetoothConnectionButtonLabel;
    private TextView bluetoothStatusLabel;
    private TextView bluetoothRssiLabel;
    private TextView deviceUUIDLabel;
    private TextView deviceVoltageLabel;
    private TextView deviceReadingsNumber;
    private TextView deviceInterval;

    private TextView dataStatusLabel;

    // Date time labels.
    private TextView dateLabel;
    private TextView timeLabel;

    private LinearLayout bvSection;

    private LinearLayout extractAllActionButton;
    private LinearLayout readScannerInstrumentActionButton;
    private LinearLayout readBeaconInstrumentActionButton;
    private LinearLayout scanBluetoothActionButton;
    private LinearLayout scanVibrationWireActionButton;
    private LinearLayout enterCommandActionButton;
    private LinearLayout clearAllActionButton;
    private LinearLayout dateFormat;
    private TextView dateFormatValue;
    private LinearLayout firmwareVersionActionButton;
    private LinearLayout updateTimeActionButton;

    /**
     * Last status code given to setDeviceStatus: "0" is idle, null means none. sendDeferredCommand
     * only sends status-checked commands when this is "0".
     */
    private String deviceStatus;
    private LinearLayout readInterval;
    private TextView readIntervalValue;
    private LinearLayout fileDelimiter;
    private TextView fileDelimiterValue;

    // BluSeis
    private LinearLayout threshold;
    private TextView thresholdValue;
    private LinearLayout range;
    private TextView rangeValue;
    private LinearLayout runCalib;
    private TextView xCalibVal;
    private TextView yCalibVal;
    private TextView zCalibVal;

    // Tabbed activity setup.
    private TabLayout tabs;

    // Hashmap that holds all running deferred commands.
    private HashMap<String, DeferredCommandBackgroundWorker> deferredCommandsBackgroundWorkers;

    // Console.
    private EditText console;
    private EditText console1;
    private EditText console2;
    /**
     * When true, processText moves every console's selection to the end after appending, so the
     * newest entry stays in view.
     */
    private boolean consoleAutoScrollEnabled = true;

    /**
     * True between a "tick:" debug line and the next "mem" line, so debugAdapter.scanEnded runs
     * once per started scan and never without a start.
     */
    boolean started = false;

    private NavigationView sideNavigationMenu;

    /**
     * Firmware version parsed from a "BluLink" or "BluTilt" reply in processText. It stays null
     * until then and goes back to null on disconnect, which makes onLoggerRead ask again and makes
     * beaconVersionVerification refuse to send.
     */
    public Float deviceFirmware = null;

    SharedPreferences prefs;
    private CustomViewsUtilities customViewsUtilities;

    private RecyclerView instrumentScanConsole;

    private LoggerDebugAdapter debugAdapter;
    /**
     * Mesh role text; when it equals "Coordinator", status "5" reads "Mesh Coord.", otherwise
     * "Mesh Comm.". softReset clears it to null.
     */
    private String meshDeviceType;

    /**
     * A single callback instance, created in onCreate and attached to every worker that
     * sendDeferredCommand builds.
     */
    private DeferredCommandBackgroundWorkerMaxAttemptsCallback deferredCommandBackgroundWorkerMaxAttemptsCallback;

    /**
     * Created on each "Connected" state to run RssiTimerTask every 5 s; cancelled on
     * "Disconnected".
     */
    private Timer rssiTimer;

    /**
     * 20-second label countdown started by status "1"; every setDeviceStatus call cancels it, so a
     * new status always replaces the countdown text.
     */
    private CountDownTimer btScanCountDown;

    CustomViewsUtilities getCustomViewsUtilities() {
        return this.customViewsUtilities;
    }

    // When log activity is created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager();

        // Setup custom views utilities for controlling the UI.
        customViewsUtilities = new CustomViewsUtilities(this);

        // Register broadcast receiver for BTService.
        broadcastReceiver = new BroadcastReceiver(this);

        // Initialize hashmap for deferred commands.
        deferredCommandsBackgroundWorkers = new HashMap<>();
        // Both the worker map and this callback must exist before initializeUiControls, because
        // listeners created there can reach sendDeferredCommand.
        deferredCommandBackgroundWorkerMaxAttemptsCallback = new DeferredCommandBackgroundWorkerMaxAttemptsCallback(this);

        // Initialize UI controls.
        initializeUiControls();
    }

    // When log activity is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown runs on both onStop and onDestroy. The second run does less: the receiver field
        // is already null, and after the first disconnect bluetoothConnected is false.
        this.shutdown();
    }

    // When log activity is resumed.
    @Override
    protected void onResume() {
        super.onResume();

        // Make sure we have a broadcast receiver.
        if (this.broadcastReceiver == null) {
            // shutdown in onStop unregisters the receiver and nulls it, so coming back from the
            // background builds a new one here.
            broadcastReceiver = new BroadcastReceiver(this);
        }

        // Mark LogPoint as selected in the drawer.
        sideNavigationMenu.setCheckedItem(R.id.nav_logpoint);
    }

    // When log activity is stopped.
    @Override
    protected void onStop() {
        super.onStop();
        this.shutdown();
    }

    // Disable all UI controls.
    private void disableAllUiControls() {
        // Disable main action buttons.
        this.customViewsUtilities.disableButton(this.enterCommandActionButton);
        // Turns off every device-specific and common control. setDeviceStatus calls this on each
        // status change, and enableUiControlsAccordingToDeviceType calls it before enabling the
        // set for a type, so no control stays enabled from an earlier type.
        this.customViewsUtilities.disableButton(this.firmwareVersionActionButton);
        this.customViewsUtilities.disableButton(this.readScannerInstrumentActionButton);
        this.customViewsUtilities.disableButton(this.readBeaconInstrumentActionButton);
        this.customViewsUtilities.disableButton(this.scanVibrationWireActionButton);
        this.customViewsUtilities.disableButton(this.scanBluetoothActionButton);
        this.customViewsUtilities.disableButton(this.extractAllActionButton);
        this.customViewsUtilities.disableButton(this.clearAllActionButton);

        this.customViewsUtilities.disablePopupMenu(this.dateFormat);
        this.customViewsUtilities.disablePopupMenu(this.readInterval);
        this.customViewsUtilities.disablePopupMenu(this.fileDelimiter);
        this.customViewsUtilities.disableButton(this.updateTimeActionButton);

        // Hide BV controls.
        this.bvSection.setVisibility(View.GONE);
    }

    // Shutdown processes related to activity and bluetooth socket service.
    private void shutdown() {
        // Clear deferred commands.
        this.clearDeferredCommands();

        // If we are already connected, then disconnect active connection.
        if (this.bluetoothConnected) {
            // Asks BTService to disconnect, then applies the "Disconnected" UI state locally. That
            // clears workers, stops the RSSI timer, resets labels and sets bluetoothConnected to
            // false.
            BTService.startActionDisconnect(this);
            this.setBluetoothConnectionState("Disconnected");
        }

        // Unregister the broadcast receiver (if not already).
        if (this.broadcastReceiver != null) {
            // The field is nulled after unregistering, so a later shutdown does not unregister the
            // same receiver twice.
            this.unregisterReceiver(this.broadcastReceiver);
            this.broadcastReceiver = null;
        }
    }

    @Override
    public void onLoggerFinished() {
        // Update device status to idle.
        this.setDeviceStatus("0");
        Log.v("Look here", "Logger finished");

        // deviceReadingsTotalExtracted has total number of readings we are expected to extract
        if (BTService.getReceivedCount().toString().equals(deviceReadingsTotalExtracted.getText())) {
            // The received count matches the expected total, so the extraction is reported as
            // complete.
            this.processText(getResources().getString(R.string.readings_successful), TextSource.LOCAL);
        } else {
            // Counts differ. For example, 1200 received against a total of "30,000+" formats
            // readings_extracted with 1200 and "30,000+".
            Integer r = BTService.getReceivedCount();
            // The total is shown as text ("30,000+" for a full logger, "-" when unknown).
            String totalToExtract = deviceReadingsTotalExtracted.getText().toString();

            this.processText(getResources().getString(R.string.readings_extracted, r, totalToExtract), TextSource.LOCAL);
        }
        // Lets the screen time out again now that the logger has finished.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Initialize the info labels of the module.
    private void softReset() {
        // Resets per-device info to the dash symbol. Called when the connection is probing and
        // when onLoggerRead finds no current device, so nothing from a previous device stays on
        // screen.
        this.setConsoleAutoScrollState(true);
        deviceIdLabel.setText(R.string.unavailable_dash_symbol);
        bluetoothRssiLabel.setText(R.string.unavailable_dash_symbol);
        deviceVoltageLabel.setText(R.string.unavailable_dash_symbol);
        dateLabel.setText(R.string.unavailable_dash_symbol);
        timeLabel.setText(R.string.unavailable_dash_symbol);
        deviceUUIDLabel.setText(R.string.unavailable_dash_symbol);
        deviceReadingsNumber.setText(R.string.unavailable_dash_symbol);
        deviceReadingsExtracted.setText(R.string.unavailable_dash_symbol);
        deviceReadingsTotalExtracted.setText(R.string.unavailable_dash_symbol);
        deviceStatusLabel.setText(R.string.unavailable_dash_symbol);
        deviceInterval.setText(R.string.unavailable_dash_symbol);
        xCalibVal.setText(R.string.unavailable_dash_symbol);
        yCalibVal.setText(R.string.unavailable_dash_symbol);
        zCalibVal.setText(R.string.unavailable_dash_symbol);

        // Goes back to the first tab before hiding tabs 3 and 4, so a hidden tab does not stay
        // selected.
        tabs.selectTab(tabs.getTabAt(0));
        hideAllTabsDependantOnGatewayType();
        this.setMeshDeviceType(null);
    }

    @Override
    protected void drawAbout() {
        super.drawAbout();
    }

    // Hide tabs related to a specific gateway type.
    private void hideAllTabsDependantOnGatewayType() {
        // Tabs 3 and 4 belong to specific gateway kinds. getIOTType shows one of them once the
        // device name is known, and the tab layout needs at least five tabs here.
        tabs.getTabAt(3).view.setVisibility(View.GONE);
        tabs.getTabAt(4).view.setVisibility(View.GONE);
    }

    // Initialize UI controls.
    private void initializeUiControls() {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        this.setContentView(R.layout.activity_log);

        // Initialize main UI controls.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_log);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's hamburger icon. syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Setup drawer menu.
        this.sideNavigationMenu = (NavigationView) findViewById(R.id.nav_view);
        this.sideNavigationMenu.setNavigationItemSelectedListener(this);
        this.sideNavigationMenu.setCheckedItem(R.id.nav_logpoint);
        // Tapping the drawer header opens the app's about handler.
        this.sideNavigationMenu.getHeaderView(0).setOnClickListener(new AppAboutButtonHandler(this));

        // Load preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Setup bluetooth connection button.
        LinearLayout bluetoothConnectionButton = (LinearLayout) findViewById(R.id.bluetooth_connection_button);
        bluetoothConnectionButton.setOnClickListener(new BluetoothConnectionButtonHandler(this));
        // Relies on the button layout order: child 0 is the icon and child 1 is the label.
        // setBluetoothConnectionState swaps both between connect and disconnect looks.
        this.bluetoothConnectionButtonIcon = (ImageView) bluetoothConnectionButton.getChildAt(0);
        this.bluetoothConnectionButtonLabel = (TextView) bluetoothConnectionButton.getChildAt(1);

        // Setup connection logs button.
        LinearLayout bluetoothConnectionLogsButton = (LinearLayout) findViewById(R.id.connection_logs_button);
        bluetoothConnectionLogsButton.setOnClickListener(new ConnectionLogsButtonHandler(this));

        // Setup module info labels.
        this.deviceIdLabel = findViewById(R.id.bt_name);
        this.bluetoothStatusLabel = findViewById(R.id.bluetooth_status);
        this.bluetoothRssiLabel = findViewById(R.id.bluetooth_rssi);
        this.deviceVoltageLabel = findViewById(R.id.voltage);
        this.deviceUUIDLabel = findViewById(R.id.uuid_text);
        this.deviceReadingsNumber = findViewById(R.id.num_readings_value);
        this.deviceReadingsExtracted = findViewById(R.id.readings_count);
        this.deviceReadingsTotalExtracted = findViewById(R.id.readings_total);
        this.deviceStatusLabel = findViewById(R.id.device_status);
        this.deviceInterval = findViewById(R.id.interval_value);
        this.dataStatusLabel = findViewById(R.id.dataStatus);

        // Setup date time labels.
        this.dateLabel = findViewById(R.id.date_value);
        this.timeLabel = findViewById(R.id.time_value);

        // Setup action buttons.
        this.extractAllActionButton = findViewById(R.id.bt_button_extract);
        // Extraction starts only through the dialog's OK button; Cancel dismisses without sending
        // anything.
        this.extractAllActionButton.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle("WARNING!").setIcon(R.drawable.alert_icon).setMessage("Before extracting readings, please make sure your connection is stable. This process is NOT RECOMMENDED to be interrupted.").setPositiveButton("OK", new ExtractAllButtonHandler(this)).setNegativeButton("Cancel", null).show();
        });
        this.clearAllActionButton = findViewById(R.id.bt_erase);
        // Wiping is likewise only triggered by OK in the confirmation dialog.
        this.clearAllActionButton.setOnClickListener(view -> {
            new AlertDialog.Builder(this).setTitle("WARNING!").setIcon(R.drawable.alert_icon).setMessage("Are you sure you want to wipe this device? All readings will be gone and it CANNOT be undone.").setPositiveButton("OK", new WipeInstrumentButtonHandler(this)).setNegativeButton("Cancel", null).show();
        });

        // Setup tabs.
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabHandler(this));

        // Setup console.
        console = (EditText) findViewById(R.id.console);
        // The consoles are read-only logs that can still be selected: no cursor, no soft keyboard,
        // not focusable, but selectable for copying. Custom action-mode callbacks control the
        // selection and insertion menus.
        console.setCursorVisible(false);
        console.setShowSoftInputOnFocus(false);
        console.setFocusable(false);
        console.setTextIsSelectable(true);
        console.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());
        console.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));
        console.setOnTouchListener(new ConsoleTouchHandler(this));

        // Setup console1.
        console1 = (EditText) findViewById(R.id.console1);
        console1.setCursorVisible(false);
        console1.setShowSoftInputOnFocus(false);
        console1.setFocusable(false);
        console1.setTextIsSelectable(true);
        console1.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());
        console1.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));
        console1.setOnTouchListener(new ConsoleTouchHandler(this));

        // Setup console2.
        console2 = (EditText) findViewById(R.id.console2);
        console2.setCursorVisible(false);
        console2.setShowSoftInputOnFocus(false);
        console2.setFocusable(false);
        console2.setTextIsSelectable(true);
        console2.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());
        console2.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));
        console2.setOnTouchListener(new ConsoleTouchHandler(this));

        // List fed by onInstrumentFound and onHealthFound with scan results; onScanStart and
        // onScanDone mark the scan boundaries on the same adapter.
        instrumentScanConsole = (RecyclerView) findViewById(R.id.debug_item_recycler);
        instrumentScanConsole.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        debugAdapter = new LoggerDebugAdapter(getApplicationContext());

        instrumentScanConsole.setAdapter(debugAdapter);
        this.enterCommandActionButton = findViewById(R.id.enter_command_action_button);
        this.enterCommandActionButton.setOnClickListener(new EnterCommandActionButtonHandler(this));
        this.scanBluetoothActionButton = findViewById(R.id.scan_bluetooth_action_button);
        this.scanBluetoothActionButton.setOnClickListener(new BTScanButtonHandler(this));
        this.scanVibrationWireActionButton = findViewById(R.id.scan_vibrating_wire_action_button);
        this.scanVibrationWireActionButton.setOnClickListener(new VWScanButtonHandler(this));
        this.readScannerInstrumentActionButton = findViewById(R.id.read_scanner_button);
        // "Read scanner" sends the fixed command "ucom mux" through the handler.
        this.readScannerInstrumentActionButton.setOnClickListener(new SendBasicCommandButtonHandler(this, "ucom mux"));

        this.readBeaconInstrumentActionButton = findViewById(R.id.read_beacon_button);
        this.readBeaconInstrumentActionButton.setOnClickListener((view -> {
            // The beacon read does not send directly; it first goes through the firmware check in
            // beaconVersionVerification.
            beaconVersionVerification();
        }));

        this.firmwareVersionActionButton = findViewById(R.id.firmware_version_action_button);
        this.firmwareVersionActionButton.setOnClickListener(new FirmwareVersionButtonHandler(this));
        this.updateTimeActionButton = findViewById(R.id.update_time_action_button);
        this.updateTimeActionButton.setOnClickListener(new UpdateTimeButtonHandler(this));
        // Date Format
        dateFormatValue = findViewById(R.id.date_format_value);
        dateFormat = (LinearLayout) findViewById(R.id.set_date_format);
        dateFormat.setOnClickListener(new DateFormatMenuHandler(this));
        // date_format holds a 1-based position into the date_format array. The default "1" shows
        // element 0, and a stored value that does not parse as a number from 1 up to the array
        // size throws here.
        String pref = prefs.getString("date_format", "1");
        List<String> nameList = Arrays.asList(getResources().getStringArray(R.array.date_format));
        dateFormatValue.setText(nameList.get(Integer.parseInt(pref) - 1));

        // Read Interval
        readInterval = (LinearLayout) findViewById(R.id.read_interval);
        readInterval.setOnClickListener(new LoggerReadingIntervalMenuHandler(this));
        readIntervalValue = findViewById(R.id.read_interval_value);
        pref = prefs.getString("read_interval", "1");
        nameList = Arrays.asList(getResources().getStringArray(R.array.read_interval));
        // read_interval holds a code looked up in read_interval_value, and the label at the same
        // index is shown. onLoggerRead writes codes such as "11", "05" or "10". A code not in the
        // array leaves the layout's default text.
        Integer intv = Arrays.asList(getResources().getStringArray(R.array.read_interval_value)).indexOf(pref);
        if (intv != -1) {
            readIntervalValue.setText(nameList.get(intv));
        }

        // Delimiter
        fileDelimiter = (LinearLayout) findViewById(R.id.delimiter);
        fileDelimiter.setOnClickListener(new FileDelimiterMenuHandler(this));
        fileDelimiterValue = findViewById(R.id.delimiter_value);
        pref = prefs.getString("delimiter_format", "0");
        nameList = Arrays.asList(getResources().getStringArray(R.array.delimiter));
        // Same lookup scheme as the read interval: the stored delimiter code is matched in
        // delimiter_value and its label shown; no match keeps the layout text.
        intv = Arrays.asList(getResources().getStringArray(R.array.delimiter_value)).indexOf(pref);
        if (intv != -1) {
            fileDelimiterValue.setText(nameList.get(intv));
        }

        bvSection = (LinearLayout) findViewById((R.id.bluVibe_section));

        // Threshold
        threshold = (LinearLayout) findViewById(R.id.bluseis_threshold);
        threshold.setOnClickListener(new ThresholdMenuHandler(this));
        thresholdValue = findViewById(R.id.bluseis_threshold_value);
        // The threshold preference is shown as stored, with no lookup; onPPVThres writes it.
        pref = prefs.getString("ppv_threshold", "1");
        thresholdValue.setText(pref);

        // Range
        range = (LinearLayout) findViewById(R.id.bluseis_range);
        range.setOnClickListener(new RangeMenuHandler(this));
        rangeValue = findViewById(R.id.bluseis_range_value);
        pref = prefs.getString("ppv_range", "1");
        nameList = Arrays.asList(getResources().getStringArray(R.array.ppv_range));
        // The PPV range code is mapped to its display label by index, as for the interval and
        // delimiter.
        intv = Arrays.asList(getResources().getStringArray(R.array.ppv_range_value)).indexOf(pref);
        if (intv != -1) {
            rangeValue.setText(nameList.get(intv));
        }

        // Run Calibration
        runCalib = (LinearLayout) findViewById(R.id.bluseis_run_calib);
        // Calibration sends "ucom xl_g". A reply line containing "x_offset" is routed by
        // onDebugMessage to processBVOffsetValues, which fills the three axis labels.
        runCalib.setOnClickListener(new SendBasicCommandButtonHandler(this, "ucom xl_g"));
        xCalibVal = findViewById(R.id.bluseis_x_offset_value);
        yCalibVal = findViewById(R.id.bluseis_y_offset_value);
        zCalibVal = findViewById(R.id.bluseis_z_offset_value);

        tabs = (TabLayout) findViewById(R.id.tabs);
        // Until a device reports idle, the gateway tabs stay hidden and every control is disabled.
        this.hideAllTabsDependantOnGatewayType();
        this.disableAllUiControls();
    }

    public void onScanStart() {
        // Called for a "tick:" debug line; the adapter is told a scan began and the flag lets
        // onScanDone end it once.
        debugAdapter.scanStarted();
        started = true;
    }

    public void onScanDone() {
        // A "mem" line without a preceding "tick:" is ignored here.
        if (started) {
            debugAdapter.scanEnded();
            started = false;
        }
    }

    /**
     * A command is sent only when the firmware is known. A BluTilt below version 1.7 is refused
     * with an update prompt; 1.7 itself passes, as the float 1.7 widens to a double just above
     * 1.7. Every other device sends "ucom scan" while ignoring the device status.
     */
    private void beaconVersionVerification() {

        if (deviceFirmware == null) {
            new AlertDialog.Builder(this).setTitle("Unknown Firmware Version").setIcon(R.drawable.alert_icon).setMessage("Unknown firmware version on this device.\nPlease retrieve it.").setPositiveButton("OK", null).show();
        }
        else if(deviceIdLabel != null && deviceIdLabel.getText().toString().split("-")[0].equals("BluTilt") && deviceFirmware <= 1.7) {
            new AlertDialog.Builder(this).setTitle("Device Requires Update").setIcon(R.drawable.alert_icon).setMessage("The firmware for this device is " + deviceFirmware + ". The minimum accepted firmware version is 1.7.\nPlease update this device to use this feature.").setPositiveButton("OK", null).show();
        }
        else sendDeferredCommand("ucom scan", true);
    }

    void checkGatewayDateTime(String gatewayDateTime) {
        // Compares the gateway's clock, given as "yyyy/MM/dd HH:mm:ss", with the phone's local
        // time. If the text fails to parse, needUpdate stays true and the user is offered an
        // update.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        boolean needUpdate = true;

        try {
            LocalDateTime gatewayTime = LocalDateTime.parse(gatewayDateTime, format);
            // Positive when the gateway is ahead and negative when behind. abs treats both the
            // same: a gateway showing 12:00:45 against a phone at 12:00:00 gives 45 s, which is
            // over 30, so an update is needed.
            long difference = ChronoUnit.SECONDS.between(now, gatewayTime);
            needUpdate = Math.abs(difference) > 30;
        } catch (DateTimeParseException e) {
        }

        // The same comparison text is echoed to the console and reused in whichever dialog
        // follows.
        String message = "Connected gateway's time: " + gatewayDateTime + "\n\nLocal (mobile app) time: " + now.format(format);
        this.processText(message, TextSource.LOCAL);
        this.processText("Does time need to be updated?", TextSource.LOCAL);
        this.processText(needUpdate ? "Yes" : "No", TextSource.LOCAL);

        if (needUpdate) {
            // YES hands off to the confirmation handler; NO just closes the dialog.
            new AlertDialog.Builder(this).setTitle("Time Update Needed!").setIcon(R.drawable.alert_icon).setMessage(message + "\n\nThe time difference is more than 30 seconds. Do you wish to update the connected gateway's time now?").setPositiveButton("YES", new TimeUpdateConfirmationDialogYesButtonHandler(this)).setNegativeButton("NO", null).show();
        } else {
            // Even when the clock is within 30 s, pressing OK still runs
            // UpdateTimeAndTimezoneHandler, built with two null arguments, to apply the timezone.
            new AlertDialog.Builder(this).setTitle("Time is up-to-date!").setIcon(R.drawable.success_1).setMessage(message + "\n\nThe time difference is within acceptable 30 seconds margin.\n\n" + "With the time being up to date, the timezone will be set based on your local location when you press OK.").setPositiveButton("OK", new UpdateTimeAndTimezoneHandler(null, null, this)).show();
        }

    }

    private void getAlertBox(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setIcon(R.drawable.success_1).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public void getFirmwareVersion() {
        // Sent without checking device status. The reply is recognised in processText by its
        // leading "BluLink" or "BluTilt" word and stored in deviceFirmware.
        sendDeferredCommand("ucom ver", true);
    }

    public Float getCurrFirmware() {
        return this.deviceFirmware;
    }

    private void startBTScanCountDown() {
        // Same view as deviceStatusLabel, looked up again by id for the timer's callbacks.
        TextView devStat = (TextView) findViewById(R.id.device_status);
        // Ticks every 1000 ms for 20000 ms. With 19000 ms left the label reads "BT Scanning
        // 19...". The % 60 never changes a value here because the countdown starts at 20.
        btScanCountDown = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (devStat != null) {
                    devStat.setText("BT Scanning " + ((millisUntilFinished / 1000) % 60) + "...");
                    devStat.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onFinish() {
                // Only the label changes to Idle; deviceStatus keeps whatever code it had until
                // the device reports again.
                if (devStat != null) {
                    devStat.setText("Idle");
                    devStat.setTextColor(Color.GREEN);
                }
            }
        }.start();
    }


    public void onHealthFound(String data) {
        debugAdapter.addHealth(data);
    }

    public void onInstrumentFound(String data) {
        Log.d("LoggerDebug", "Debug: " + data);
        // The first instrument line switches the data status label to "data available" in blue.
        dataStatusLabel.setText(R.string.text_connected_data_available);
        dataStatusLabel.setTextColor(Color.BLUE);
        debugAdapter.addItem(data);
    }

    public void clearList() {
        debugAdapter.clear();
    }

    // When a launched activity returns a result.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code CONNECT_BLUETOOTH carries the chosen device's "uuid". Any scan in progress is stopped
        // before the connection is attempted.
        switch (requestCode) {
            case ActivityResultRequestCode.CONNECT_BLUETOOTH:
                if (resultCode == Activity.RESULT_OK) {

                    // Launch "Connecting wait screen" in the background.
                    Intent i = new Intent(this, ConnectingDialog.class);
                    // ConnectingDialog is started as a separate activity while the connection is
                    // attempted in the background.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    // Connect to selected device.
                    String deviceUuid = data.getStringExtra("uuid");
                    this.processText("Attempting to connect: " + deviceUuid, TextSource.LOCAL);
                    // Stopping scans first keeps a running scan from overlapping the connect
                    // request that follows.
                    BTService.startActionStopScan(this); // Stop any scans taking place.
                    BTService.startActionConnect(this, deviceUuid, "xbee"); // Attempt connection.
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onLoggerRead() {
        // Null from BTService means no current device, and the info labels are reset instead.
        HashMap<String, String> current = BTService.getDevice();
        String numReadings = "0";
        try {
            if (current != null) {
                Log.v("Look here", "onLoggerRead, deviceInfo:" + current.toString());
                deviceIdLabel.setText(current.get("name"));
                deviceUUIDLabel.setText(current.get("uuid"));

                // A full memory is shown as "30,000+" rather than a count. The same text becomes
                // the expected total that onLoggerFinished compares against.
                if (current.get("memFull").equals("1")) numReadings = "30,000+";
                else numReadings = current.get("numReadings");

                deviceReadingsNumber.setText(numReadings);
                deviceReadingsTotalExtracted.setText(numReadings);

                deviceVoltageLabel.setText(current.get("voltage"));
                try {
                    // Voltages below 3.5 are shown as unknown. A value that does not parse as a
                    // float keeps the raw text set just above.
                    float v = Float.parseFloat(current.get("voltage"));
                    if (v < 3.5) deviceVoltageLabel.setText(R.string.text_unknown);
                } catch (Exception e) {
                }

                String min = current.get("interval") + " min.";
                deviceInterval.setText(min);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Turns the device interval in minutes into a read_interval code. "1" gives "11",
                // "5" gives "05" and "10" gives "10". Any other value is divided by 60 with
                // integer division and zero-padded: "120" gives "02" and "30" gives "00".
                switch (current.get("interval")) {
                    case "1":
                        editor.putString("read_interval", "11");
                        break;
                    case "5":
                        editor.putString("read_interval", "05");
                        break;
                    case "10":
                        editor.putString("read_interval", "10");
                        break;
                    default:
                        min = Integer.parseInt(current.get("interval")) / 60 + "";
                        editor.putString("read_interval", String.format(Locale.getDefault(), "%02d", Integer.parseInt(min)));
                        break;
                }
                // The interval code is saved here; initializeUiControls reads it on the next start
                // to pick the interval label.
                editor.apply();

                // For a name whose prefix is in BEACONS, firmware is requested only while it is
                // still unknown, so repeated logger reads send "ucom ver" at most until a reply is
                // parsed.
                if (Arrays.asList(BEACONS).contains(current.get("name").split("-")[0]) && this.deviceFirmware == null) {
                    Log.v("Look here", "device firmware is " + this.deviceFirmware);
                    getFirmwareVersion();
                }
            } else {
                softReset();
            }
        } catch (Exception e) {
            Log.d("LoggerActivity", "Error connecting disconnecting");
        }
    }

    // Send deferred command to the instrument.
    public void sendDeferredCommand(String command, boolean ignoreStatus) {
        // Clear any existing command.
        if (this.deferredCommandsBackgroundWorkers.get(command) != null) {
            // At most one worker exists per command string: an existing one is terminated and
            // removed before its replacement is created.
            this.markDeferredCommandComplete(command);
        }

        // Attach a new command listener.
        DeferredCommandBackgroundWorker worker = new DeferredCommandBackgroundWorker(this, command);
        // Each worker gets its own interval from MathUtils.randomNumber with bounds 1000 and 3000
        // ms.
        worker.setIntervalMilliseconds(MathUtils.randomNumber(1000L, 3000L));
        worker.setMaxAttemptsCallback(this.deferredCommandBackgroundWorkerMaxAttemptsCallback);
        // The worker is stored before the status check. A command refused now still sits in the
        // map unstarted (Thread.State.NEW), and resumeDeferredCommands starts it when the status
        // returns to "0".
        this.deferredCommandsBackgroundWorkers.put(command, worker);

        // Only send command if device status is ready.
        // Unless we are ignoring the status check.
        if (!ignoreStatus && (this.deviceStatus == null || !this.deviceStatus.equals("0"))) {
            return;
        }

        // Send command only if device is in a ready state.
        this.processText(command, TextSource.LOCAL);
        worker.start();
    }

    // Mark deferred command as complete.
    void markDeferredCommandComplete(String command) {
        // Check to see if we have a worker to start/end.
        DeferredCommandBackgroundWorker worker = this.deferredCommandsBackgroundWorkers.get(command);
        // Unknown commands are ignored, so a reply matching no pending worker is harmless.
        if (worker == null) {
            return;
        }

        // We can then clear the worker out.
        worker.terminate();
        // Removing after terminate keeps the map to workers that may still run, which pause,
        // resume and clear iterate over.
        this.deferredCommandsBackgroundWorkers.remove(command);
    }

    // Pause all deferred commands.
    void pauseDeferredCommands() {
        // Called on every status change, so no worker keeps running while the device reports a
        // non-idle status.
        for (DeferredCommandBackgroundWorker worker : this.deferredCommandsBackgroundWorkers.values()) {
            worker.pauseWork();
        }
    }

    // Resume all deferred commands.
    void resumeDeferredCommands() {
        for (DeferredCommandBackgroundWorker worker : this.deferredCommandsBackgroundWorkers.values()) {

            // Paused workers continue. A worker still in NEW state was queued while the device was
            // busy and is started now; start is called only in that state because a thread can be
            // started once.
            worker.resumeWork();
            if (worker.getState() == Thread.State.NEW) {
                worker.start();
            }
        }
    }

    // Enable UI controls according to the currently selected gateway type.
    private void enableUiControlsAccordingToDeviceType(String deviceType) {
        // Disabling everything first means only the controls listed for this type end up enabled.
        // An unlisted type gets just the common controls below, and "BluVibe" gets the BV section
        // but none of the scan or read buttons.
        this.disableAllUiControls();
        switch (deviceType) {
            case "BluTilt":
                this.customViewsUtilities.enableButton(this.readBeaconInstrumentActionButton);
                break;
            case "BluLink":
                this.customViewsUtilities.enableButton(this.readBeaconInstrumentActionButton);
                break;
            case "Blu900":
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
                this.customViewsUtilities.enableButton(this.readScannerInstrumentActionButton);
                this.customViewsUtilities.disableButton(this.scanVibrationWireActionButton);
                break;
            case "Blu900GW":
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
                this.customViewsUtilities.disableButton(this.readScannerInstrumentActionButton);
                this.customViewsUtilities.disableButton(this.scanVibrationWireActionButton);
                break;
            case "BluLog":
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
                this.customViewsUtilities.enableButton(this.readScannerInstrumentActionButton);
                this.customViewsUtilities.enableButton(this.scanVibrationWireActionButton);
                break;
            case "BluCell":
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
                this.customViewsUtilities.enableButton(this.readScannerInstrumentActionButton);
                this.customViewsUtilities.disableButton(this.scanVibrationWireActionButton);
                break;
            case "BluVibe":
                this.bvSection.setVisibility(View.VISIBLE);
                break;
            case "BluGate":
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
                this.customViewsUtilities.enableButton(this.readScannerInstrumentActionButton);
                this.customViewsUtilities.disableButton(this.scanVibrationWireActionButton);
                break;
        }

        // Enable controls common to all device types.
        this.customViewsUtilities.enableButton(this.enterCommandActionButton);
        this.customViewsUtilities.enableButton(this.firmwareVersionActionButton);
        this.customViewsUtilities.enableButton(this.updateTimeActionButton);
        this.customViewsUtilities.enableButton(this.extractAllActionButton);
        this.customViewsUtilities.enableButton(this.clearAllActionButton);
        this.customViewsUtilities.enablePopupMenu(this.dateFormat);
        this.customViewsUtilities.enablePopupMenu(this.readInterval);
        this.customViewsUtilities.enablePopupMenu(this.fileDelimiter);

    }

    void getIOTType(String devName) {
        // Null or empty names leave the tabs unchanged.
        if (devName == null || devName.length() <= 0) {
            return;
        }
        String[] splitDevName = devName.split("-");
        String gwType = splitDevName[0];

        // A prefix in SCANNERS shows tab 3; any other prefix shows tab 4. Neither is hidden here,
        // so the earlier hide in softReset or on disconnect decides the starting state.
        if (Arrays.asList(SCANNERS).contains(gwType)) {
            tabs.getTabAt(3).view.setVisibility(View.VISIBLE);
        } else {
            tabs.getTabAt(4).view.setVisibility(View.VISIBLE);
        }
    }

    // Set device's mesh role.
    void setMeshDeviceType(String meshDeviceType) {
        // Read only by status "5" in setDeviceStatus to pick the mesh label.
        this.meshDeviceType = meshDeviceType;
    }

    // Split a date time string into date and time labels.
    void processDateTimeData(String data) {

        // Null or empty input leaves both labels unchanged.
        if (data == null || data.length() <= 0) {
            return;
        }

        // Splits on every "T" and keeps the first two pieces, trimmed: " <date>T<time>" sets the
        // date and time labels. Input with no "T" throws at the next line, and onDebugMessage, the
        // caller, catches it.
        String date = data.split("T")[0].trim();
        String time = data.split("T")[1].trim();

        Log.v("LOOK HERE", "date is " + date);
        Log.v("LOOK HERE", "time is " + time);

        setDeviceTime(time);
        setDeviceDate(date);

    }

    void processSingleReading(String data) {
        // Null or empty replies are ignored and no further reading is requested. Since
        // sendDeferredCommand replaces any existing "data" worker, this chain keeps a single
        // worker alive.
        if (data == null || data.length() <= 0 || data.equals("")) {
            return;
        }
        // Drop the two-character prefix and request the next reading.
        this.processText("Reading: " + data.substring(2), TextSource.REMOTE);
        this.sendDeferredCommand("data", true);
    }

    void setDeviceDate(String dateString) {
        dateLabel.setText(dateString);
    }

    void setDeviceTime(String timeString) {
        timeLabel.setText(timeString);
    }

    // Set current device status.
    void setDeviceStatus(String status) {

        // Every call, whatever the code, cancels the scan countdown, pauses all workers and
        // disables controls. Only "0" enables controls again and resumes workers, so any other
        // status leaves the screen locked until the device reports idle.
        this.deviceStatus = status;
        if (this.btScanCountDown != null) {
            this.btScanCountDown.cancel();
        }
        this.pauseDeferredCommands();
        this.disableAllUiControls();

        if (this.deviceStatus == null) {
            deviceStatusLabel.setTextColor(Color.BLACK);
            deviceStatusLabel.setText(R.string.unavailable_dash_symbol);
            return;
        }

        // Update device status label and module specific UI controls.
        switch (this.deviceStatus) {
            // Module is idle.
            case "0":
                deviceStatusLabel.setText("Idle");
                deviceStatusLabel.setTextColor(Color.GREEN);

                // Enable module specific UI controls depending on type.
                // If available, make sure we have an active device.
                HashMap<String, String> currentDevice = BTService.getDevice();
                // Controls and tabs are set up only when BTService has a device with a name.
                // Otherwise the label shows Idle while every control stays disabled.
                if (currentDevice != null && currentDevice.get("name") != null) {
                    String deviceType = currentDevice.get("name").split("-")[0];
                    this.enableUiControlsAccordingToDeviceType(deviceType);
                    this.getIOTType(deviceType);
                }

                // Resume all deferred commands.
                this.resumeDeferredCommands();
                break;
            // Module is performing a BT scan.
            case "1":
                deviceStatusLabel.setText("Scan BT");
                deviceStatusLabel.setTextColor(Color.BLUE);
                // Status "1" also shows a 20-second countdown in the label, replaced by the next
                // status change.
                this.startBTScanCountDown();
                break;
            // Module is performing a sensor read.
            case "2":
                deviceStatusLabel.setText("Read Instrument");
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
            // Module is performing data upload.
            case "4":
                deviceStatusLabel.setText("Upload Data");
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
            // Module is performing mesh related operations.
            case "5":
                // Mesh role descriptor.
                if (this.meshDeviceType != null && this.meshDeviceType.equals("Coordinator")) {
                    deviceStatusLabel.setText("Mesh Coord.");
                } else {
                    deviceStatusLabel.setText("Mesh Comm.");
                }
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
            // Mesh wake up scheduled.
            case "6":
                deviceStatusLabel.setText("Prep Mesh Wakeup");
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
            // Data extraction in progress.
            case "7":
                deviceStatusLabel.setText("Extracting...");
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
            // Default for all other cases.
            default:
                // Codes with no case, "3" for example, are shown as the raw code in blue.
                deviceStatusLabel.setText(this.deviceStatus);
                deviceStatusLabel.setTextColor(Color.BLUE);
                break;
        }
    }

    // Clear all deferred commands.
    void clearDeferredCommands() {
        // Every worker is terminated before the map is emptied, so none keeps running after it
        // leaves the map.
        for (DeferredCommandBackgroundWorker worker : this.deferredCommandsBackgroundWorkers.values()) {
            worker.terminate();
        }
        this.deferredCommandsBackgroundWorkers.clear();
    }

    // Set console auto scroll state.
    void setConsoleAutoScrollState(boolean state) {
        this.consoleAutoScrollEnabled = state;
    }

    // Function to get current Bluetooth connection state.
    boolean isBluetoothConnected() {
        return this.bluetoothConnected;
    }

    // Handle changes to Bluetooth connection state.
    void setBluetoothConnectionState(String status) {
        // Acts only on "Connected", "Probing" and "Disconnected"; any other string changes
        // nothing.
        switch (status) {
            case "Connected":
                initSystemLogs();

                this.rssiTimer = new Timer("rssiTimer");
                // The first RSSI task runs immediately, then every 5000 ms on the named timer
                // thread, until "Disconnected" cancels it.
                this.rssiTimer.scheduleAtFixedRate(new RssiTimerTask(), 0, 5000L);

                // Update bluetooth connection button to reflect connected status.
                this.bluetoothConnectionButtonIcon.setImageResource(R.drawable.bluetooth_connect);
                this.bluetoothConnectionButtonLabel.setText(this.getString(R.string.disconnect_button_label));

                // Update bluetooth status label.
                this.bluetoothStatusLabel.setText(status);
                // On connect the status becomes "0", which enables the controls for the reported
                // device type and starts any queued commands.
                this.bluetoothStatusLabel.setTextColor(Color.GREEN);

                // Add confirmation text to console.
                this.processText("Bluetooth connected.\r\n", TextSource.LOCAL);

                // Set current connection state.
                this.bluetoothConnected = true;

                // Set default device status.
                this.setDeviceStatus("0");
                break;
            case "Probing":
                // Perform soft reset.
                this.softReset();
                // Update bluetooth status label.
                this.bluetoothStatusLabel.setText(status);
                // Probing wipes the previous device's labels and tabs before the new connection
                // reports anything.
                this.bluetoothStatusLabel.setTextColor(Color.BLUE);
                break;
            case "Disconnected":

                // Clear any deferred commands.
                this.clearDeferredCommands();

                if (this.rssiTimer != null) {
                    this.rssiTimer.cancel();
                    // cancel stops further runs, and purge removes the cancelled task from the
                    // timer's queue.
                    this.rssiTimer.purge();
                }

                this.disableAllUiControls();

                // Revert bluetooth connection button to reflect disconnected status.
                this.bluetoothConnectionButtonIcon.setImageResource(R.drawable.connect_menu);
                this.bluetoothConnectionButtonLabel.setText(this.getString(R.string.connect_button_label));

                // Update bluetooth status and data status labels.
                this.bluetoothStatusLabel.setText(status);
                this.bluetoothStatusLabel.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));
                this.dataStatusLabel.setText(R.string.text_not_connected_data_unavailable);
                this.dataStatusLabel.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));

                tabs.selectTab(tabs.getTabAt(0));
                this.hideAllTabsDependantOnGatewayType();
                this.debugAdapter.clear();

                // Add confirmation text to console.
                this.processText("Bluetooth disconnected.\r\n", TextSource.LOCAL);

                // Set current connection state.
                this.bluetoothConnected = false;
                // Forgetting the firmware makes the next beacon connection request it again
                // through onLoggerRead. Status null then shows the dash in black.
                this.deviceFirmware = null;
                this.setDeviceStatus(null);
                break;
        }
    }

    /**
     * When the device is connected we need to initialize the system logs.
     */
    private void initSystemLogs() {
        String selectedDevice = (String) ((TextView) findViewById(R.id.bt_name)).getText();

        // The system log must be initialized before the "LogPoint" entry is appended.
        BTService.initializeSystemLog();
        BTService.appendSystemLog("LogPoint");

    }

    // Set device's Bluetooth RSSI signal reading.
    void setBluetoothRssi(int rssi) {
        // The RSSI integer is turned into display text by StringUtils.formatRssiReading.
        this.bluetoothRssiLabel.setText(StringUtils.formatRssiReading(rssi));
    }

    private void processBVOffsetValues(String data) {

        if (data != null) {
            String _x = "", _y = "", _z = "";
            // Takes each axis as the text from its letter up to the next letter's position. For a
            // line such as "x_offset: 12 y_offset: -3 z_offset: 5;", the segments are "x_offset:
            // 12 ", "y_offset: -3 " and "z_offset: 5", the last character being dropped for z.
            // After the colon and trimming they become "12", "-3" and "5".
            Integer xIndex = data.indexOf("x");
            Integer yIndex = data.indexOf("y");
            Integer zIndex = data.indexOf("z");
            if (xIndex != -1) _x = data.substring(xIndex, yIndex);
            if (yIndex != -1) _y = data.substring(yIndex, zIndex);
            if (zIndex != -1) _z = data.substring(zIndex, data.length() - 1);

            // A missing axis leaves an empty segment, and split(":")[1] then throws;
            // onDebugMessage, the caller, catches this.
            if (_x != null) _x = _x.split(":")[1].trim();
            if (_y != null) _y = _y.split(":")[1].trim();
            if (_z != null) _z = _z.split(":")[1].trim();
            xCalibVal.setText(_x);
            yCalibVal.setText(_y);
            zCalibVal.setText(_z);
        }
    }

    /**
     * sets device firmware value
     *
     * @param currFW - firmware version number
     */
    private void setDeviceFirmware(Float currFW) {
        // Only processText calls this, with the number parsed from a version reply.
        this.deviceFirmware = currFW;
    }

    @Override
    public void onPPVRange(String range) {
        // The new range is saved only while the activity is resumed. The shown label is not
        // updated here; it is read from preferences on the next start.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ppv_range", range);
            editor.apply();
        }
    }

    @Override
    public void onPPVThres(String threshold) {
        // The threshold is saved under the same resumed-only rule, keyed "ppv_threshold", which
        // initializeUiControls shows as stored.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ppv_threshold", threshold);
            editor.apply();
        }
    }

    @Override
    public void ppvFound() {
    }

    @Override
    public void hybridFound() {
        // Only while resumed, BTService is started with action code 200.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            BTService.startAction(this, 200);
    }

    /*
     * Debug message
     */
    @Override
    public void onDebugMessage(SpannableStringBuilder message) {
        // Routes each debug line by its content. The first matching test wins, so a line starting
        // with "dev" goes to the instrument list even if it also contains "x_offset".
        Log.v("DebugMessage", "Write Debug Message:" + message);

        // Malformed messages must not crash the activity.
        try {
            String line = message.toString();

            if (line.startsWith("dev")) {
                Log.v("DebugMessage", "dev:" + line);

                onInstrumentFound(line);
            } else if (line.startsWith("health")) {
                Log.v("DebugMessage", "health:" + line);

                onHealthFound(line);
            } else if (line.startsWith("tick:")) {
                Log.v("DebugMessage", "tick:" + line);

                // Only "tick:" with its colon marks a scan start, while any line beginning with
                // "mem" marks its end.
                onScanStart();
            } else if (line.startsWith("mem")) {
                Log.v("DebugMessage", "mem:" + line);

                onScanDone();
            } else if (line.contains("x_offset")) {
                Log.v("DebugMessage", "BluVibe Calib Values:" + line);

                processBVOffsetValues(line);
            } else if (line.contains("period set to")) {
                Log.v("DebugMessage", "BluLink read interval:" + line);

                // A confirmed interval change is followed by a "data" request sent without a
                // status check.
                sendDeferredCommand("data", true);
            } else if (line.contains("RTC ")) {
                Log.v("DebugMessage", "Called time from BEACON ucom ver:" + line);

                // substring(3) drops the first three characters and passes the rest to
                // processDateTimeData. It assumes the line begins with "RTC", while the test only
                // checks that "RTC " appears somewhere.
                processDateTimeData(line.substring(3));
            }
        } catch (Exception e) {
            Log.d("LoggerActivity", "Error occured processing debug message: " + e.getMessage());

        }
    }

    @Override
    public void onLoggerReading() {
        // Shows the running received count from BTService while an extraction is in progress.
        Log.v("Look here", "onLoggerReading data:" + BTService.getReceivedCount().toString());

        TextView currLabel = (TextView) findViewById(R.id.readings_count);
        currLabel.setText(BTService.getReceivedCount().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the about item to the toolbar; onOptionsItemSelected handles its tap.
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Show about dialog if we have selected it.
        if (item.getItemId() == R.id.action_about) {
            // The about item opens a dialog with this screen's description; other items go to the
            // base class.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("About " + this.getString(R.string.menu_log));
            builder.setMessage(R.string.logpoint_desc);
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateAllConsoles(SpannableStringBuilder text) {
        // The same span is appended to all three consoles, so each tab shows the same log.
        this.console.append(text);
        this.console1.append(text);
        this.console2.append(text);
    }

    // Function to process text and display it in the console.
    void processText(String text, TextSource source) {
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        Log.v("LOOK HERE", "processText is " + text);

        // Pick up the firmware version from version replies.
        if (text != null && text.length() > 0) {
            // A reply whose first space-separated word is "BluLink" or "BluTilt" carries the
            // firmware as its second word: "BluTilt 1.6" stores 1.6. This runs for every text,
            // local echoes included.
            String[] split = text.split(" ");
            if (split[0].length() > 0 && split[0].equals("BluLink")) {
                this.setDeviceFirmware(Float.parseFloat(split[1]));
            }
            if (split[0].length() > 0 && split[0].equals("BluTilt")) {
                this.setDeviceFirmware(Float.parseFloat(split[1]));
            }
        }


        // Depending on source, colour the text.
        switch (source) {
            // The source decides prefix and colour: REMOTE gets "<" in grey, LOCAL gets a new line
            // and ">" in blue, ERROR gets a new line and "ERROR: " in orange. LOCAL "ucom ver"
            // becomes "\n>ucom ver\n" once the final new line is added.
            case REMOTE:
                spanText.append("<" + text, new ForegroundColorSpan(Color.parseColor("#808080")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case LOCAL:
                spanText.append("\n>" + text, new ForegroundColorSpan(Color.parseColor("#1E72BA")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case ERROR:
                spanText.append("\nERROR: " + text, new ForegroundColorSpan(Color.parseColor("#E95E2D")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }


        // Make sure the entry ends with a new line.
        if (!spanText.toString().endsWith("\n")) {
            spanText.append("\n");
        }

        // Log the text of the module.
        BTService.log(spanText);
        // The formatted entry goes to BTService's log as a span and to its "LogPoint" log as plain
        // text, before it is shown.
        BTService.appendLog("LogPoint", spanText.toString());
        // Append text to display.
        this.updateAllConsoles(spanText);

        // Show latest events.
        if (this.consoleAutoScrollEnabled) {
            // The selection goes to the end of console's text, and that same length is used for
            // console1 and console2.
            this.console.setSelection(this.console.getText().length());
            // Also update new consoles
            this.console1.setSelection(this.console.getText().length());
            this.console2.setSelection(this.console.getText().length());
        }
    }
}
