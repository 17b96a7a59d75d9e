/*
 * Runs the mesh configuration screen for a device reached over Bluetooth. onCreate builds every
 * view and handler once and leaves all controls disabled; helper classes that receive this
 * activity fill its state fields through package-private setters. Controls are then re-enabled
 * from three inputs together: the device role, the device status code and the sync mode label
 * text. Commands that need a confirmation are held in a map of retrying background workers keyed
 * by command text; a setter that receives the matching value removes its worker, and every status
 * change pauses all workers, resuming them only when the status is "0". All console output passes
 * through processText, and connection changes pass through setBluetoothConnectionState, which
 * starts or stops the RSSI timer and queues the first mesh_details request.
 */
package com.dorriren.BluPoint.ui.MeshPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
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
import com.dorriren.BluPoint.ui.utilities.ObjectPropertiesMenuAdapter;
import com.dorriren.BluPoint.ui.utilities.SimpleBluetoothCommandClickHandler;
import com.dorriren.BluPoint.ui.utilities.SimpleTabSwitcher;
import com.dorriren.BluPoint.ui.utilities.UpdateTimeAndTimezoneHandler;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Timer;

/**
 * MeshActivity is where controls (from the user interface) and hardware interaction (over Bluetooth connection) logic
 * for the mesh configuration happen.
 *
 * <p>This activity inherits {@link BaseActivity}.</p>
 */
public class MeshActivity extends BaseActivity {

    /**
     * Used specifically by auxiliary classes within the same package to access CustomViewsUtilities
     * without instantiating more instances.
     * @return CustomViewsUtilities instance within MeshActivity class.
     */
    CustomViewsUtilities getCustomViewsUtilities() {
        // Returns the instance created at the start of onCreate; before onCreate has run this is
        // still null.
        return customViewsUtilities;
    }

    /**
     * Used for updating the UI according to connected (or disconnected) hardware device.
     * This also takes care of properly storing hardware variables onto the right fields
     * defined in this class.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Used to track if there is an actively connected Bluetooth device
     * so any Bluetooth message receipt would be deemed to be from it.
     */
    private boolean bluetoothConnected = false;

    /**
     * Used to track if autoscrolling is enabled for the connection
     * console. If set to true, the console's selection index will keep changing
     * as new text gets appended so that it will keep scrolling as new text
     * comes.
     */
    private boolean consoleAutoScrollEnabled = true;

    /**
     * Keeps track of the state of the Bluetooth scanner, whether it is enabled or not.
     */
    private boolean bluetoothScannerEnabled = false;

    /**
     * Keeps track of the state of the Instrument Reader, whether it is enabled or not.
     */
    private boolean instrumentReaderEnabled = false;

    /**
     * Keeps track of the state of the 900Mhz Radio, whether it is enabled or not.
     */
    private boolean radio900MHzOn = false;

    /**
     * Current sleep and wake duration of the mesh cycle, in seconds.
     */
    private int currentMeshSleepDuration, currentMeshWakeDuration;

    /**
     * Used as a temporary holder to later be set to appropriate field after the command
     * to set Mesh Cycle has been successfully executed.
     */
    private int pendingMeshSleepDuration, pendingMeshWakeDuration;

    /**
     * Relationship between deferredCommandsBackgroundWorkers and deferredCommandBackgroundWorkerMaxAttemptsCallback
     *  with the following properties:
     * <ul>
     * <li>
     * deferredCommandsBackgroundWorkers: This keeps track of commands that is not ready
     * to be sent yet (has to be sent at a later time). These are tracked by
     * instances of DeferredCommandBackgroundWorker.
     * </li>
     * <li>
     * deferredCommandBackgroundWorkerMaxAttemptsCallback:
     * A callback that lets us know when a DeferredCommandBackgroundWorker has
     * reached the end of its job i.e. has exhausted maxAttempts.
     * </li>
     * </ul>
     */
    private HashMap<String, DeferredCommandBackgroundWorker> deferredCommandsBackgroundWorkers;
    /**
     * One callback object is shared by every worker that sendDeferredCommand creates, so all
     * exhausted workers report to the same place; it is created once in onCreate and never
     * replaced.
     */
    private DeferredCommandBackgroundWorkerMaxAttemptsCallback deferredCommandBackgroundWorkerMaxAttemptsCallback;

    // Main containers
    private NavigationView sideNavigationMenu;
    /**
     * Must exist before initializeUiControls runs, because that method ends with
     * disableAllUiControls, which goes through this helper for every button and popup menu.
     */
    private CustomViewsUtilities customViewsUtilities;

    // Right Panel's Interactive Controls
    private SwitchMaterial
            bluetoothScannerSwitch,
            instrumentReaderSwitch,
            radio900MHzSwitch;

    // Right Panel's Actionable Elements
    private LinearLayout
            updateTimeActionButton,
            firmwareVersionActionButton,
            enterCommandActionButton,
            scanBluetoothActionButton,
            readInstrumentActionButton,
            resetHardwareActionButton;

    // Right Panel's Dropdown Controls
    private LinearLayout
            readingIntervalMenu,
            maxReadingsMenu,
            radioTxPowerMenu,
            meshIdMenu,
            meshCycleMenu,
            syncModeMenu;

    // Right Panel's Text Controls
    private EditText
            console;

    // Right Panel's Information Elements
    private TextView
            meshCyclePlaceholder;

    // Parent Mesh Activity Fields' Containers
    private TextView
            bluetoothStatusLabel,
            bluetoothRssiLabel,
            syncModeLabel,
            deviceIdLabel,
            deviceRoleLabel,
            deviceStatusLabel,
            voltageLabel,
            radioTxPowerLabel,
            meshStatusLabel,
            meshIdLabel,
            nodeCountLabel,
            instrumentCountLabel,
            readingsCountLabel;

    // Header Bluetooth Connection Container
    private ImageView
            bluetoothConnectionButtonIcon;
    /**
     * Taken from child index 1 of the connection button layout, with the icon at child index 0;
     * setBluetoothConnectionState switches both between the connect and disconnect resources.
     */
    private TextView
            bluetoothConnectionButtonLabel;

    // Device-specific data Containers
    private ObjectPropertiesMenuAdapter
            nodesAccordionMenuAdapter,
            readingsAccordionMenuAdapter;
    /**
     * meshDeviceType is "Coordinator", "Node" or null, and any other string enables only the
     * common controls; deviceStatus holds the raw status code, where "0" is the only value that
     * enables controls and lets deferred workers run.
     */
    private String
            meshDeviceType,
            deviceStatus;

    // Chart and other feature UI views
    private TabLayout tabs;
    /**
     * Kept as a field, but the enable and disable methods change this button's visibility through
     * a fresh findViewById lookup of the same id.
     */
    private ImageView readIntervalQuestionMarkButton;

    /**
     * Timer object for getting the Bluetooth RSSI value on a regular basis.
     */
    private Timer rssiTimer;

    /**
     * Countdown shown on the status label while status "1" lasts.
     */
    private CountDownTimer btScanCountDownTimer;

    /**
     * This method interprets the connecting dialog's sent intent and attempts to connect to
     * the right xBee device over bluetooth.
     *
     * Request code CONNECT_BLUETOOTH is the connect request.
     * @param requestCode Request code received from sender activity.
     * @param resultCode 	Result code received from result production of sender activity.
     * @param data Intent received from sender activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code CONNECT_BLUETOOTH, the device picker result, is handled here; every other request code
        // goes on to the base class.
        switch (requestCode) {
            case ActivityResultRequestCode.CONNECT_BLUETOOTH:
                // A cancelled picker, e.g. RESULT_CANCELED, falls through to the break and leaves
                // the current connection state untouched.
                if (resultCode == Activity.RESULT_OK) {
                    // The connecting dialog is opened as its own activity before the service calls
                    // below are queued, so it is already showing while the connect request is
                    // processed.
                    Intent i = new Intent(this, ConnectingDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    // The device MAC address travels under the extra key "uuid"; it is echoed to
                    // the console as a LOCAL line before the service is asked to connect.
                    String deviceMacAddress = data.getStringExtra("uuid");
                    processText("Attempting to connect: " + deviceMacAddress, TextSource.LOCAL);
                    // Any running scan is stopped before the connect request is issued, and the
                    // connect request carries the device type string "xbee".
                    BTService.startActionStopScan(MeshActivity.this);
                    BTService.startActionConnect(MeshActivity.this, deviceMacAddress, "xbee");
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Overriding the parent's onCreate to instantiate all the interactive components.
     *
     * @param savedInstanceState State of the calling Activity at the time of switching
     *                           (used for recreation, if any).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up first; only then are the helpers built that
        // initializeUiControls and the receiver depend on.
        super.onCreate(savedInstanceState);

        // Init
        customViewsUtilities = new CustomViewsUtilities(MeshActivity.this);
        // The receiver is given this activity so it can call the package-private setters; onResume
        // builds a new one only after shutdown has set this field to null.
        broadcastReceiver = new BroadcastReceiver(MeshActivity.this);
        // Keyed by the exact command text, so sending the same text again replaces the earlier
        // worker instead of adding a second one.
        deferredCommandsBackgroundWorkers = new HashMap<>();
        // Created before any worker exists, because sendDeferredCommand attaches this same
        // instance to every worker it builds.
        deferredCommandBackgroundWorkerMaxAttemptsCallback = new DeferredCommandBackgroundWorkerMaxAttemptsCallback(MeshActivity.this);

        // Must come after customViewsUtilities is assigned, since initializeUiControls finishes by
        // disabling every control through that helper.
        initializeUiControls();
    }

    /** Overriding onDestroy that calls parent first.
     *
     */
    @Override
    protected void onDestroy() {
        // The base class is torn down first, then this screen's workers, connection and receiver.
        super.onDestroy();

        // shutdown has usually already run from onStop by now; the second pass finds
        // bluetoothConnected false and the receiver null, and clearing an empty worker map does
        // nothing, so it changes nothing.
        shutdown();
    }

    /** Overriding onResume that calls parent first.
     *
     */
    @Override
    protected void onResume() {
        // The base class resumes first, then this screen rebuilds what onStop dropped.
        super.onResume();

        // onStop calls shutdown, which nulls the receiver, so returning to this screen needs a new
        // one; the first onResume after onCreate keeps the receiver built there.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver(MeshActivity.this);
        }

        // Default to Mesh menu item
        sideNavigationMenu.setCheckedItem(R.id.nav_mesh);
    }

    /**
     * Is invoked when user navigated out of the MeshActivity. It performs the following:
     * <ul>
     * <li>Disconnects Bluetooth connection.</li>
     * <li>Unregisters the broadcastReceiver.</li>
     * </ul>
     */
    @Override
    protected void onStop() {
        // The base class stops first, then this screen's own resources are released.
        super.onStop();

        // Leaving the screen always drops the Bluetooth link and the receiver, so coming back
        // starts from a disconnected state with all controls disabled.
        shutdown();
    }

    /**
     * Releases in a fixed order: first terminate every deferred worker so nothing queued is sent
     * afterwards, then request a disconnect and reset the UI only if a connection is recorded, and
     * last unregister the receiver once and null it so later calls skip that step.
     */
    private void shutdown() {

        // Runs even when no connection is recorded, so workers queued while connecting are also
        // stopped; setBluetoothConnectionState("Disconnected") clears them a second time when it
        // runs.
        clearDeferredCommands();

        // The flag is set by setBluetoothConnectionState; when it is false there is nothing to
        // disconnect, and the connection label is left as it is.
        if (bluetoothConnected) {
            BTService.startActionDisconnect(MeshActivity.this);
            // The UI is switched to Disconnected here directly, because the receiver is
            // unregistered right below and later broadcasts from the service no longer reach this
            // activity.
            setBluetoothConnectionState("Disconnected");
        }

        // Disable the listeners
        if (broadcastReceiver != null) {
            // After unregistering, the field is nulled so a second shutdown, from onDestroy after
            // onStop, does not unregister the same receiver again.
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Returns every device-derived field and view to its empty state; setBluetoothConnectionState
     * calls it when the state becomes "Probing", before the new device has reported anything.
     * Several of the setters it calls also mark their deferred commands complete, so any workers
     * for "ucom bt", "ucom muxs", "ucom mesh_logon", "ucom txpower" and "ucom preamble" are
     * terminated as part of the reset.
     */
    private void softReset() {

        // Autoscroll is switched back on so the console follows new output from the next device.
        setConsoleAutoScrollState(true);
        // With both durations at zero, validateCurrentSleepAndWakeDuration returns false, so
        // setMeshCyclePlaceholder leaves the placeholder text alone until both real values have
        // arrived.
        currentMeshWakeDuration = 0;
        pendingMeshWakeDuration = 0;
        currentMeshSleepDuration = 0;
        pendingMeshSleepDuration = 0;

        // The device ID label is reset by hand because no setter here clears it.
        deviceIdLabel.setText(R.string.unavailable_dash_symbol);

        // The role is cleared before the status, so when setDeviceStatus(null) disables all
        // controls, nothing is re-enabled afterwards; it also pauses any remaining workers.
        setMeshDeviceType(null);
        setDeviceStatus(null);
        // The RSSI label is blanked, but the RSSI timer keeps running, so the next timer result
        // can overwrite it.
        bluetoothRssiLabel.setText(R.string.unavailable_dash_symbol);

        voltageLabel.setText(R.string.unavailable_dash_symbol);
        meshStatusLabel.setText(R.string.unavailable_dash_symbol);
        // The counters are reset as text resources, independently of the adapters that are cleared
        // at the end.
        nodeCountLabel.setText(R.string.num_zero);
        instrumentCountLabel.setText(R.string.num_zero);
        readingsCountLabel.setText(R.string.num_zero);

        // Reset Mesh Sync details
        syncModeLabel.setText(R.string.unavailable_dash_symbol);
        // The mesh cycle text goes back to the configuration placeholder; the durations zeroed
        // above keep it there until both current values come back.
        meshCyclePlaceholder.setText(R.string.config_placeholder);

        // Returns the tab strip to its first tab; the SimpleTabSwitcher listener receives this
        // selection like a user tap.
        tabs.selectTab(tabs.getTabAt(0));

        // With the role already null, set900MHzRadioState(false) skips its Node-only Tx power menu
        // branch; each of these three setChecked calls also fires its switch listener if the
        // switch was on.
        setBluetoothScannerState(false);
        setInstrumentReaderState(false);
        set900MHzRadioState(false);
        // A null argument puts each dropdown back to its placeholder; setSyncModeMenu(null) is the
        // exception and leaves the sync menu showing its last choice.
        setMeshID(null);
        setRadioTxPower(null);
        setInstrumentReadingInterval(null);
        setMaxReadings(null);
        setSyncModeMenu(null);

        // The lists are cleared here explicitly, because setMeshID(null) only shows placeholders
        // and clears nothing; only a valid, changed preamble clears the lists there.
        nodesAccordionMenuAdapter.clearData();
        readingsAccordionMenuAdapter.clearData();
    }

    /**
     * Shows an AlertDialog containing information about this app
     */
    @Override
    protected void drawAbout() {
        super.drawAbout();
    }

    /** Used for instantiating the Mesh Activity's interactive components. This includes any native event handlers
     * (such as onClick) for the objects being initialized.
     */
    private void initializeUiControls() {
        // The layout must be inflated first; every findViewById below returns views from this
        // layout.
        setContentView(R.layout.activity_mesh);

        // Set toolbar for this screen
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar installs the toolbar as this activity's
        // action bar.
        toolbar.setTitle(R.string.menu_mesh);
        setSupportActionBar(toolbar);

        // Navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer toggle ties the toolbar's navigation icon to the drawer; syncState below
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        sideNavigationMenu = findViewById(R.id.nav_view);
        // The activity itself receives the drawer's item selections, and the mesh entry is marked
        // as the current screen.
        sideNavigationMenu.setNavigationItemSelectedListener(MeshActivity.this);
        sideNavigationMenu.setCheckedItem(R.id.nav_mesh);

        // Side Navigation Header's Container Initialization
        sideNavigationMenu.getHeaderView(0).setOnClickListener(new AppAboutButtonHandler(MeshActivity.this));

        // Header Bluetooth Connection Controls Handler
        LinearLayout bluetoothConnectionButton = findViewById(R.id.bluetooth_connection_button);
        // The click handler is given this activity, so it can read isBluetoothConnected and start
        // a connection or disconnection.
        bluetoothConnectionButton.setOnClickListener(new BluetoothConnectionButtonHandler(MeshActivity.this));
        // Both casts rely on child order: child 0 must be an ImageView and child 1 a TextView,
        // otherwise inflation succeeds but this line throws ClassCastException.
        bluetoothConnectionButtonIcon = (ImageView) bluetoothConnectionButton.getChildAt(0);
        bluetoothConnectionButtonLabel = (TextView) bluetoothConnectionButton.getChildAt(1);

        // Header Connection Logs Button Handler
        LinearLayout connectionLogsButton = findViewById(R.id.connection_logs_button);
        connectionLogsButton.setOnClickListener(new ConnectionLogsButtonHandler(MeshActivity.this));

        // These labels are only ever written by the setters below; nothing in this class reads
        // them back, except syncModeLabel.
        deviceIdLabel = findViewById(R.id.device_id);
        deviceRoleLabel = findViewById(R.id.device_role);
        deviceStatusLabel = findViewById(R.id.device_status);

        bluetoothStatusLabel = findViewById(R.id.bluetooth_status);
        bluetoothRssiLabel = findViewById(R.id.bluetooth_rssi);
        voltageLabel = findViewById(R.id.voltage);
        radioTxPowerLabel = findViewById(R.id.radio_tx_power);

        meshStatusLabel = findViewById(R.id.mesh_status);
        meshIdLabel = findViewById(R.id.mesh_id);

        nodeCountLabel = findViewById(R.id.node_count);
        instrumentCountLabel = findViewById(R.id.instrument_count);
        readingsCountLabel = findViewById(R.id.readings_count);

        // The sync mode label is also read back as a state:
        // enableUiControlsAccordingToMeshDeviceType compares its display text to decide on the
        // reading interval menu.
        syncModeLabel = findViewById(R.id.sync_mode_label);

        // Initialize Tabs
        tabs = findViewById(R.id.tabs);
        // Tab changes are handed to SimpleTabSwitcher together with this activity.
        tabs.addOnTabSelectedListener(new SimpleTabSwitcher(MeshActivity.this));

        // The console is an EditText used only as an append-only log; processText is the only
        // writer in this class.
        console = findViewById(R.id.console);

        // Initialize console logs to prevent keyboard from appearing
        // due to the nature of using an EditText for the scrollable log display
        console.setCursorVisible(false);
        console.setShowSoftInputOnFocus(false);
        // Made not focusable so tapping the log cannot start editing it, and the keyboard stays
        // hidden.
        console.setFocusable(false);

        // Selection action mode callback for the console's text selection.
        console.setTextIsSelectable(true);
        // Selection stays possible so log text can be selected; ConsoleSelectionHandler supplies
        // the action mode shown while a selection is active.
        console.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());

        // Insertion action mode callback, the log should not be dynamically modified.
        console.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));

        // Touches on the console are passed to ConsoleTouchHandler, which is given this activity.
        console.setOnTouchListener(new ConsoleTouchHandler(MeshActivity.this));

        // Initialize Common Control Buttons
        updateTimeActionButton = findViewById(R.id.update_time_action_button);
        // Each simple handler is built with one fixed command text: "time" here, then "ucom ver",
        // "ucom scan" and "ucom mux" for the buttons below.
        updateTimeActionButton.setOnClickListener((new SimpleBluetoothCommandClickHandler(MeshActivity.this, "time")));
        firmwareVersionActionButton = findViewById(R.id.firmware_version_action_button);
        firmwareVersionActionButton.setOnClickListener((new SimpleBluetoothCommandClickHandler(MeshActivity.this, "ucom ver")));
        enterCommandActionButton = findViewById(R.id.enter_command_action_button);
        // Free-form commands use their own handler instead of a fixed command string.
        enterCommandActionButton.setOnClickListener(new EnterCommandActionButtonHandler(MeshActivity.this));

        // Initialize Mesh Control Buttons
        scanBluetoothActionButton = findViewById(R.id.scan_bluetooth_action_button);
        scanBluetoothActionButton.setOnClickListener((new SimpleBluetoothCommandClickHandler(MeshActivity.this, "ucom scan")));
        readInstrumentActionButton = findViewById(R.id.read_instrument_action_button);
        readInstrumentActionButton.setOnClickListener((new SimpleBluetoothCommandClickHandler(MeshActivity.this, "ucom mux")));
        resetHardwareActionButton = findViewById(R.id.reset_hardware_action_button);
        // Hardware reset has its own handler rather than a fixed command.
        resetHardwareActionButton.setOnClickListener(new ResetHardwareActionButtonHandler(MeshActivity.this));

        // Initialize Mesh Dropdown Controls
        readingIntervalMenu = findViewById(R.id.reading_interval_menu);
        // Dropdown rows are LinearLayouts with click handlers; whether they react is controlled by
        // the enablePopupMenu and disablePopupMenu calls below.
        readingIntervalMenu.setOnClickListener(new ReadingIntervalMenuHandler(MeshActivity.this));

        readIntervalQuestionMarkButton = findViewById(R.id.reading_interval_question_mark_button);
        // The question mark button next to the reading interval is hidden by disableAllUiControls
        // and shown again only on a Node in Mesh Sync or Gateway Sync mode.
        readIntervalQuestionMarkButton.setOnClickListener(new ReadIntervalQuestionMarkButtonHandler(MeshActivity.this));

        maxReadingsMenu = findViewById(R.id.max_readings_menu);
        maxReadingsMenu.setOnClickListener(new MaxReadingMenuHandler(MeshActivity.this));

        syncModeMenu = findViewById(R.id.mesh_sync_menu);
        syncModeMenu.setOnClickListener(new SyncModeMenuHandler(MeshActivity.this));

        // Initialize Mesh Interactive Controls
        bluetoothScannerSwitch = findViewById(R.id.bluetooth_scanner_switch);
        // The setters below call setChecked on these switches; CompoundButton also fires these
        // listeners for those calls whenever the checked state actually changes.
        bluetoothScannerSwitch.setOnCheckedChangeListener(new BluetoothScannerSwitchHandler(MeshActivity.this));
        instrumentReaderSwitch = findViewById(R.id.instrument_reader_switch);
        instrumentReaderSwitch.setOnCheckedChangeListener(new InstrumentReaderSwitchHandler(MeshActivity.this));
        radio900MHzSwitch = findViewById(R.id.radio_900mhz_switch);
        radio900MHzSwitch.setOnCheckedChangeListener(new Radio900MHzSwitchHandler(MeshActivity.this));

        radioTxPowerMenu = findViewById(R.id.radio_tx_power_menu);
        // The Tx power and Mesh ID menus get their own handlers; their displayed choice is set
        // from device data by setRadioTxPower and setMeshID.
        radioTxPowerMenu.setOnClickListener((new RadioTxPowerMenuHandler(MeshActivity.this)));

        meshIdMenu = findViewById(R.id.mesh_id_menu);
        meshIdMenu.setOnClickListener((new MeshIdMenuHandler(MeshActivity.this)));

        meshCycleMenu = findViewById(R.id.mesh_cycle_menu);
        meshCycleMenu.setOnClickListener(new MeshCycleMenuHandler(MeshActivity.this));
        // The placeholder TextView is kept separately because setMeshCyclePlaceholder and
        // softReset write its text directly rather than through setPopupMenuChoice.
        meshCyclePlaceholder = findViewById(R.id.mesh_cycle_menu_placeholder);

        // Initialize Accordion Menus
        ExpandableListView nodesAccordionMenu = findViewById(R.id.nodes_accordion_menu);
        // The empty view is shown whenever the adapter has no groups, e.g. right after clearData
        // in softReset or setMeshID.
        nodesAccordionMenu.setEmptyView(findViewById(R.id.empty_nodes_accordion_menu_placeholder));
        nodesAccordionMenuAdapter = new ObjectPropertiesMenuAdapter(MeshActivity.this);
        nodesAccordionMenu.setAdapter(nodesAccordionMenuAdapter);

        ExpandableListView readingsAccordionMenu = findViewById(R.id.readings_accordion_menu);
        readingsAccordionMenu.setEmptyView(findViewById(R.id.empty_readings_accordion_menu_placeholder));
        readingsAccordionMenuAdapter = new ObjectPropertiesMenuAdapter(MeshActivity.this);
        // The sort order is set before the adapter is attached, so the readings list is ordered
        // descending from its first display.
        readingsAccordionMenuAdapter.sortObjectPropertiesDescendingly();
        readingsAccordionMenu.setAdapter(readingsAccordionMenuAdapter);

        // Disable all functional UI components until their respective hardware status
        // has been successfully received from connected hardware device.
        disableAllUiControls();
    }

    /**
     * Schedules a command to be sent to the connected hardware device by a
     * DeferredCommandBackgroundWorker, which keeps retrying until the command
     * is marked complete or it runs out of attempts.
     *
     * @param command The command that would be sent to the hardware device.
     * @param ignoreDeviceStatus If true, the worker starts right away; otherwise only when the device is idle.
     */
    public void sendDeferredCommand(String command, boolean ignoreDeviceStatus) {

        // Essentially resets the command tracking
        if (deferredCommandsBackgroundWorkers.get(command) != null) {
            // A worker already tracking the same text is terminated and removed first, so at most
            // one worker exists per command string and the new one starts its attempts from
            // scratch.
            markDeferredCommandComplete(command);
        }

        // A new worker object is always created; a terminated one is never reused.
        DeferredCommandBackgroundWorker deferredCommand = new DeferredCommandBackgroundWorker(MeshActivity.this, command);

        // Add a pseudo-randomization to the retry interval so that multiple
        // deferred commands wouldn't be sent at exactly the same time.
        deferredCommand.setIntervalMilliseconds(MathUtils.randomNumber(1000L, 3000L));

        // Every worker reports running out of attempts to the one shared callback.
        deferredCommand.setMaxAttemptsCallback(deferredCommandBackgroundWorkerMaxAttemptsCallback);
        // Stored under the command text, which is the key that markDeferredCommandComplete uses
        // when a matching reply arrives.
        deferredCommandsBackgroundWorkers.put(command, deferredCommand);

        // && binds tighter than ||, so this reads ignoreDeviceStatus || (status not null and "0").
        // With ignoreDeviceStatus false and status "1", the worker stays in Thread.State.NEW in
        // the map until resumeDeferredCommands starts it once the status becomes "0".
        if (ignoreDeviceStatus || deviceStatus != null && deviceStatus.equals("0")) {
            deferredCommand.start();
        }
    }

    /**
     * Sets the status of the command to be complete (confirmation received):
     * terminates its background worker and stops tracking it.
     */
    void markDeferredCommandComplete(String name) {

        // An unknown name is ignored, so the setters can call this for every value received, even
        // when no such command was sent.
        DeferredCommandBackgroundWorker deferredCommand = deferredCommandsBackgroundWorkers.get(name);
        if (deferredCommand != null) {
            // The worker is terminated before removal, so a reply that is received stops any
            // further retries of that command.
            deferredCommand.terminate();
            deferredCommandsBackgroundWorkers.remove(name);
        }
    }

    /**
     * Pauses all deferred commands, e.g. while the device is busy.
     */
    void pauseDeferredCommands() {

        // Pause the commands on the background to ensure that incoming command response is not misinterpreted
        for (DeferredCommandBackgroundWorker deferredCommand : deferredCommandsBackgroundWorkers.values()) {
            // Every tracked worker is paused, including those that were never started.
            deferredCommand.pauseWork();
        }
    }

     /**
      * Unpauses every tracked worker and starts those still in Thread.State.NEW, i.e. the ones
      * sendDeferredCommand queued while the device was not idle; setDeviceStatus calls it when the
      * status becomes "0".
      */
     void resumeDeferredCommands() {

        for (DeferredCommandBackgroundWorker deferredCommand : deferredCommandsBackgroundWorkers.values()) {

            // The worker is unpaused before the NEW check, so a worker started below begins in the
            // unpaused state.
            deferredCommand.resumeWork();

            // For initial uses, the status of the deferredCommand is "new", so we want
            // to issue start() to start it up.
            if (deferredCommand.getState() == Thread.State.NEW) {
                // A Thread can only be started once; the NEW check keeps running workers from
                // being started again, which would throw IllegalThreadStateException.
                deferredCommand.start();
            }
        }
    }

    /**
     * Terminates every worker and then empties the map; shutdown and the Disconnected branch of
     * setBluetoothConnectionState call it, so no worker survives the end of a connection.
     */
    void clearDeferredCommands() {

        for (DeferredCommandBackgroundWorker deferredCommand : deferredCommandsBackgroundWorkers.values()) {
            deferredCommand.terminate();
        }

        // Cleared after the loop rather than inside it, because removing entries while iterating
        // values() would throw ConcurrentModificationException.
        deferredCommandsBackgroundWorkers.clear();
    }

    /**
     * Used for enabling controls on the interface that can be interacted with.
     * Certain controls are bound by the mesh role of the connected device (Coordinator or Node)
     * and the current sync mode.
     */
    private void enableUiControlsAccordingToMeshDeviceType() {

        // Clear any potential UI locks before actually handling the UI locks
        disableAllUiControls();

        // A null role skips the role-specific block, but the common controls further down are
        // still enabled.
        if (meshDeviceType != null) {
            switch (meshDeviceType) {
                // A Coordinator always gets the Tx power, mesh cycle and sync mode menus; the
                // reader and radio switches and the reset button stay disabled for this role.
                case "Coordinator":
                    // Configuration controls
                    customViewsUtilities.enablePopupMenu(radioTxPowerMenu);
                    customViewsUtilities.enablePopupMenu(meshCycleMenu);
                    customViewsUtilities.enablePopupMenu(syncModeMenu);

                    // Reading interval is only configurable in Gateway Sync or Node Sync mode
                    if(syncModeLabel.getText().toString().equals("Gateway Sync") || syncModeLabel.getText().toString().equals("Node Sync") ){
                        // Example: label "Mesh Sync" on a Coordinator leaves the reading interval
                        // menu disabled; "Gateway Sync" or "Node Sync" enables it.
                        customViewsUtilities.enablePopupMenu(readingIntervalMenu);
                    }


                    break;

                case "Node":
                    // FUNCTIONAL CONTROLS
                    if (instrumentReaderEnabled) {
                        // The read instrument button follows the reader state last applied by
                        // setInstrumentReaderState.
                        customViewsUtilities.enableButton(readInstrumentActionButton);
                    }
                    customViewsUtilities.enableButton(resetHardwareActionButton);

                    // CONFIGURATION CONTROLS
                    instrumentReaderSwitch.setEnabled(true);
                    // On a Node both the reader switch and the 900 MHz radio switch become usable.
                    radio900MHzSwitch.setEnabled(true);

                    // The sync mode is read from the label's display text, so these comparisons
                    // only match if the strings in R.array.mesh_mode_options are exactly these; on
                    // a Node only Node Sync unlocks the reading interval menu and keeps the help
                    // icon hidden.
                    if(syncModeLabel.getText().toString().equals("Node Sync")){
                        customViewsUtilities.enablePopupMenu(readingIntervalMenu); //menu
                        findViewById(R.id.reading_interval_question_mark_button).setVisibility(View.INVISIBLE); //qm
                    }

                    if(syncModeLabel.getText().toString().equals("Mesh Sync") ||
                            syncModeLabel.getText().toString().equals("Gateway Sync")){
                        // In Mesh Sync or Gateway Sync the menu stays disabled and the help icon
                        // is shown instead; e.g. a Node in "Gateway Sync" gets a visible question
                        // mark and a locked menu.
                        findViewById(R.id.reading_interval_question_mark_button).setVisibility(View.VISIBLE); //qm
                    }

                    // On a Node the Tx power menu depends on the radio being on, matching the
                    // check in set900MHzRadioState.
                    if (radio900MHzOn) {
                        customViewsUtilities.enablePopupMenu(radioTxPowerMenu);
                    }
                    break;
                default:
                    break;
            }
        }

        // Common controls available regardless of mesh role
        customViewsUtilities.enableButton(updateTimeActionButton);
        customViewsUtilities.enableButton(firmwareVersionActionButton);
        customViewsUtilities.enableButton(enterCommandActionButton);
        customViewsUtilities.enablePopupMenu(maxReadingsMenu);

        // Enable Bluetooth Scanner control if bluetoothScanner is ON
        if (bluetoothScannerEnabled) {
            // The scan button depends on the scanner state last applied by
            // setBluetoothScannerState.
            customViewsUtilities.enableButton(scanBluetoothActionButton);
        }

        // Only the scanner switch is role-independent; the reader and radio switches are enabled
        // only in the Node branch.
        bluetoothScannerSwitch.setEnabled(true);
        customViewsUtilities.enablePopupMenu(meshIdMenu);

    }

    /**
     * Used for disabling all interactive controls on the interface.
     * This should be called prior to doing any device-based enabling of interactive
     * controls.
     */
    private void disableAllUiControls() {

        // Disables exactly the set that enableUiControlsAccordingToMeshDeviceType can enable, so
        // calling this first leaves no control enabled from an earlier role or status.
        customViewsUtilities.disableButton(updateTimeActionButton);
        customViewsUtilities.disableButton(firmwareVersionActionButton);
        customViewsUtilities.disableButton(enterCommandActionButton);
        customViewsUtilities.disableButton(scanBluetoothActionButton);
        customViewsUtilities.disableButton(readInstrumentActionButton);
        customViewsUtilities.disableButton(resetHardwareActionButton);
        customViewsUtilities.disablePopupMenu(readingIntervalMenu);
        // The help icon is hidden here on every call; only the Node branch of the enable method
        // shows it again.
        findViewById(R.id.reading_interval_question_mark_button).setVisibility(View.INVISIBLE);
        customViewsUtilities.disablePopupMenu(maxReadingsMenu);

        // The switches are disabled but keep their checked state, so the last known hardware state
        // stays visible.
        bluetoothScannerSwitch.setEnabled(false);
        instrumentReaderSwitch.setEnabled(false);
        radio900MHzSwitch.setEnabled(false);

        customViewsUtilities.disablePopupMenu(radioTxPowerMenu);
        customViewsUtilities.disablePopupMenu(meshIdMenu);
        customViewsUtilities.disablePopupMenu(meshCycleMenu);
        customViewsUtilities.disablePopupMenu(syncModeMenu);
    }

    /**
     * Turns the console's autoscrolling on or off.
     */
    void setConsoleAutoScrollState(boolean state) {
        // processText reads this flag on every append to decide whether to move the cursor to the
        // end.
        this.consoleAutoScrollEnabled = state;
    }

    /** Returns the status of the bluetoothConnected variable.
     *
     * @return true if bluetoothConnected is true, otherwise false.
     */
    boolean isBluetoothConnected() {
        // The flag is set true only in the Connected branch and false only in the Disconnected
        // branch of setBluetoothConnectionState.
        return bluetoothConnected;
    }

    /**
     * This method displays a warning when the connected hardware
     * is a beacon, which has limited controls in this app.
     */
    private void firstRenderIncorrectDeviceWarning() {

        // A null map means no device details, and no warning is shown.
        Map deviceDetails = BTService.getDevice();
        if (deviceDetails != null) {
            // The "name" entry is cast to String and split on "-"; the part before the first
            // hyphen is the serial checked against BEACONS, e.g. "X1-07" gives "X1", and a name
            // with no hyphen is used whole.
            String[] nameParts = ((String) deviceDetails.get("name")).split("-");
            String beaconSN = nameParts[0];
            List<String> beacons = Arrays.asList(BEACONS);

            // Only a match in the BEACONS list shows the dialog; other devices get no message.
            if (beacons.contains(beaconSN)) {

                // The dialog is informational only: OK has no handler and just dismisses it.
                new AlertDialog.Builder(MeshActivity.this)
                        .setTitle("Limited Functionalities")
                        .setIcon(R.drawable.alert_icon)
                        .setMessage("The device you have connected is a BEACON.\n\nAlthough it can be connected here, there will be limited controls.\nIn order to have full controls, please use LogPoint or Viewpoint.")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }

    /** This method is responsible for setting all the UI elements according to the specified state
     * ("Connected", "Disconnected" or "Probing").
     *
     * @param state	new Bluetooth connection state.
     */
    void setBluetoothConnectionState(String state) {

        // Three state strings are handled; any other string falls through the switch and changes
        // nothing.
        switch (state) {

            case "Disconnected" :

                // Making sure that deferredCommandsBackgroundWorkers gets cleared
                // when it is disconnected from app.
                clearDeferredCommands();

                // Disable signal timer
                if (rssiTimer != null) {
                    // cancel stops further RSSI runs and purge drops the cancelled task; a
                    // cancelled Timer cannot schedule again, which is why the Connected branch
                    // always builds a new Timer.
                    rssiTimer.cancel();
                    rssiTimer.purge();
                }
                if (btScanCountDownTimer != null) {
                    btScanCountDownTimer.cancel();
                }

                // All controls are disabled on disconnect; they come back only through a new
                // device status after the next connection.
                disableAllUiControls();
                bluetoothConnectionButtonIcon.setImageResource(R.drawable.connect_menu);
                bluetoothConnectionButtonLabel.setText(getString(R.string.connect_button_label));
                bluetoothStatusLabel.setText(state);
                // The colour comes from the theme's colorPrimary resource, not a fixed colour like
                // the other states.
                bluetoothStatusLabel.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));

                processText("Bluetooth disconnected.\r\n", TextSource.LOCAL);

                // The flag is cleared last, after the console line has been written.
                bluetoothConnected = false;
                break;

            case "Connected" :

                // restart timer task
                rssiTimer = new Timer("rssiTimer");

                // Set timer to execute immediately, and then again after every 5 seconds
                rssiTimer.scheduleAtFixedRate(new RssiTimerTask(), 0L, 5000L);

                // The button now shows the disconnect label, so the next tap on it disconnects.
                bluetoothConnectionButtonIcon.setImageResource(R.drawable.bluetooth_connect);
                bluetoothConnectionButtonLabel.setText(getString(R.string.disconnect_button_label));
                bluetoothStatusLabel.setText(state);
                bluetoothStatusLabel.setTextColor(Color.GREEN);
                // The console line ends with "\r\n", so processText does not append another
                // newline.
                processText("Bluetooth connected.\r\n", TextSource.LOCAL);

                // The flag is set before mesh_details is queued, so handlers running from that
                // point on see a live connection.
                bluetoothConnected = true;

                // We need to know (and process) this command's confirmation,
                // hence why we are enforcing it to be deferred, sent regardless of device status.
                sendDeferredCommand("ucom mesh_details", true);
                // The beacon check runs after the request is queued; the worker keeps retrying
                // while the dialog is shown.
                firstRenderIncorrectDeviceWarning();
                break;

            case "Probing" :

                // Probing first clears all device state through softReset, then sets only the
                // status label; the connection button and bluetoothConnected keep their earlier
                // values.
                softReset();
                bluetoothStatusLabel.setText(state);
                bluetoothStatusLabel.setTextColor(Color.BLUE);
                break;
        }
    }

    /** This method specifically sets the device ID on the UI.
     *
     * @param ID	ID of the device (mapped from Bluetooth device).
     */
    void setDeviceID(String ID) {
        // The ID is shown as received, with no validation.
        deviceIdLabel.setText(ID);
    }

    /** This method sets the meshDeviceType variable to one of predefined values (Coordinator or Node)
     * so we can properly decide which controls to enable.
     *
     * @param meshDeviceType	Device mesh type (obtained from MESH confirmation especially on mesh_details command).
     */
    void setMeshDeviceType(String meshDeviceType) {

        // The field is stored before the checks, so enableUiControlsAccordingToMeshDeviceType
        // reads the new role.
        this.meshDeviceType = meshDeviceType;

        // A null role shows the dash symbol and leaves the controls as they are.
        if (this.meshDeviceType != null) {
            deviceRoleLabel.setText(this.meshDeviceType);

            // Enabling UI controls in this class is only done once we know the status of the device
            if (deviceStatus != null) {
                // Until the first status has arrived everything stays disabled; once any status
                // value is known, the controls are rebuilt for the new role.
                enableUiControlsAccordingToMeshDeviceType();
            }

            // A Coordinator always has its 900MHz radio on
            switch(this.meshDeviceType) {

                // Setting the radio on also marks "ucom mesh_logon" complete; the Tx power menu
                // branch in set900MHzRadioState applies only to Nodes, so the Coordinator's menu
                // is handled by the enable method.
                case "Coordinator":
                    set900MHzRadioState(true);
                    break;

            }
        } else {
            deviceRoleLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /** Sets the reading interval dropdown according to the received code.
     *
     * @param instrumentReadingIntervalCode	Code whose position in R.array.read_interval_value
     * 						selects the option in R.array.read_interval.
     *						If this is null or unknown, the dropdown placeholder is shown.
     */
    void setInstrumentReadingInterval(String instrumentReadingIntervalCode) {

        // null shows the placeholder without reading the resource arrays.
        if (instrumentReadingIntervalCode != null) {
            String[] optionStrings = getResources().getStringArray(R.array.read_interval);
            List<String> optionValues = Arrays.asList(getResources().getStringArray(R.array.read_interval_value));

            // The code is padded on the left to two characters with '0' before lookup, so a
            // received "5" is looked up as "05"; a code already two characters long is looked up
            // as it is.
            int position = optionValues.indexOf(StringUtils.padStringLeft(instrumentReadingIntervalCode, 2, '0'));

            // The same position indexes both resource arrays, so read_interval and
            // read_interval_value must have the same length and order.
            if (position > -1) {
                customViewsUtilities.setPopupMenuChoice(readingIntervalMenu, position, optionStrings[position]);
            } else {
                // A code not in the value list falls back to the dropdown placeholder with no
                // selected position.
                customViewsUtilities.setPopupMenuChoice(readingIntervalMenu, null, getString(R.string.dropdown_placeholder));
            }
        } else {
            customViewsUtilities.setPopupMenuChoice(readingIntervalMenu, null, getString(R.string.dropdown_placeholder));
        }
    }

    /** Instructs the max readings dropdown to be set according to the source value (maxReadingsCode).
     * @param maxReadingsCode 	Code whose position in R.array.max_read_interval_value selects the option.
     *                          If this is null or unknown, the dropdown placeholder is shown.
     */
    void setMaxReadings(String maxReadingsCode) {

        if (maxReadingsCode != null) {
            String[] optionStrings = getResources().getStringArray(R.array.max_read_interval);
            List<String> optionValues = Arrays.asList(getResources().getStringArray(R.array.max_read_interval_value));
            // Unlike the reading interval, no padding is applied here, so the received code must
            // match an entry in max_read_interval_value exactly.
            int position = optionValues.indexOf(maxReadingsCode);

            if (position > -1) {
                // The index is shared by both arrays, which must stay aligned.
                customViewsUtilities.setPopupMenuChoice(maxReadingsMenu, position, optionStrings[position]);
            } else {
                customViewsUtilities.setPopupMenuChoice(maxReadingsMenu, null, getString(R.string.dropdown_placeholder));
            }
        } else {
            customViewsUtilities.setPopupMenuChoice(maxReadingsMenu, null, getString(R.string.dropdown_placeholder));
        }
    }

    /** This method is for use in setting the sync mode menu's value.
     *
     * @param syncModeCode Code that must correspond to R.array.mesh_mode_values array.
     *                          If null, the menu is left unchanged.
     */
    void setSyncModeMenu(String syncModeCode) {

        if (syncModeCode != null) {
            String[] optionStrings = getResources().getStringArray(R.array.mesh_mode_options);
            List<String> optionValues = Arrays.asList(getResources().getStringArray(R.array.mesh_mode_values));
            // Exact match against mesh_mode_values; the position picks the display string from
            // mesh_mode_options.
            int position = optionValues.indexOf(syncModeCode);

            if (position > -1) {
                customViewsUtilities.setPopupMenuChoice(syncModeMenu, position, optionStrings[position]);
            }
            else {
                // An unrecognised code clears the menu to its placeholder, while setSyncMode
                // leaves the label unchanged for the same code.
                customViewsUtilities.setPopupMenuChoice(syncModeMenu, null, getString(R.string.dropdown_placeholder));
            }
        }
    }

    /** This method is for use in setting the meshCyclePlaceholder value when the value of sleep and wake duration has been fetched or updated.
     *
     */
    void setMeshCyclePlaceholder() {

        // Does nothing until both current durations are positive, so a single received value never
        // changes the text.
        if (validateCurrentSleepAndWakeDuration()) {
            // Example: sleep 540 plus wake 60 gives 600 seconds, which is at index 2 below and
            // selects the third string of mesh_cycle_options.
            int totalDurationInSeconds = currentMeshSleepDuration + currentMeshWakeDuration;
            String[] optionStrings = getResources().getStringArray(R.array.mesh_cycle_options);

            // These totals in seconds must line up index for index with
            // R.array.mesh_cycle_options.
            List<Integer> optionValues = Arrays.asList(120, 300, 600, 900, 1800, 3600, 7200, 10800, 14400);
            // A total not in this list, e.g. 650, finds index -1 and leaves the previous text in
            // place.
            int index = optionValues.indexOf(totalDurationInSeconds);

            if (index > -1) {
                meshCyclePlaceholder.setText(optionStrings[index]);
            }
        }
    }

    /**
     * Simply validates that currentMeshWakeDuration and currentMeshSleepDuration has legitimate values.
     *
     * @return 	TRUE if both currentMeshWakeDuration and currentMeshSleepDuration are greater than zero. Otherwise, this returns FALSE.
     */
    boolean validateCurrentSleepAndWakeDuration() {
        // Zero, as set by softReset, or a negative value counts as not yet known.
        return currentMeshWakeDuration > 0 && currentMeshSleepDuration > 0;
    }

    boolean isBluetoothScannerEnabled() {
        // Returns the state last applied by setBluetoothScannerState; softReset sets it back to
        // false.
        return this.bluetoothScannerEnabled;
    }

    /**
     * This method instructs the UI to set the "scan Bluetooth" button's enabled/disabled state according to the passed state boolean.
     *
     * @param state TRUE = enabled, FALSE = disabled.
     */
    void setBluetoothScannerState(boolean state) {

        // Any bt status received confirms the "ucom bt" command.
        markDeferredCommandComplete("ucom bt");
        // The field is updated before the switch, so a listener fired by setChecked already sees
        // the new state.
        this.bluetoothScannerEnabled = state;
        this.bluetoothScannerSwitch.setChecked(state);

        // The scan button needs both the scanner on and the device idle; e.g. scanner on with
        // status "1" keeps it disabled.
        if (this.bluetoothScannerEnabled && deviceStatus != null && deviceStatus.equals("0")) {
            customViewsUtilities.enableButton(scanBluetoothActionButton);
        } else {
            customViewsUtilities.disableButton(scanBluetoothActionButton);
        }
    }

    boolean isInstrumentReaderEnabled() {
        // Returns the state last applied by setInstrumentReaderState; the Node branch of the
        // enable method reads the field directly.
        return this.instrumentReaderEnabled;
    }

    /**
     * This method instructs the UI to set the "instrument reader" switch control's enabled/disabled state
     * according to the passed state boolean.
     *
     * @param state TRUE = enabled, FALSE = disabled.
     */
    void setInstrumentReaderState(boolean state) {

        // Any muxs status received confirms the "ucom muxs" command.
        markDeferredCommandComplete("ucom muxs");
        // Stored first so the enable method and any fired switch listener see the new value.
        this.instrumentReaderEnabled = state;
        this.instrumentReaderSwitch.setChecked(state);

        // Same rule as the scanner: reader on and status "0" are both needed for the read button.
        if (instrumentReaderEnabled && deviceStatus != null && deviceStatus.equals("0")) {
            customViewsUtilities.enableButton(readInstrumentActionButton);
        } else {
            customViewsUtilities.disableButton(readInstrumentActionButton);
        }
    }

    boolean is900MHzRadioOn() {
        // Returns the state last applied by set900MHzRadioState, which a Coordinator role forces
        // to true.
        return radio900MHzOn;
    }

    /**
     * This method instructs the UI to set the "900Mhz Radio" switch control's enabled/disabled state
     * according to the passed state boolean.
     *
     * @param state TRUE = enabled, FALSE = disabled.
     */
    void set900MHzRadioState(boolean state) {

        // Any mesh_logon status received confirms the "ucom mesh_logon" command.
        markDeferredCommandComplete("ucom mesh_logon");
        // The field is stored before setChecked, so a fired switch listener reads the new value.
        radio900MHzOn = state;
        radio900MHzSwitch.setChecked(radio900MHzOn);

        // On a Node, the Tx power menu follows the radio state
        if (this.meshDeviceType != null && this.meshDeviceType.equals("Node")) {
            // On a Node the Tx power menu tracks the radio: on and idle enables it, anything else
            // disables it; other roles leave the menu alone here.
            if (radio900MHzOn && deviceStatus != null && deviceStatus.equals("0")) {
                customViewsUtilities.enablePopupMenu(radioTxPowerMenu);
            } else {
                customViewsUtilities.disablePopupMenu(radioTxPowerMenu);
            }
        }
    }

    /** This method instructs the UI to set the "Radio Range" dropdown to power level that was received from hardware.
     *
     * @param powerLevel	The power level as received from hardware (a Byte).
     */
    void setRadioTxPower(Byte powerLevel) {

        // Any txpower status received confirms the "ucom txpower" command.
        markDeferredCommandComplete("ucom txpower");

        // Byte is signed, so the check rejects negatives such as -1 as well as values above 4;
        // e.g. 3 selects the fourth string of mesh_radio_tx_power_options, and 5 shows the
        // placeholder.
        if (powerLevel != null && (powerLevel >= 0 && powerLevel <= 4)) {
            String[] optionStrings = MeshActivity.this.getResources().getStringArray(R.array.mesh_radio_tx_power_options);

            // The label and the menu choice show the same option string.
            this.radioTxPowerLabel.setText(optionStrings[powerLevel]);
            customViewsUtilities.setPopupMenuChoice(radioTxPowerMenu, (int) powerLevel, optionStrings[powerLevel]);
        } else {
            this.radioTxPowerLabel.setText(getString(R.string.unavailable_dash_symbol));
            // Null or an out-of-range value blanks the label and puts the menu back to its
            // placeholder.
            customViewsUtilities.setPopupMenuChoice(radioTxPowerMenu, null, getString(R.string.dropdown_placeholder));
        }
    }

    int getCurrentMeshWakeDuration() {
        // softReset sets this back to 0.
        return this.currentMeshWakeDuration;
    }

    /**
     * Only stores the value; the mesh cycle text changes only when setMeshCyclePlaceholder is
     * called after both current durations have been set.
     */
    void setCurrentMeshWakeDuration(int seconds) {
        // Receiving this value confirms the "ucom opwaketime" command.
        markDeferredCommandComplete("ucom opwaketime");
        // A zero or negative value keeps validateCurrentSleepAndWakeDuration false.
        this.currentMeshWakeDuration = seconds;
    }

    int getPendingMeshWakeDuration() {
        // Pending values are kept apart from current ones; nothing in this class copies a pending
        // value into the current field.
        return this.pendingMeshWakeDuration;
    }

    /**
     * Stores the wake time that was requested, separate from the one in effect.
     */
    void setPendingMeshWakeDuration(int seconds) {
        // Receiving this value confirms the "ucom waketime" command.
        markDeferredCommandComplete("ucom waketime");
        this.pendingMeshWakeDuration = seconds;
    }

    int getCurrentMeshSleepDuration() {
        // softReset sets this back to 0.
        return this.currentMeshSleepDuration;
    }

    /**
     * As with the wake time, storing this does not refresh the mesh cycle text by itself.
     */
    void setCurrentMeshSleepDuration(int seconds) {
        // Receiving this value confirms the "ucom opsleeptime" command.
        markDeferredCommandComplete("ucom opsleeptime");
        this.currentMeshSleepDuration = seconds;
    }

    int getPendingMeshSleepDuration() {
        // Read back by code outside this class, e.g. when confirming a mesh cycle change.
        return this.pendingMeshSleepDuration;
    }

    /**
     * Stores the sleep time that was requested; the current value is untouched.
     */
    void setPendingMeshSleepDuration(int seconds) {
        // Receiving this value confirms the "ucom sleeptime" command.
        markDeferredCommandComplete("ucom sleeptime");
        this.pendingMeshSleepDuration = seconds;
    }

    /**
     * Used for setting deviceStatus variable and consequently the root status UI indicator to one of predefined meanings.
     *
     * @param status	Enum number as it came from the hardware.
     */
    void setDeviceStatus(String status) {

        // Every change first pauses all workers and disables all controls; only status "0" enables
        // and resumes them again, so while the device is busy no retries are sent and no controls
        // can be used.
        deviceStatus = status;

        // Turn off all first regardless of their status
        // only turning back on the ones that we usually can turn on!
        pauseDeferredCommands();
        disableAllUiControls();
        if (btScanCountDownTimer != null) {
            btScanCountDownTimer.cancel();
        }

        if (deviceStatus != null) {
            switch(deviceStatus) {
                // Idle is the one state that rebuilds the controls for the current role and lets
                // deferred commands run, including those still waiting to start.
                case "0":
                    deviceStatusLabel.setText("Idle");
                    deviceStatusLabel.setTextColor(Color.GREEN);
                    enableUiControlsAccordingToMeshDeviceType();
                    resumeDeferredCommands();
                    break;

                case "1":
                    deviceStatusLabel.setText("Scan BT");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    // Status "1" starts a 20-second countdown on this label that ends with the
                    // text "Idle"; only the label changes, and deviceStatus stays "1" until a new
                    // status arrives.
                    startBTScanCountDown();
                    break;

                case "2":
                    deviceStatusLabel.setText("Read Instrument");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;

                case "3":
                    deviceStatusLabel.setText("Scan VW");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;

                case "4":
                    deviceStatusLabel.setText("Upload Data");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;

                case "5":

                    // Status "5" is shown differently by role; with a null role it reads as "Mesh
                    // Comm.".
                    if (meshDeviceType != null && meshDeviceType.equals("Coordinator")) {
                        deviceStatusLabel.setText("Mesh Coord.");
                    } else {
                        deviceStatusLabel.setText("Mesh Comm.");
                    }
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;

                case "6":
                    deviceStatusLabel.setText("Prep Mesh Wakeup");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;

                default :
                    // An unknown code is shown as received, e.g. "9" displays "9", in the busy
                    // colour.
                    deviceStatusLabel.setText(deviceStatus);
                    deviceStatusLabel.setTextColor(Color.BLUE);
                    break;
            }
        } else {
            // Null shows the dash symbol in black, the only case not shown in green or blue.
            deviceStatusLabel.setTextColor(Color.BLACK);
            deviceStatusLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * A countdown timer that displays the status of BT Scanning with a countdown
     */
    private void startBTScanCountDown() {

        // The same view as the deviceStatusLabel field, looked up again into a local that the
        // anonymous timer captures.
        TextView deviceStatusLabel = findViewById(R.id.device_status);
        // 20000 ms in total with a tick every 1000 ms, so the label counts down about once per
        // second.
        btScanCountDownTimer = new CountDownTimer(20000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (deviceStatusLabel != null) {
                    // Example: a tick at 19980 ms left gives 19980 / 1000 = 19 and 19 % 60 = 19,
                    // shown as "BT Scanning 19..."; within a 20-second span the modulo never
                    // changes the value.
                    deviceStatusLabel.setText("BT Scanning " + (millisUntilFinished / 1000L) % 60L + "...");
                    deviceStatusLabel.setTextColor(Color.BLUE);
                }
            }

            @Override
            public void onFinish() {

                if (deviceStatusLabel != null) {
                    // On finish the label shows "Idle" directly, without going through
                    // setDeviceStatus, so the controls and workers are not affected.
                    deviceStatusLabel.setText("Idle");
                    deviceStatusLabel.setTextColor(Color.GREEN);
                }
            }
        };

        // The timer is kept in a field, so a new status or a disconnect cancels it.
        btScanCountDownTimer.start();
    }

    /** Shows the Bluetooth RSSI on screen.
     *
     * @param rssi    Bluetooth RSSI (dBm).
     */
    void setBluetoothRssi(int rssi) {
        // Formatting of the dBm value is left to StringUtils.formatRssiReading.
        this.bluetoothRssiLabel.setText(StringUtils.formatRssiReading(rssi));
    }

    /** This method sets the Mesh ID of the device on screen.
     *
     * @param preamble Numeric representation of preamble, as received from device.
     */
    void setMeshID(Byte preamble) {

        // Any preamble status received confirms the "ucom preamble" command.
        markDeferredCommandComplete("ucom preamble");
        // The previous Mesh ID is read from the menu view's tag as an Integer; a null tag counts
        // as a change.
        Integer oldPreamble = ((Integer) meshIdMenu.getTag());

        // Valid Mesh IDs are 0 to 7; null or anything else goes to the placeholder branch.
        if (preamble != null && (preamble >= 0 && preamble <= 7)) {

            // Only a different value clears the node and reading lists and counters, because the
            // data belongs to the earlier mesh; e.g. tag 3 and preamble 3 changes nothing, while
            // preamble 4 clears the data and shows "4".
            if (oldPreamble == null || !oldPreamble.equals((int) preamble)) { // There was a preamble change
                nodesAccordionMenuAdapter.clearData();
                readingsAccordionMenuAdapter.clearData();
                nodeCountLabel.setText(R.string.num_zero);
                instrumentCountLabel.setText(R.string.num_zero);
                readingsCountLabel.setText(R.string.num_zero);

                meshIdLabel.setText(Byte.toString(preamble));
                // The menu choice is given the preamble both as its position and as its text.
                customViewsUtilities.setPopupMenuChoice(meshIdMenu, (int) preamble, Byte.toString(preamble));

            }
        } else {

            // An invalid value shows placeholders but keeps any collected lists and counters.
            meshIdLabel.setText(getString(R.string.unavailable_dash_symbol));
            customViewsUtilities.setPopupMenuChoice(meshIdMenu, null, getString(R.string.dropdown_placeholder));

        }
    }

    /** Set voltage received from the status message.
     *
     * @param voltage Voltage level (to be converted to string) of a connected hardware device.
     */
    void setVoltage(float voltage) {
        // Shown as Float.toString gives it, with no rounding or unit.
        voltageLabel.setText(Float.toString(voltage));
    }

    /** Shows the mesh status on screen.
     *
     * @param status Current mesh status.
     */
    void setMeshStatus(String status) {
        // The status text is shown as received.
        meshStatusLabel.setText(status);
    }

    /** Enables/disables the read interval field depending on the sync mode and mesh role:
     * a Coordinator allows it for codes "0" and "1", a Node only for "0".
     *
     * @param statusCode Indicator that must correspond to R.array.mesh_mode_values array.
     */
    void updateReadIntervalField(String statusCode) {

        // Disable everything first
        customViewsUtilities.disablePopupMenu(readingIntervalMenu);

        // "Coordinator".equals puts the literal first, so a null role is safe here and leaves the
        // menu disabled.
        if ("Coordinator".equals(meshDeviceType) && "0".equals(deviceStatus)) {

            // A Coordinator allows the interval for codes "0" and "1", a Node only for "0"; e.g.
            // code "1" on a Node keeps it disabled. The help icon's visibility is not changed
            // here.
            if (statusCode.equals("1") || statusCode.equals("0")) {
                    customViewsUtilities.enablePopupMenu(readingIntervalMenu);

            }
        } else if ("Node".equals(meshDeviceType) && "0".equals(deviceStatus) && statusCode.equals("0")) {
            customViewsUtilities.enablePopupMenu(readingIntervalMenu);
        }
    }

    /** This method is for use in setting the sync mode label's value and consequently
     * the enabled/disabled status of Read Interval field.
     *
     * @param mode Indicator that must correspond to R.array.mesh_mode_values array.
     */
    void setSyncMode(String mode) {

        // Both arrays are read on every call; the position in mesh_mode_values picks the display
        // text in mesh_mode_options.
        String[] meshModes = MeshActivity.this.getResources().getStringArray(R.array.mesh_mode_options);
        List<String> meshModeValues = Arrays.asList(MeshActivity.this.getResources().getStringArray(R.array.mesh_mode_values));

        // An unknown mode leaves the label and the interval menu unchanged.
        int position = meshModeValues.indexOf(mode);
        if (position > -1) {
            // The label is written before updateReadIntervalField runs, and the enable method
            // later reads this text back.
            syncModeLabel.setText(meshModes[position]);
            updateReadIntervalField(mode);
        }
    }

    /**
     * Handles a sync mode message: the first token is the sync mode code,
     * applied to both the sync mode menu and label.
     * @param data Scanned message
     */
    void processSyncModeMessage(String data) {

        // The message is split on single spaces and only the first token is used; e.g. "1 extra"
        // applies code "1".
        String[] keyVal = data.split(" ");

        // The menu is updated first and then the label; the label text is what
        // enableUiControlsAccordingToMeshDeviceType later compares.
        setSyncModeMenu(keyVal[0]);
        setSyncMode(keyVal[0]);
    }

    /**
     * Compares the connected device's time with the local time and asks the user
     * to update the device's time if they differ by more than 30 seconds
     * (or the device's time can't be parsed).
     */
    void checkDeviceDateTime(String remoteDeviceDate) {

        // The device string must match this pattern exactly; any other format throws
        // DateTimeParseException, which the catch below treats as out of sync.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        boolean localTimeOutOfSync;
        try {
            LocalDateTime deviceDate = LocalDateTime.parse(remoteDeviceDate, formatter);
            // between(now, deviceDate) is negative when the device is behind, and abs treats both
            // directions alike; a gap of 31 seconds asks for an update, exactly 30 counts as up to
            // date.
            localTimeOutOfSync = Math.abs(ChronoUnit.SECONDS.between(now, deviceDate)) > 30L;

        } catch (DateTimeParseException e) {
            // A time that cannot be parsed always leads to the update prompt.
            localTimeOutOfSync = true;
        }

        String msg = "Connected device's time: " + remoteDeviceDate +
                "\n\n" +
                "Local (mobile app) time: " + now.format(formatter);

        // Both times are written to the console before the dialog is shown, whichever branch
        // follows.
        processText(msg, TextSource.LOCAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(MeshActivity.this);

        if (localTimeOutOfSync) {
            // YES hands over to TimeUpdateConfirmationDialogYesButtonHandler; NO has no handler
            // and only closes the dialog.
            builder.setTitle("Time Update Needed!")
                    .setIcon(R.drawable.alert_icon)
                    .setMessage(msg + "\n\n" +
                            "The time difference is more than 30 seconds. Do you wish to update the connected device's time now?")
                    .setPositiveButton("YES", new TimeUpdateConfirmationDialogYesButtonHandler(MeshActivity.this))
                    .setNegativeButton("NO", null);
        } else {

            // The timezone is still set when the time is up to date
            UpdateTimeAndTimezoneHandler timeUpdater = new UpdateTimeAndTimezoneHandler(MeshActivity.this, null, null);

            // In sync, OK still runs UpdateTimeAndTimezoneHandler, built with two null arguments,
            // so the timezone is sent even though the time is not changed.
            builder.setTitle("Time is up-to-date!")
                    .setIcon(R.drawable.success_1)
                    .setMessage(msg + "\n\n" +
                            "The time difference is within acceptable 30 seconds margin.\n\n" +
                            "With the time being up to date, the timezone will be set based on your local location when you press OK.")
                    .setPositiveButton("OK", timeUpdater);
        }

        // Both branches share this single show call.
        builder.show();
    }

    /**
     * Displays the firmware version in a dialog.
     * @param msg message to be displayed
     */
    void displayFirmwareVersion(String msg) {
        // A plain dialog with the message as given and a dismiss button that has no handler.
        AlertDialog.Builder versionDialogBuilder  = new AlertDialog.Builder(MeshActivity.this);

        versionDialogBuilder.setTitle("Firmware Version")
                .setMessage(msg)
                .setPositiveButton("DISMISS", null);

        versionDialogBuilder.show();
    }

    /**
     * {@inheritDoc}
     * Inflates the about menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The about entry is added before the base class adds its own items.
        getMenuInflater().inflate(R.menu.about_activity, menu);

        // The base class result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the about activity action.
     * @param item Menu item invoked
     * @return Action success or fail status.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the about item is handled here; everything else goes to the base class.
        if (id == R.id.action_about) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog title is built from the menu_mesh string used as the toolbar title.
            builder.setTitle("About " + getString(R.string.menu_mesh));
            builder.setMessage(R.string.mesh_desc);
            builder.setPositiveButton("OK", null);
            builder.show();
            return true;
        }

        // Unhandled items, including the drawer toggle, are passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /** Method that defines how different source of text should be formatted before appending
     * it to the console. The plain text is also written via
     * {@link BTService#appendLog(String, String)}.
     *
     * @param text	Text to be processed.
     * @param origin Indicator of where the text is from (local, remote or error).
     */
    void processText(String text, TextSource origin) {

        // A fresh builder per call, so each span covers only the text of this call.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Each origin gets its own prefix and colour: REMOTE starts with "<" and no leading
        // newline, LOCAL with a newline and ">", ERROR with a newline and "ERROR: ".
        switch (origin) {

            case REMOTE :

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text appended
                // later, such as the newline added below.
                ssb.append("<" + text, new ForegroundColorSpan(Color.parseColor("#808080")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case LOCAL :

                ssb.append("\n>" + text, new ForegroundColorSpan(Color.parseColor("#1E72BA")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case ERROR :

                ssb.append("\nERROR: " + text, new ForegroundColorSpan(Color.parseColor("#E95E2D")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        // Make sure each appended text ends with a new line
        if (!ssb.toString().endsWith("\n")) {
            // Example: "Bluetooth connected.\r\n" already ends with "\n" and is left alone, while
            // "Attempting to connect: X" gets a newline added.
            ssb.append("\n");
        }

        // The styled text goes to BTService.log and a plain string copy to appendLog under this
        // screen's tag, so both logs match what the console shows.
        BTService.log(ssb);
        BTService.appendLog("MeshPoint", ssb.toString());

        // Appending keeps the existing spans, so earlier lines keep their colours.
        console.append(ssb);

        // Keep the console scrolled to the end while autoscroll is on
        if (consoleAutoScrollEnabled) {
            // Moving the selection to the end makes the EditText scroll to the newest line; with
            // autoscroll off, the view stays where the user left it.
            console.setSelection(console.getText().length());
        }
    }

    /** Processes a reading message: updates the node's properties and the instrument's readings.
     *
     * @param sm	Raw message received from the connected device.
     */
    void processReadingMessage(String sm) {

        // Tokens are read in order: node address, firmware version, battery voltage, then an
        // optional decimal sensor id followed by two reading tokens, the instrument id and the
        // rest of the line as free text.
        Scanner messageScanner = new Scanner(sm);
        String physicalAddress;

        String nodeAddressToken = null;
        try {
            // If the first token is base-16 numeric, it and the next seven tokens are taken as
            // eight address bytes, each padded to two hex digits, e.g. "a" becomes "0a"; otherwise
            // the token is one address with its colons removed, e.g. "0A:1B" becomes "0A1B".
            nodeAddressToken = messageScanner.next();

            // Either eight separate hex bytes or a single colon-separated address
            if(StringUtils.isNumeric(nodeAddressToken, 16)) // NUMERIC and BASE 16
            {

                // Each byte is padded to two hex digits.
                physicalAddress = StringUtils.padStringLeft(nodeAddressToken, 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                        StringUtils.padStringLeft(messageScanner.next(), 2, '0');

            }
            else
            {

                // replace removes every colon, not only the first.
                physicalAddress = nodeAddressToken.replace(":", ""); // Cuts out the colon ":"
            }

            // Firmware and battery are stored under the physical address, which is the group key
            // in the nodes list.
            nodesAccordionMenuAdapter.updateObjectProperty(physicalAddress, "Firmware Version", messageScanner.next());
            nodesAccordionMenuAdapter.updateObjectProperty(physicalAddress, "Battery (V)", messageScanner.next());

            // The node count is the adapter's number of groups, so it includes nodes listed under
            // a node ID by processNodeMessage.
            nodeCountLabel.setText(Integer.toString(nodesAccordionMenuAdapter.getGroupCount()));

            // A token that is not decimal means the message has no reading part; the node
            // properties above are still kept.
            String sensorIdCandidate = messageScanner.next();

            if (StringUtils.isNumeric(sensorIdCandidate, 10))
            {
                // The two reading tokens are joined with a space and become the property name
                // under the instrument in the readings list.
                String reading = messageScanner.next() + " " + messageScanner.next();
                String instrumentId = messageScanner.next();
                // Everything left on the line after the instrument id, trimmed, is kept as the
                // reading's data text.
                String message = messageScanner.nextLine().trim();

                // The node's Instruments value is a numbered list, one "n. id" entry per line, or
                // null before the first reading.
                String oldInstrumentsIds = (String) nodesAccordionMenuAdapter.getObjectPropertyValue(physicalAddress, "Instruments");

                String newInstrumentsIds;
                if (oldInstrumentsIds == null)
                {
                    newInstrumentsIds = "1. " + instrumentId;
                }
                else if (Arrays.stream(oldInstrumentsIds.split("\n")).noneMatch(line -> line.endsWith(". " + instrumentId)))
                {
                    // The next number is the current line count plus one; e.g. "1. 7\n2. 9" with
                    // new id 12 becomes "1. 7\n2. 9\n3. 12". An id already listed on a line
                    // leaves the list unchanged.
                    newInstrumentsIds = oldInstrumentsIds + "\n" + (oldInstrumentsIds.split("\n").length + 1) + ". " + instrumentId;
                }
                else
                {
                    newInstrumentsIds = oldInstrumentsIds;
                }

                nodesAccordionMenuAdapter.updateObjectProperty(physicalAddress, "Instruments", newInstrumentsIds);

                // Readings are grouped by instrument id; the value records which node reported it
                // together with the data text.
                readingsAccordionMenuAdapter.updateObjectProperty(instrumentId, reading, "\nNode: " + physicalAddress + "\n\n" + "Data: " + message);
                // The instrument count is the number of reading groups, and the readings count
                // sums the properties of all of them.
                instrumentCountLabel.setText(Integer.toString(readingsAccordionMenuAdapter.getGroupCount()));
                readingsCountLabel.setText(Integer.toString(readingsAccordionMenuAdapter.totalPropertiesOfAllObjects()));
            }
        } catch (NoSuchElementException nsee) {
            // A missing token stops parsing at that point, but updates already applied stay; e.g.
            // firmware set and battery missing leaves just the firmware updated.
            processText("Failed to parse reading message. It seems shorter than expected.", TextSource.ERROR);
        }

        // Reached on both paths, since the catch only logs and does not rethrow.
        messageScanner.close();
    }

    /**
     * Parses a node discovery line: the first token is skipped, the next eight are address bytes
     * padded to two hex digits each, and the following token is the node ID. The node is then
     * listed under its node ID with the address as a property, and any group keyed by that
     * address, e.g. one created by processReadingMessage, is removed.
     */
    void processNodeMessage(String sm) {

        Scanner messageScanner = new Scanner(sm);
        String physicalAddress;
        try {
            // The first column is read and discarded; only its presence is needed.
            messageScanner.next(); // Skip the first column

            physicalAddress = StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0') +
                    StringUtils.padStringLeft(messageScanner.next(), 2, '0');

            // The node is listed under its node ID, with the physical address as a property.
            String nodeId = messageScanner.next();
            // Listing the node under its ID adds a group if none exists yet and then records the
            // address.
            nodesAccordionMenuAdapter.updateObjectProperty(nodeId, "Radio's Physical Address", physicalAddress);

            // Drop any entry listed under the physical address.
            nodesAccordionMenuAdapter.removeObject(physicalAddress);
            // The count is refreshed after the removal, so a node that moved from its address key
            // to its ID key is counted once.
            nodeCountLabel.setText(Integer.toString(nodesAccordionMenuAdapter.getGroupCount()));

        }catch (NoSuchElementException nsee) {
            // A line with fewer than ten tokens stops here; changes made before the missing token
            // stay applied.
            processText("Failed to parse node discovery message. It seems shorter than expected.", TextSource.ERROR);
        }

        // Closed on both paths, as in processReadingMessage.
        messageScanner.close();
    }
}
