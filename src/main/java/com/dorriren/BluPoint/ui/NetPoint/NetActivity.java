package com.dorriren.BluPoint.ui.NetPoint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.dorriren.BluPoint.ui.utilities.DialogHost;
import com.dorriren.BluPoint.ui.utilities.SimpleBluetoothCommandClickHandler;
import com.dorriren.BluPoint.ui.utilities.UpdateTimeAndTimezoneHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class NetActivity extends BaseActivity implements DialogHost {
    private static int keySize = 256;
    private static int iterations = 65536;
    /** A string that will contain the encrypted text*/
    public String encrypted = "";
    /** A string that will contain the decrypted text */
    public String decrypted = "";

    //----------------------ADDITIONAL FEATURES-------------------------------------------
    private NavigationView sideNavigationMenu;
    /** The tabs at the top of the fragments for Console, Control, and Configuration */
    private TabLayout tabs;
    /** A customized button used to access additional features in a popup menu */
    private LinearLayout additionalFeaturesPopup;
    /** A file used to hold imported or exported configurations */
    private File exportFile;

    //----------------------IMPORT CONFIG-------------------------------------------
    /** A status checker to see if configurations are being saved */
    private boolean saveConfigurationStatus = false;
    private static final int REQUEST_FILE = 17;
    /** The string that will be used to hold each command serving as the export configuration */
    private String exportText = "";


    //----------------------DASHBOARD STATE VARIABLES-------------------------------------------
    /** The CustomViewsUtilities Helper instance */
    private CustomViewsUtilities customViewsUtilities;
    /** A broadcast receiver that listens for Bluetooth messages */
    private BroadcastReceiver broadcastReceiver;
    /** A HashMap containing the list of commands and their corresponding BackgroundWorker threads */
    private HashMap<String, DeferredCommandBackgroundWorker> deferredCommandsBackgroundWorkers;
    /** The callback assigned to deferred command background workers when they reach their maximum attempts */
    private DeferredCommandBackgroundWorkerMaxAttemptsCallback deferredCommandBackgroundWorkerMaxAttemptsCallback;
    /** The runnable executed when a batch task has completed */
    private BatchTaskCompleteRunnable batchTaskCompleteRunnable;
    /** A list of dialogs hosted by this activity/view */
    private ArrayList<Dialog> hostedDialogs;

    /** A boolean to keep track of the Bluetooth connection state */
    private boolean bluetoothConnected = false;

    /** The TextView displaying the ID of the connected gateway device */
    private TextView gatewayIdLabel;

    /** The firmware version reported by the connected gateway */
    public String gatewayFirmwareVersion = "";

    /** The string representation of the gateway device type */
    private String gatewayType;
    /** The TextView displaying the gateway device type */
    private TextView gatewayTypeLabel;

    /** The string representation of the gateway device status */
    private String gatewayStatus;
    /** The TextView displaying the gateway device status */
    private TextView gatewayStatusLabel;
    /** The TextView displaying the count down timer before the gateway device Bluetooth scanning is finished */
    private TextView gatewayStatusCountdownLabel;
    /** The timer counting down the gateway device Bluetooth scan */
    private CountDownTimer btScanCountDownTimer;
    /** The TextView displaying the Bluetooth connection status */
    private TextView bluetoothStatusLabel;
    /** The TextView displaying the Bluetooth signal strength */
    private TextView bluetoothRssiLabel;
    /** The TextView displaying the connected gateway's current voltage reading */
    private TextView voltageLabel;
    /** The TextView displaying the gateway's sync mode */
    private TextView syncModeLabel;
    /** A hidden TextView that handles a hidden long-press action */
    private TextView hiddenTextButton;

    /** Bitmask of the gateway's hardware capabilities */
    private byte gatewayHardwareCapabilities;

    /** The image of the Bluetooth connection button */
    private ImageView bluetoothConnectionButtonIcon;
    /** The label of the Bluetooth connection button */
    private TextView bluetoothConnectionButtonLabel;
    /** The text field where the console messages are printed */
    private EditText console;
    /** A boolean that indicates whether console auto-scrolling is enabled */
    private boolean consoleAutoScrollEnabled = true;
    /** A timer used to periodically fetch the received Bluetooth signal strength from the gateway */
    private Timer rssiTimer;

    //----------------------CONTROL-------------------------------------------
    private LinearLayout uploadDataActionButton;
    /** The command to force the sync with the time and date of the mobile device */
    private LinearLayout updateTimeActionButton;
    /** The command to attempt to test the network connection of the gateway */
    private LinearLayout testNetworkActionButton;
    /** The command to attempt to start and finish Bluetooth scanning of the gateway */
    private LinearLayout scanBluetoothActionButton;
    /** The command to attempt reading an instrument connected to the gateway */
    private LinearLayout readInstrumentActionButton;
    /** The command to attempt to start and finish vibrating wire scanning of the gateway */
    private LinearLayout scanVibratingWireActionButton;
    /** The command to attempt to fetch the current firmware version of the gateway */
    private LinearLayout firmwareVersionActionButton;
    /** The command to attempt to send any other commands aside from the ones already defined in the program */
    private LinearLayout enterCommandActionButton;

    /** The menu that shows the reading interval for the instrument reader */
    private LinearLayout readingIntervalMenu;
    /** The switch that toggles the gateway's Bluetooth scanner */
    private SwitchMaterial bluetoothScannerSwitch;
    /** Whether the gateway's Bluetooth scanner is enabled */
    private boolean bluetoothScannerEnabled = false;
    /** The switch that toggles the gateway's instrument reader */
    private SwitchMaterial instrumentReaderSwitch;
    /** Whether the gateway's instrument reader is enabled */
    private boolean instrumentReaderEnabled = false;
    /** The switch that toggles the gateway's vibrating wire scanner */
    private SwitchMaterial vibratingWireScannerSwitch;
    /** Whether the gateway's vibrating wire scanner is enabled */
    private boolean vibratingWireScannerEnabled = false;
    /** A HashMap containing the frequency range of each vibrating wire port on the gateway */
    private HashMap<String, int[]> vibratingWirePortsFrequencyRanges;
    /** The menu that displays the frequency range */
    private LinearLayout vibratingWireFrequencyRangeMenu;

    /** The switch that toggles whether the gateway should be in a power saving mode */
    private SwitchMaterial powerSaverSwitch;
    /** Whether the gateway's power saver is enabled */
    private boolean powerSaverEnabled = false;
    /** The menu that displays the time zone offset */
    private LinearLayout timeZoneMenu;
    /** The switch that toggles whether the gateway should be in a debug mode */
    private SwitchMaterial debuggerSwitch;
    /** Whether the gateway's debug mode is enabled */
    private boolean debuggerEnabled = false;

    //----------------------CONFIGURATION-------------------------------------------
    /** A list of configuration pages to determine if any changes have been made by user */
    private HashMap<String, Boolean> configPageChangeFlags;
    /** A HashMap containing the Wi-Fi settings of the gateway */
    private HashMap<String, String> wifiConfig;
    /** The TextView displaying the Wi-Fi MAC address of the gateway */
    private TextView wifiMacAddressLabel;
    /** The Wi-Fi configuration form */
    private LinearLayout wifiConfigForm;
    /** The switch that toggles Wi-Fi on the gateway */
    private SwitchMaterial wifiSwitch;
    /** Whether Wi-Fi is enabled on the gateway */
    private boolean wifiEnabled = false;
    /** The Wi-Fi SSID input field */
    private EditText wifiSsidInput;
    /** The Wi-Fi password input field */
    private EditText wifiPasswordInput;
    /** The Wi-Fi IP assignment mode dropdown menu */
    private Spinner wifiIpAssignmentModeDropdown;
    /** The Wi-Fi IP input field */
    private EditText wifiIpInput;
    /** The Wi-Fi network gateway input field */
    private EditText wifiNetworkGatewayInput;
    /** The Wi-Fi DNS server input field */
    private EditText wifiDnsServerInput;
    /** The Wi-Fi network subnet mask input field */
    private EditText wifiSubnetMaskInput;
    /** The button that triggers the reloading of Wi-Fi configuration from the connected gateway */
    private Button wifiReloadConfigButton;
    /** The button that triggers the applying of Wi-Fi configuration to the connected gateway */
    private Button wifiApplyConfigButton;

    /** A HashMap containing the Ethernet settings of the gateway */
    private HashMap<String, String> ethernetConfig;
    /** The TextView displaying the Ethernet MAC address of the gateway */
    private TextView ethernetMacAddressLabel;
    /** The Ethernet configuration form */
    private LinearLayout ethernetConfigForm;
    /** The switch that toggles Ethernet on the gateway */
    private SwitchMaterial ethernetSwitch;
    /** Whether Ethernet is enabled on the gateway */
    private boolean ethernetEnabled = false;
    /** The Ethernet IP assignment mode dropdown menu */
    private Spinner ethernetIpAssignmentModeDropdown;
    /** The Ethernet IP input field */
    private EditText ethernetIpInput;
    /** The Ethernet network gateway input field */
    private EditText ethernetNetworkGatewayInput;
    /** The Ethernet DNS server input field */
    private EditText ethernetDnsServerInput;
    /** The Ethernet network subnet mask input field */
    private EditText ethernetSubnetMaskInput;
    /** The button that triggers the reloading of Ethernet configuration from the connected gateway */
    private Button ethernetReloadConfigButton;
    /** The button that triggers the applying of Ethernet configuration to the connected gateway */
    private Button ethernetApplyConfigButton;

    /** A HashMap containing the cellular settings of the gateway */
    private HashMap<String, String> cellularConfig;
    /** The cellular configuration form */
    private LinearLayout cellularConfigForm;
    /** The TextView displaying the ICCID of the gateway's cellular SIM card */
    private TextView cellularIccidLabel;
    /** The TextView displaying the cellular signal strength of the connected gateway */
    private TextView cellularRssiLabel;
    /** The cellular network APN input field */
    private EditText cellularApnInput;
    /** The cellular network band dropdown menu */
    private Spinner cellularBandDropdown;
    /** The button that triggers the reloading of cellular configuration from the connected gateway */
    private Button cellularReloadConfigButton;
    /** The button that triggers the applying of cellular configuration for the connected gateway */
    private Button cellularApplyConfigButton;

    /** The switch that toggles the cellular data connection of the gateway */
    private SwitchMaterial cellularDataSwitch;
    /** The switch that toggles the gateway health data upload */
    private SwitchMaterial healthUploadSwitch;

    /** A HashMap containing the VantagePoint client configuration settings of the gateway */
    private HashMap<String, String> cloudConfig;
    /** The VantagePoint client configuration form */
    private LinearLayout cloudConfigForm;
    /** The switch that toggles the gateway's data upload using VantagePoint client */
    private SwitchMaterial cloudUploadSwitch;
    /** Whether the gateway's cloud data upload is enabled */
    private boolean cloudUploadEnabled = false;
    /** Whether the gateway's health data upload is enabled */
    private boolean healthUploadEnabled = false;
    /** The VantagePoint client URL address field */
    private EditText cloudWebAddressInput;
    /** The VantagePoint client port number field */
    private EditText cloudWebPortInput;
    /** The VantagePoint client URL resource URI path field */
    private EditText cloudWebUriInput;
    /** The VantagePoint client username field */
    private EditText cloudWebUsernameInput;
    /** The VantagePoint client password field */
    private EditText cloudWebPasswordInput;
    /** The VantagePoint client upload interval dropdown menu */
    private Spinner cloudUploadIntervalDropdown;
    /** The button that triggers the reloading of VP client configuration from the connected gateway */
    private Button cloudReloadConfigButton;
    /** The button that triggers the applying of VP client configuration for the connected gateway */
    private Button cloudApplyConfigButton;

    /**
     * Get the helper class containing core functionalities
     *
     * @return The core Helper instance
     */
    CustomViewsUtilities getCustomViewsUtilities() {
        return this.customViewsUtilities;
    }

    /**
     * Initialize the activity view
     *
     * @param savedInstanceState The state of the activity before it was terminated
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.customViewsUtilities = new CustomViewsUtilities(this);
        this.broadcastReceiver = new BroadcastReceiver(this);
        this.deferredCommandsBackgroundWorkers = new HashMap<>();
        this.deferredCommandBackgroundWorkerMaxAttemptsCallback = new DeferredCommandBackgroundWorkerMaxAttemptsCallback(this);
        this.batchTaskCompleteRunnable = new BatchTaskCompleteRunnable(this);

        this.initializeUiControls();
    }

    /**
     * Set the view back to a initial state and handle housekeeping tasks
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.shutdown();
    }

    /**
     * Recreate the broadcast receiver if needed and highlight this activity in the navigation menu
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (this.broadcastReceiver == null) {
            this.broadcastReceiver = new BroadcastReceiver(this);
        }

        this.sideNavigationMenu.setCheckedItem(R.id.nav_net);
    }

    /**
     * Set the view back to a default state and handle housekeeping tasks
     */
    @Override
    protected void onStop() {
        super.onStop();

        this.shutdown();
    }

    /**
     * Set the view back to a default state and handle housekeeping tasks
     */
    private void shutdown() {
        this.clearDeferredCommands();

        if (this.bluetoothConnected) {
            BTService.startActionDisconnect(this);

            this.setBluetoothConnectionState("Disconnected");
        }

        if (this.broadcastReceiver != null) {
            this.unregisterReceiver(this.broadcastReceiver);

            this.broadcastReceiver = null;
        }
    }

    /**
     * Display alert dialog if the connected device is a Beacon
     */
    private void firstRenderIncorrectDeviceWarning() {
        Map device = BTService.getDevice();
        if (device != null) {
            String newName = ((String) device.get("name"));
            String[] splitName = newName.split("-");
            String deviceType = splitName[0];

            //Checks to see if the device type is Beacon
            List<String> beaconNames = Arrays.asList(BEACONS);
            boolean isBeacon = beaconNames.contains(deviceType);
            if (isBeacon) {
                AlertDialog.Builder incompleteCapAlertDialogBuilder = new AlertDialog.Builder(this)
                        .setTitle("Limited Functionalities")
                        .setIcon(R.drawable.alert_icon)
                        .setMessage("The device you have connected is a BEACON.\n\nAlthough it can be connected here, there will be limited controls.\nIn order to have full controls, please use LogPoint or Viewpoint.")

                        .setPositiveButton("OK", null);
                incompleteCapAlertDialogBuilder.show();
            }
        }
    }

    /**
     * Set the dashboard to the default state
     */
    private void softReset() {
        this.setGatewayHardwareCapabilities((byte) 0);

        this.setConsoleAutoScrollState(true);

        this.vibratingWirePortsFrequencyRanges.clear();

        this.configPageChangeFlags.clear();

        this.clearWifiConfig();
        this.clearEthernetConfig();
        this.clearCellularConfig();
        this.clearCloudConfig();

        this.clearHostedDialogs();

        this.gatewayIdLabel.setText(R.string.unavailable_dash_symbol);

        this.setGatewayType(null);

        this.setGatewayStatus(null);

        this.bluetoothRssiLabel.setText(R.string.unavailable_dash_symbol);
        this.voltageLabel.setText(R.string.unavailable_dash_symbol);
        this.syncModeLabel.setText(R.string.unavailable_dash_symbol);

        this.tabs.selectTab(this.tabs.getTabAt(0));
        this.hideAllTabsDependantOnGatewayType();

        this.setBluetoothScannerState(false);
        this.setInstrumentReaderState(false);
        this.setVibratingWireScannerState(false);
        this.setPowerSaverState(false);
        this.setDebuggerState(false);

        this.setInstrumentReadingInterval(null);
        this.setTimeZone(null);
    }

    /**
     * Draw the about section
     */
    @Override
    protected void drawAbout() {
        super.drawAbout();
    }

    /**
     * Implement hostDialog method of DialogHost interface
     *
     * @param dialog  The dialog view to be managed by the host activity
     */
    @Override
    public void hostDialog(Dialog dialog) {
        this.hostedDialogs.add(dialog);
    }

    /**
     *  Implement evictDialog method of DialogHost interface
     *
     * @param dialog The dialog view to be released from the host activity management
     */
    @Override
    public void evictDialog(Dialog dialog) {
        this.hostedDialogs.remove(dialog);
    }

    /**
     * Release all dialogs associate to this host activity
     */
    private void clearHostedDialogs() {
        for(Dialog dialog : this.hostedDialogs) {
            dialog.dismiss();
        }

        this.hostedDialogs.clear();
    }

    /**
     * Define the bindings for all of the content that will be displayed in the activity
     */
    private void initializeUiControls() {
        this.setContentView(R.layout.activity_net);

        this.hostedDialogs = new ArrayList<>();

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_net);
        this.setSupportActionBar(toolbar);

        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        this.sideNavigationMenu =  this.findViewById(R.id.nav_view);
        this.sideNavigationMenu.setNavigationItemSelectedListener(this);
        this.sideNavigationMenu.setCheckedItem(R.id.nav_net);

        View navigationMenuHeader = this.sideNavigationMenu.getHeaderView(0);
        navigationMenuHeader.setOnClickListener(new AppAboutButtonHandler(this));
        //--------------------------------------------------------------------------------
        LinearLayout bluetoothConnectionButton = this.findViewById(R.id.bluetooth_connection_button);
        bluetoothConnectionButton.setOnClickListener(new BluetoothConnectionButtonHandler(this));
        this.bluetoothConnectionButtonIcon = (ImageView) bluetoothConnectionButton.getChildAt(0);
        this.bluetoothConnectionButtonLabel = (TextView) bluetoothConnectionButton.getChildAt(1);

        LinearLayout connectionLogsButton = this.findViewById(R.id.connection_logs_button);
        connectionLogsButton.setOnClickListener(new ConnectionLogsButtonHandler(this));

        //---------------------------------------------------------------------------------
        this.gatewayIdLabel = this.findViewById(R.id.gateway_id);
        this.gatewayTypeLabel = this.findViewById(R.id.gateway_type);
        this.gatewayStatusLabel = this.findViewById(R.id.gateway_status);
        this.gatewayStatusCountdownLabel = this.findViewById(R.id.gateway_status_countdown);
        this.bluetoothStatusLabel = this.findViewById(R.id.bluetooth_status);
        this.bluetoothRssiLabel = this.findViewById(R.id.bluetooth_rssi);
        this.voltageLabel = this.findViewById(R.id.voltage);
        this.syncModeLabel = this.findViewById(R.id.sync_mode_label);
        this.hiddenTextButton = (TextView) this.findViewById(R.id.hidden_text_button);
        this.hiddenTextButton.setOnLongClickListener(new HiddenTextButtonHandler(this));

        //-------------------------------------------------------------------------------
        this.tabs = this.findViewById(R.id.tabs);
        this.hideAllTabsDependantOnGatewayType();

        //-------------------------------------------------------------------------------
        this.console = this.findViewById(R.id.console);
        this.console.setCursorVisible(false);
        this.console.setShowSoftInputOnFocus(false);
        this.console.setFocusable(false);
        this.console.setTextIsSelectable(true);
        this.console.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());
        this.console.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));
        this.console.setOnTouchListener(new ConsoleTouchHandler(this));

        //-------------------------------------------------------------------------------
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        this.additionalFeaturesPopup = (LinearLayout) inflater.inflate(R.layout.additional_features_popup, null);
        this.additionalFeaturesPopup.setOnClickListener(new AdditionalFeaturesHandler(this));
        //-------------------------------------------------------------------------------
        this.uploadDataActionButton = this.findViewById(R.id.upload_data_action_button);
        this.uploadDataActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom xb_send"));

        this.updateTimeActionButton = this.findViewById(R.id.update_time_action_button);
        this.updateTimeActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "time"));

        this.testNetworkActionButton = this.findViewById(R.id.test_network_action_button);
        this.testNetworkActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom xb_test"));

        this.scanBluetoothActionButton = this.findViewById(R.id.scan_bluetooth_action_button);
        this.scanBluetoothActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom scan"));

        this.readInstrumentActionButton = this.findViewById(R.id.read_instrument_action_button);
        this.readInstrumentActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom mux"));

        this.scanVibratingWireActionButton = this.findViewById(R.id.scan_vibrating_wire_action_button);
        this.scanVibratingWireActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom vw"));

        this.firmwareVersionActionButton = this.findViewById(R.id.firmware_version_action_button);
        this.firmwareVersionActionButton.setOnClickListener(new SimpleBluetoothCommandClickHandler(this, "ucom ver"));

        this.enterCommandActionButton = this.findViewById(R.id.enter_command_action_button);
        this.enterCommandActionButton.setOnClickListener(new EnterCommandActionButtonHandler(this));

        this.readingIntervalMenu = this.findViewById(R.id.reading_interval_menu);
        this.readingIntervalMenu.setOnClickListener(new ReadingIntervalMenuHandler(this));

        this.bluetoothScannerSwitch = this.findViewById(R.id.bluetooth_scanner_switch);
        this.bluetoothScannerSwitch.setOnCheckedChangeListener(new BluetoothScannerSwitchHandler(this));

        this.instrumentReaderSwitch = this.findViewById(R.id.instrument_reader_switch);
        this.instrumentReaderSwitch.setOnCheckedChangeListener(new InstrumentReaderSwitchHandler(this));

        this.vibratingWireScannerSwitch = this.findViewById(R.id.vibrating_wire_scanner_switch);
        this.vibratingWireScannerSwitch.setOnCheckedChangeListener(new VibratingWireScannerSwitchHandler(this));
        this.vibratingWirePortsFrequencyRanges = new HashMap<>();
        this.vibratingWireFrequencyRangeMenu = this.findViewById(R.id.vibrating_wire_frequency_range_menu);
        this.vibratingWireFrequencyRangeMenu.setOnClickListener(new VibratingWireFrequencyRangeMenuHandler(this));

        this.powerSaverSwitch = this.findViewById(R.id.power_saver_switch);
        this.powerSaverSwitch.setOnCheckedChangeListener(new PowerSaverSwitchHandler(this));

        this.timeZoneMenu = this.findViewById(R.id.time_zone_menu);
        this.timeZoneMenu.setOnClickListener(new TimeZoneMenuHandler(this));

        this.debuggerSwitch = this.findViewById(R.id.debugger_switch);
        this.debuggerSwitch.setOnCheckedChangeListener(new DebuggerSwitchHandler(this));
        //-------------------------------------------------------------------------------
        this.configPageChangeFlags = new HashMap<>();

        this.wifiConfig = new HashMap<>();
        this.wifiMacAddressLabel = this.findViewById(R.id.wifi_mac_address);
        this.wifiConfigForm = this.findViewById(R.id.wifi_config_form);

        this.wifiSwitch = this.findViewById(R.id.wifi_switch);
        this.wifiSwitch.setOnCheckedChangeListener(new WifiSwitchHandler(this));

        this.wifiSsidInput = this.findViewById(R.id.wifi_ssid_input);
        this.wifiSsidInput.setTag("xb_ssid");
        this.wifiSsidInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiSsidInput, "Wi-Fi"));

        this.wifiPasswordInput = this.findViewById(R.id.wifi_password_input);
        this.wifiPasswordInput.setTag("xb_pk");
        this.wifiPasswordInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiPasswordInput, "Wi-Fi"));

        this.wifiIpAssignmentModeDropdown = this.findViewById(R.id.wifi_ip_assignment_mode_dropdown);
        this.wifiIpAssignmentModeDropdown.setTag("wf_mode");

        this.wifiIpInput = this.findViewById(R.id.wifi_ip_input);
        this.wifiIpInput.setTag("wf_ip");
        this.wifiIpInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiIpInput, "Wi-Fi"));

        this.wifiNetworkGatewayInput = this.findViewById(R.id.wifi_network_gateway_input);
        this.wifiNetworkGatewayInput.setTag("wf_gateway");
        this.wifiNetworkGatewayInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiNetworkGatewayInput, "Wi-Fi"));

        this.wifiDnsServerInput = this.findViewById(R.id.wifi_dns_server_input);
        this.wifiDnsServerInput.setTag("wf_dns");
        this.wifiDnsServerInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiDnsServerInput, "Wi-Fi"));

        this.wifiSubnetMaskInput = this.findViewById(R.id.wifi_subnet_mask_input);
        this.wifiSubnetMaskInput.setTag("wf_mask");
        this.wifiSubnetMaskInput.addTextChangedListener(new ConfigChangeHandler(this, this.wifiSubnetMaskInput, "Wi-Fi"));
        this.wifiIpAssignmentModeDropdown.setOnItemSelectedListener(new WifiIpAssignmentModeDropdownChangeHandler(this));

        this.wifiReloadConfigButton = this.findViewById(R.id.wifi_reload_config_button);
        this.wifiReloadConfigButton.setOnClickListener(new WifiReloadConfigButtonHandler(this));
        this.wifiApplyConfigButton = this.findViewById(R.id.wifi_apply_config_button);

        this.wifiApplyConfigButton.setOnClickListener(new WifiApplyConfigButtonHandler(this, new View[]{
                this.wifiSsidInput,
                this.wifiPasswordInput,
                this.wifiIpAssignmentModeDropdown,
                this.wifiIpInput,
                this.wifiNetworkGatewayInput,
                this.wifiDnsServerInput,
                this.wifiSubnetMaskInput
        }));
        //-------------------------------------------------------------------------------
        this.ethernetConfig = new HashMap<>();
        this.ethernetMacAddressLabel = this.findViewById(R.id.ethernet_mac_address);
        this.ethernetConfigForm = this.findViewById(R.id.ethernet_config_form);
        this.ethernetSwitch = this.findViewById(R.id.ethernet_switch);
        this.ethernetSwitch.setOnCheckedChangeListener(new EthernetSwitchHandler(this));

        this.ethernetIpAssignmentModeDropdown = this.findViewById(R.id.ethernet_ip_assignment_mode_dropdown);
        this.ethernetIpAssignmentModeDropdown.setTag("lan_mode");

        this.ethernetIpInput = this.findViewById(R.id.ethernet_ip_input);
        this.ethernetIpInput.setTag("lan_ip");
        this.ethernetIpInput.addTextChangedListener(new ConfigChangeHandler(this, ethernetIpInput, "LAN"));

        this.ethernetNetworkGatewayInput = this.findViewById(R.id.ethernet_network_gateway_input);
        this.ethernetNetworkGatewayInput.setTag("lan_gateway");
        this.ethernetNetworkGatewayInput.addTextChangedListener(new ConfigChangeHandler(this, this.ethernetNetworkGatewayInput, "LAN"));
        
        this.ethernetDnsServerInput = this.findViewById(R.id.ethernet_dns_server_input);
        this.ethernetDnsServerInput.setTag("lan_dns");
        this.ethernetDnsServerInput.addTextChangedListener(new ConfigChangeHandler(this, ethernetDnsServerInput, "LAN"));
        
        this.ethernetSubnetMaskInput = this.findViewById(R.id.ethernet_subnet_mask_input);
        this.ethernetSubnetMaskInput.setTag("lan_mask");
        this.ethernetSubnetMaskInput.addTextChangedListener(new ConfigChangeHandler(this, ethernetSubnetMaskInput, "LAN"));
        this.ethernetIpAssignmentModeDropdown.setOnItemSelectedListener(new EthernetIpAssignmentModeDropdownChangeHandler(this));

        this.ethernetReloadConfigButton = this.findViewById(R.id.ethernet_reload_config_button);
        this.ethernetReloadConfigButton.setOnClickListener(new EthernetReloadConfigButtonHandler(this));
        this.ethernetApplyConfigButton = this.findViewById(R.id.ethernet_apply_config_button);

        this.ethernetApplyConfigButton.setOnClickListener(new EthernetApplyConfigButtonHandler(this, new View[]{
                this.ethernetIpAssignmentModeDropdown,
                this.ethernetIpInput,
                this.ethernetNetworkGatewayInput,
                this.ethernetDnsServerInput,
                this.ethernetSubnetMaskInput
        }));
        //-------------------------------------------------------------------------------
        this.cellularConfig = new HashMap<>();
        this.cellularConfigForm = this.findViewById(R.id.cellular_config_form);
        this.cellularIccidLabel = this.findViewById(R.id.cellular_iccid);
        this.cellularRssiLabel = this.findViewById(R.id.cellular_rssi);

        this.cellularApnInput = this.findViewById(R.id.cellular_apn_input);
        this.cellularApnInput.setTag("apn");
        this.cellularApnInput.addTextChangedListener(new ConfigChangeHandler(this, this.cellularApnInput, "LTE"));
        
        this.cellularBandDropdown = this.findViewById(R.id.cellular_band_dropdown);
        this.cellularBandDropdown.setTag("band");
        this.cellularBandDropdown.setOnItemSelectedListener(new ConfigChangeHandler(this, this.cellularBandDropdown, "LTE"));

        this.cellularReloadConfigButton = this.findViewById(R.id.cellular_reload_config_button);
        this.cellularReloadConfigButton.setOnClickListener(new CellularReloadConfigButtonHandler(this));

        this.cellularApplyConfigButton = this.findViewById(R.id.cellular_apply_config_button);
        this.cellularApplyConfigButton.setOnClickListener(new CellularApplyConfigButtonHandler(this, new View[]{
                this.cellularApnInput,
                this.cellularBandDropdown
        }));

        this.cellularDataSwitch = this.findViewById(R.id.cellular_data);
        this.cellularDataSwitch.setOnCheckedChangeListener(new CloudUploadSwitchHandler(this));

        this.healthUploadSwitch = this.findViewById(R.id.health_upload_switch);
        this.healthUploadSwitch.setOnCheckedChangeListener(new HealthUploadSwitchHandler(this));
        //-------------------------------------------------------------------------------
        this.cloudConfig = new HashMap<>();
        this.cloudConfigForm = this.findViewById(R.id.cloud_config_form);

        this.cloudUploadSwitch = this.findViewById(R.id.cloud_upload_switch);
        this.cloudUploadSwitch.setOnCheckedChangeListener(new CloudUploadSwitchHandler(this));

        this.cloudWebAddressInput = this.findViewById(R.id.cloud_web_address_input);
        this.cloudWebAddressInput.setTag("gdp_domain");
        this.cloudWebAddressInput.addTextChangedListener(new ConfigChangeHandler(this, this.cloudWebAddressInput, "VP"));

        this.cloudWebPortInput = this.findViewById(R.id.cloud_web_port_input);
        this.cloudWebPortInput.setTag("gdp_port");
        this.cloudWebPortInput.addTextChangedListener(new ConfigChangeHandler(this, this.cloudWebPortInput, "VP"));

        this.cloudWebUriInput = this.findViewById(R.id.cloud_web_uri_input);
        this.cloudWebUriInput.setTag("gdp_res");
        this.cloudWebUriInput.addTextChangedListener(new ConfigChangeHandler(this, this.cloudWebUriInput, "VP"));

        this.cloudWebUsernameInput = this.findViewById(R.id.cloud_web_username_input);
        this.cloudWebUsernameInput.setTag("gdp_auth_user");
        this.cloudWebUsernameInput.addTextChangedListener(new ConfigChangeHandler(this, this.cloudWebUsernameInput, "VP"));

        this.cloudWebPasswordInput = this.findViewById(R.id.cloud_web_password_input);
        this.cloudWebPasswordInput.setTag("gdp_auth_pass");
        this.cloudWebPasswordInput.addTextChangedListener(new ConfigChangeHandler(this, this.cloudWebPasswordInput, "VP"));

        this.cloudUploadIntervalDropdown = this.findViewById(R.id.cloud_upload_interval_dropdown);
        this.cloudUploadIntervalDropdown.setTag("xb_period");
        this.cloudUploadIntervalDropdown.setOnItemSelectedListener(new ConfigChangeHandler(this, this.cloudUploadIntervalDropdown, "VP"));

        this.cloudReloadConfigButton = this.findViewById(R.id.cloud_reload_config_button);
        this.cloudReloadConfigButton.setOnClickListener(new CloudReloadConfigButtonHandler(this));

        this.cloudApplyConfigButton = this.findViewById(R.id.cloud_apply_config_button);
        this.cloudApplyConfigButton.setOnClickListener(new CloudApplyConfigButtonHandler(this, new View[]{
                this.cloudWebAddressInput,
                this.cloudWebPortInput,
                this.cloudWebUriInput,
                this.cloudWebUsernameInput,
                this.cloudWebPasswordInput,
                this.cloudUploadIntervalDropdown
        }));

        this.tabs.addOnTabSelectedListener(new TabHandler(this, new Button[]{
                null,
                null,
                this.wifiApplyConfigButton,
                this.ethernetApplyConfigButton,
                this.cellularApplyConfigButton,
                this.cloudApplyConfigButton
        }));
        //-------------------------------------------------------------------------------
        this.disableAllUiControls();

    }

    /**
     * Handle Bluetooth device activity result
     *
     * @param requestCode Code indicating the requested action
     * @param resultCode  Code indicating the success of the action
     * @param data        The data from the activity initiated
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                this.importConfig(data.getData());
            }
        } else if (requestCode != ActivityResultRequestCode.CONNECT_BLUETOOTH) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ConnectingDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);

            String deviceMacAddress = data.getStringExtra("uuid");
            this.processText("Attempting to connect: " + deviceMacAddress, TextSource.LOCAL);

            BTService.startActionStopScan(this);
            // Initiate connection to device if XBee
            BTService.startActionConnect(this, deviceMacAddress, "xbee");
        }
    }

    /**
     * Read, decrypt and send back to the gateway a configuration file made by the export
     *
     * @param file The chosen configuration file
     */
    private void importConfig(Uri file) {
        try (InputStream in = this.getContentResolver().openInputStream(file)) {
            this.encrypted = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            this.decrypted = this.decryptText();
        } catch (IOException | RuntimeException e) {
            this.processText("Failed to read the configuration file.", TextSource.ERROR);
            return;
        }
        new ImportConfigCommandsSender(this, this.decrypted).start();
    }

    /**
     * Set the import export config file
     *
     * @param file The import export config file
     */
    public void setExportFile(File file) {
        this.exportFile = file;
    }

    public File getExportFile() {
        return this.exportFile;
    }

    public void updateExportConfigurationStatus (boolean bool){
        saveConfigurationStatus = bool;
        if (bool) exportText = "";
    }

    public boolean getExportConfigurationStatus(){
        return saveConfigurationStatus;
    }

    public String getExportText(){
        return exportText;
    }

    public String[] getExportConfigVars(){
        return EXPORTCONFIGVARS;
    }

    public void appendToConfig(String text){
        if(exportFile.exists()) {
            if (saveConfigurationStatus) {
                exportText += text.trim() + "\n";
            }
        }
    }

    //    ---------------------- IMPORT CONFIG FILE/DEBUG/BACKEND-------------------------------------------
    public String encryptText(){
        Log.v("Import Config","Encrypting...");
        //AES Encryption Function
        try {
            String passKey = "PASSKEY_PLACEHOLDER";
            String salt = "SALT_PLACEHOLDER";
            byte[] iv = new byte[16];
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            PBEKeySpec spec = new PBEKeySpec(passKey.toCharArray(), salt.getBytes(), 1000, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");

            //Encrypting the config file
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
            byte[] cipherText = cipher.doFinal(exportText.getBytes(StandardCharsets.UTF_8));

            //encodes the encrypted text with the Base64 library to utilize the Apache Commons library
            String encryptedText = Base64.encodeBase64String(cipherText);
            return encryptedText;
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        }  catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }
    public String decryptText(){
        Log.v("Import Config","Encrypting...");
        try {
            String passKey = "PASSKEY_PLACEHOLDER";
            String salt = "SALT_PLACEHOLDER";
            byte[] iv = new byte[16];
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            PBEKeySpec spec = new PBEKeySpec(passKey.toCharArray(), salt.getBytes(), 1000, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");

            //Decrypting the config file
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            // The encrypted text comes line-wrapped (encodeBase64String chunks it); the decoder takes no line breaks
            return new String(cipher.doFinal(Base64.decodeBase64(encrypted.replaceAll("\\s", ""))));
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            throw new RuntimeException(e);
        }
    }
    //    ----------------------DEFERRED COMMANDS-------------------------------------------
    /**
     * Start executing the specified command
     *
     * @param command               The command to be executed
     * @param forceWhenNotScheduled Whether to skip checking the gateway status when executing the command
     */
    public void sendDeferredCommand(String command, boolean forceWhenNotScheduled) {
        if (this.deferredCommandsBackgroundWorkers.get(command) != null) {
            this.markDeferredCommandComplete(command);
        }

        DeferredCommandBackgroundWorker commandBackgroundWorker =
                new DeferredCommandBackgroundWorker(this, command);
        commandBackgroundWorker.setIntervalMilliseconds(MathUtils.randomNumber(1000L, 3000L));
        commandBackgroundWorker.setMaxAttemptsCallback(this.deferredCommandBackgroundWorkerMaxAttemptsCallback);
        this.deferredCommandsBackgroundWorkers.put(command, commandBackgroundWorker);
        if (forceWhenNotScheduled || (this.gatewayStatus != null && this.gatewayStatus.equals("0"))) {
            commandBackgroundWorker.start();
        }
    }

    /**
     * Stop executing the specified command
     *
     * @param command The command to be stopped
     */
    void markDeferredCommandComplete(String command) {
        DeferredCommandBackgroundWorker commandBackgroundWorker = this.deferredCommandsBackgroundWorkers.get(command);
        if (commandBackgroundWorker != null) {
            commandBackgroundWorker.terminate();
            this.deferredCommandsBackgroundWorkers.remove(command);
        }
    }

    /**
     * Pause executing all the commands
     */
    void pauseDeferredCommands() {
        for (DeferredCommandBackgroundWorker commandBackgroundWorker : this.deferredCommandsBackgroundWorkers.values()) {
            commandBackgroundWorker.pauseWork();
        }
    }

    /**
     * Resume executing the commands
     */
    void resumeDeferredCommands() {
        for (DeferredCommandBackgroundWorker commandBackgroundWorker : this.deferredCommandsBackgroundWorkers.values()) {
            commandBackgroundWorker.resumeWork();
            if (commandBackgroundWorker.getState() == Thread.State.NEW) {
                commandBackgroundWorker.start();
            }
        }
    }

    /**
     * Stop executing all the commands
     */
    void clearDeferredCommands() {
        for (DeferredCommandBackgroundWorker commandBackgroundWorker : this.deferredCommandsBackgroundWorkers.values()) {
            commandBackgroundWorker.terminate();
        }

        this.deferredCommandsBackgroundWorkers.clear();
    }

    /**
     * Enable buttons according to the state of the gateway
     */
    void enableUiControlsAccordingToGatewayType() {
        this.disableAllUiControls();
        this.hideAllTabsDependantOnGatewayType();

        if (this.gatewayType != null) {
            switch (this.gatewayType) {
                case "Coordinator":
                    if (this.syncModeLabel.getText().toString().equals("Gateway Sync") ||
                            this.syncModeLabel.getText().toString().equals("Node Sync")) {
                        this.customViewsUtilities.enablePopupMenu(this.readingIntervalMenu);
                    }

                    if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)) {
                        this.customViewsUtilities.setTabVisibility(this.tabs, 2, true);
                        this.setWifiConfigState(true);

                        this.customViewsUtilities.setTabVisibility(this.tabs, 3, true);
                        this.setEthernetConfigState(true);
                    }
                    break;
                case "Wi-Fi/LAN":
                    this.customViewsUtilities.enablePopupMenu(this.readingIntervalMenu);
                    this.powerSaverSwitch.setEnabled(true);

                    findViewById(R.id.cloud_upload_interval_dropdown_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.cloud_upload_interval_dropdown).setVisibility(View.VISIBLE);
                    if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)) {
                        this.customViewsUtilities.setTabVisibility(this.tabs, 2, true);
                        this.setWifiConfigState(true);

                        this.customViewsUtilities.setTabVisibility(this.tabs, 3, true);
                        this.setEthernetConfigState(true);
                    }
                    break;
                case "Cellular":
                    this.customViewsUtilities.enablePopupMenu(this.readingIntervalMenu);

                    findViewById(R.id.cloud_upload_interval_dropdown_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.cloud_upload_interval_dropdown).setVisibility(View.VISIBLE);

                    if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)) {

                        this.customViewsUtilities.setTabVisibility(this.tabs, 4, true);
                        this.setCellularConfigState(true);
                    }
                    break;
            }
        }

        this.customViewsUtilities.enableButton(this.updateTimeActionButton);
        this.customViewsUtilities.enableButton(this.firmwareVersionActionButton);
        this.customViewsUtilities.enableButton(this.enterCommandActionButton);

        this.customViewsUtilities.enablePopupMenu(this.timeZoneMenu);
        this.debuggerSwitch.setEnabled(true);

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.BLUETOOTH_SCANNER)) {
            this.bluetoothScannerSwitch.setEnabled(true);

            if (this.bluetoothScannerEnabled) {
                this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
            }
        }

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.INSTRUMENT_READER)) {
            this.instrumentReaderSwitch.setEnabled(true);

            if (this.instrumentReaderEnabled) {
                this.customViewsUtilities.enableButton(this.readInstrumentActionButton);
            }
        }

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.VIBRATING_WIRE)) {
            this.vibratingWireScannerSwitch.setEnabled(true);

            if (this.vibratingWireScannerEnabled) {
                this.customViewsUtilities.enableButton(this.scanVibratingWireActionButton);
                this.customViewsUtilities.enablePopupMenu(this.vibratingWireFrequencyRangeMenu);
            }
        }

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)) {
            this.customViewsUtilities.enableButton(this.testNetworkActionButton);

            this.customViewsUtilities.setTabVisibility(this.tabs, 5, true);
            this.setCloudConfigState(true);

            this.healthUploadSwitch.setEnabled(true);

            if (this.cloudUploadEnabled) {
                this.customViewsUtilities.enableButton(this.uploadDataActionButton);
            }
        }
    }

    /**
     * Disable all tab buttons that are dependent on the gateway type
     */
    private void hideAllTabsDependantOnGatewayType() {
        this.customViewsUtilities.setTabVisibility(this.tabs, 2, false);
        this.customViewsUtilities.setTabVisibility(this.tabs, 3, false);
        this.customViewsUtilities.setTabVisibility(this.tabs, 4, false);
        this.customViewsUtilities.setTabVisibility(this.tabs, 5, false);
    }

    /**
     * Disable all buttons
     */
    void disableAllUiControls() {
        findViewById(R.id.cloud_upload_interval_dropdown_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.cloud_upload_interval_dropdown).setVisibility(View.INVISIBLE);
        this.customViewsUtilities.disableButton(this.uploadDataActionButton);
        this.customViewsUtilities.disableButton(this.updateTimeActionButton);
        this.customViewsUtilities.disableButton(this.testNetworkActionButton);
        this.customViewsUtilities.disableButton(this.scanBluetoothActionButton);
        this.customViewsUtilities.disableButton(this.readInstrumentActionButton);
        this.customViewsUtilities.disableButton(this.scanVibratingWireActionButton);
        this.customViewsUtilities.disableButton(this.firmwareVersionActionButton);
        this.customViewsUtilities.disableButton(this.enterCommandActionButton);

        this.customViewsUtilities.disablePopupMenu(this.readingIntervalMenu);
        this.customViewsUtilities.disableLabel(this.bluetoothScannerSwitch);
        this.bluetoothScannerSwitch.setEnabled(false);
        this.instrumentReaderSwitch.setEnabled(false);

        this.vibratingWireScannerSwitch.setEnabled(false);
        this.customViewsUtilities.disablePopupMenu(this.vibratingWireFrequencyRangeMenu);
        this.powerSaverSwitch.setEnabled(false);
        this.customViewsUtilities.disablePopupMenu(this.timeZoneMenu);

        this.debuggerSwitch.setEnabled(false);

        this.setWifiConfigState(false);
        this.setEthernetConfigState(false);
        this.setCellularConfigState(false);

        this.healthUploadSwitch.setEnabled(false);

        this.setCloudConfigState(false);
    }

    /**
     * Store the state of the console auto-scroll button
     *
     * @param enabled The status indicating console auto-scroll should be enabled
     */
    void setConsoleAutoScrollState(boolean enabled) {
        this.consoleAutoScrollEnabled = enabled;
    }

    /**
     * Get the current Bluetooth connection state
     *
     * @return true if Bluetooth is connected to a gateway, false otherwise
     */
    boolean isBluetoothConnected() {
        return this.bluetoothConnected;
    }

    /**
     * Update the current Bluetooth connection state
     *
     * @param status The desired Bluetooth connection state
     */
    void setBluetoothConnectionState(String status) {
        switch (status) {
            case "Disconnected":
                this.clearDeferredCommands();

                if (this.rssiTimer != null) {
                    this.rssiTimer.cancel();
                    this.rssiTimer.purge(); // Remove any cancelled tasks from the queue
                }
                if (this.btScanCountDownTimer != null) {
                    this.btScanCountDownTimer.cancel();
                    this.btScanCountDownTimer = null;
                }

                this.disableAllUiControls();

                this.bluetoothConnectionButtonIcon.setImageResource(R.drawable.connect_menu);
                this.bluetoothConnectionButtonLabel.setText(this.getString(R.string.connect_button_label));
                this.bluetoothStatusLabel.setText(status);
                this.bluetoothStatusLabel.setTextColor(this.getResources().getColor(R.color.colorPrimary, this.getTheme()));
                this.processText("Bluetooth disconnected.\r\n", TextSource.LOCAL);
                this.bluetoothConnected = false;
                this.gatewayFirmwareVersion = "";  // Reset the gateway firmware version
                break;
            case "Probing":
                this.softReset();

                this.bluetoothStatusLabel.setText(status);
                this.bluetoothStatusLabel.setTextColor(Color.BLUE);
                break;
            case "Connected":
                this.initSystemLogs();

                this.rssiTimer = new Timer("rssiTimer");
                this.rssiTimer.scheduleAtFixedRate(new RssiTimerTask(), 0, 5000);

                this.bluetoothConnectionButtonIcon.setImageResource(R.drawable.bluetooth_connect);
                this.bluetoothConnectionButtonLabel.setText(this.getString(R.string.disconnect_button_label));
                this.bluetoothStatusLabel.setText(status);
                this.bluetoothStatusLabel.setTextColor(Color.GREEN);
                this.processText("Bluetooth connected.\r\n", TextSource.LOCAL);
                this.bluetoothConnected = true;

                this.sendDeferredCommand("ucom details", true);

                this.firstRenderIncorrectDeviceWarning();
                break;
        }
    }

    /**
     * Start a new system log for this connection, beginning with the app name
     */
    private void initSystemLogs() {
        BTService.initializeSystemLog(); // Init new
        BTService.appendSystemLog("NetPoint"); //Default first line, shows the APP name
    }

    /**
     * Store the ID of a newly connected gateway device
     *
     * @param id The desired gateway ID
     */
    void setGatewayID(String id) {
        this.gatewayIdLabel.setText(id);
    }

    /**
     * Get the type of the connected gateway device
     *
     * @return The connected gateway type
     */
    String getGatewayType() {
        return this.gatewayType;
    }

    /**
     * Handle the type of the newly connected gateway device
     *
     * @param gatewayType The desired gateway type
     */
    void setGatewayType(String gatewayType) {
        this.gatewayType = gatewayType;

        if (this.gatewayType != null) {
            this.gatewayTypeLabel.setText(gatewayType);

            if (this.gatewayStatus != null) {
                this.enableUiControlsAccordingToGatewayType();
            }

            switch (this.gatewayType) {
                case "Cellular":
                    this.sendDeferredCommand("ucom details2", false);
                    break;
            }
        } else {
            this.gatewayTypeLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * Show alert dialog indicating whether the network test passed or failed
     *
     * @param testPassed The status endicating whether or not the test command passed
     */
    void showNetworkTestResultDialog(boolean testPassed) {
        if (testPassed) {
            AlertDialog.Builder networkTestSuccessAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Network Test Success!")
                    .setIcon(R.drawable.success_1)
                    .setMessage("The gateway is connected and able to communicate over network.")

                    .setPositiveButton("OK", null);
            networkTestSuccessAlertDialogBuilder.show();
        } else {
            AlertDialog.Builder networkTestFailureAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Network Test Failure!")
                    .setIcon(R.drawable.error_1)
                    .setMessage("The gateway is not connected to network.")
                    .setPositiveButton("DISMISS", null);
            networkTestFailureAlertDialogBuilder.show();
        }
    }

    /**
     * Interpret the sync mode message and update UI accordingly
     *
     * @param message The incoming message
     */
    void processSyncModeMessage(String message) {
        String syncMode = message.split(" ")[0];
        this.setSyncMode(syncMode);
    }

    /**
     * Update the label with the current sync mode of the connected gateway
     *
     * @param syncMode The desired sync mode
     */
    void setSyncMode(String syncMode) {
        List<String> displayOptions = Arrays.asList(this.getResources().getStringArray(R.array.mesh_mode_options));
        List<String> valueOptions = Arrays.asList(this.getResources().getStringArray(R.array.mesh_mode_values));

        int index = valueOptions.indexOf(syncMode);
        if (index > -1) {
            this.syncModeLabel.setText(displayOptions.get(index));
        }

        this.updateReadIntervalField(syncMode);
    }

    /**
     * Update the UI controls for reading interval of the instrument reader
     *
     * @param code The current sync mode code
     */
    void updateReadIntervalField(String code) {
        this.customViewsUtilities.disablePopupMenu(this.readingIntervalMenu);

        if ("Coordinator".equals(this.gatewayType) &&
                (code.equals("1") || code.equals("0"))) {
            this.customViewsUtilities.enablePopupMenu(this.readingIntervalMenu);
        }
    }

    /**
     * Handle the instrument reading interval of a newly connected gateway device
     *
     * @param readingIntervalValue The desired reading interval
     */
    void setInstrumentReadingInterval(String readingIntervalValue) {
        if (readingIntervalValue != null) {
            List<String> displayOptions = Arrays.asList(this.getResources().getStringArray(R.array.read_interval));
            List<String> valueOptions = Arrays.asList(this.getResources().getStringArray(R.array.read_interval_value));

            int index = valueOptions.indexOf(StringUtils.padStringLeft(readingIntervalValue, 2, '0'));
            if (index > -1) {
                this.customViewsUtilities.setPopupMenuChoice(this.readingIntervalMenu, index, displayOptions.get(index));
            } else {
                this.customViewsUtilities.setPopupMenuChoice(this.readingIntervalMenu, null, getString(R.string.dropdown_placeholder));
            }
        } else {
            this.customViewsUtilities.setPopupMenuChoice(this.readingIntervalMenu, null, getString(R.string.dropdown_placeholder));
        }
    }

    /**
     * Get the state of the Bluetooth scanner on the connected gateway device
     *
     * @return true if the gateway Bluetooth scanner is enabled, false otherwise
     */
    boolean isBluetoothScannerEnabled() {
        return this.bluetoothScannerEnabled;
    }

    /**
     * Enable or disable the Bluetooth scanner switch
     *
     * @param enabled The status for the desired Bluetooth scanner state
     */
    void setBluetoothScannerState(boolean enabled) {
        this.markDeferredCommandComplete("ucom bt");

        this.bluetoothScannerEnabled = enabled;
        this.bluetoothScannerSwitch.setChecked(this.bluetoothScannerEnabled);

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.BLUETOOTH_SCANNER)
                && this.bluetoothScannerEnabled && this.gatewayStatus != null && this.gatewayStatus.equals("0")) {
            this.customViewsUtilities.enableButton(this.scanBluetoothActionButton);
        } else {
            this.customViewsUtilities.disableButton(this.scanBluetoothActionButton);
        }
    }

    /**
     * Get the state of the instrument reader on the connected gateway device
     *
     * @return true if the gateway instrument reader is enabled, false otherwise
     */
    boolean isInstrumentReaderEnabled() {
        return this.instrumentReaderEnabled;
    }

    /**
     * Enable or disable the instrument reader switch
     *
     * @param enabled  The status for the desired instrument reader state
     */
    void setInstrumentReaderState(boolean enabled) {
        this.markDeferredCommandComplete("ucom muxs");

        this.instrumentReaderEnabled = enabled;
        this.instrumentReaderSwitch.setChecked(this.instrumentReaderEnabled);

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.INSTRUMENT_READER)
                && this.instrumentReaderEnabled && this.gatewayStatus != null && this.gatewayStatus.equals("0")) {
            this.customViewsUtilities.enableButton(this.readInstrumentActionButton);
        } else {
            this.customViewsUtilities.disableButton(this.readInstrumentActionButton);
        }
    }

    /**
     * Get the state of the vibrating wire scanner on the connected gateway device
     *
     * @return true if the gateway vibrating wire scanner is enabled, false otherwise
     */
    boolean isVibratingWireScannerEnabled() {
        return this.vibratingWireScannerEnabled;
    }

    /**
     * Enable or disable the vibrating wire scanner switch
     *
     * @param enabled The status for the desired vibrating wire scanner state
     */
    void setVibratingWireScannerState(boolean enabled) {
        this.markDeferredCommandComplete("ucom vibe");

        this.vibratingWireScannerEnabled = enabled;
        this.vibratingWireScannerSwitch.setChecked(this.vibratingWireScannerEnabled);

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.VIBRATING_WIRE)
                && this.vibratingWireScannerEnabled && this.gatewayStatus != null && this.gatewayStatus.equals("0")) {
            this.customViewsUtilities.enableButton(this.scanVibratingWireActionButton);
            this.customViewsUtilities.enablePopupMenu(this.vibratingWireFrequencyRangeMenu);
        } else {
            this.customViewsUtilities.disableButton(this.scanVibratingWireActionButton);
            this.customViewsUtilities.disablePopupMenu(this.vibratingWireFrequencyRangeMenu);
        }
    }

    /**
     * Get the configured frequency range of the specified vibrating wire port on the connected gateway device
     *
     * @param portId The vibrating wire port ID
     * @return int[] The configured start and span values
     */
    int[] getVibratingWirePortFrequencyRange(String portId) {
        return this.vibratingWirePortsFrequencyRanges.get(portId);
    }

    /**
     * Handle setting the frequency range for the specified vibrating wire port on the connected gateway device
     *
     * @param portId     The vibrating wire port ID
     * @param startValue The desired start value
     * @param spanValue  The desired span value
     */
    void setVibratingWirePortFrequencyRange(String portId, int startValue, int spanValue) {
        this.markDeferredCommandComplete("ucom freq");

        this.vibratingWirePortsFrequencyRanges.put(portId, new int[]{startValue, spanValue});
    }

    /**
     * Show alert dialog indicating all items have been been applied to the gateway
     */
    void showVibratingWireFrequencyRangeConfigConfirmation() {
        this.batchTaskCompleteRunnable.run();

        AlertDialog.Builder vibratingWireFrequencyRangeConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("VW Frequency Range Configuration Complete!")
                .setIcon(R.drawable.success_1)
                .setMessage("Configuration of the vibrating wire ports' frequency ranges has been applied successfully.")

                .setPositiveButton("OK", null);
        vibratingWireFrequencyRangeConfigConfirmationAlertDialogBuilder.show();
    }

    /**
     * Display the additional features popup
     */
    public void displayAdditionalFeatures(){
        Log.v("LOOK HERE", "Triggered Additional Features Popup!");
        this.additionalFeaturesPopup.performClick();
    }

    /**
     * Get the state of the gateway power saver function
     *
     * @return true if the gateway power saver is enabled, false otherwise
     */
    boolean isPowerSaverEnabled() {
        return this.powerSaverEnabled;
    }

    /**
     * Enable or disable the power saver switch
     *
     * @param enabled The status for the desired power saver state
     */
    void setPowerSaverState(boolean enabled) {
        this.markDeferredCommandComplete("ucom battery");

        this.powerSaverEnabled = enabled;
        this.powerSaverSwitch.setChecked(this.powerSaverEnabled);
    }

    /**
     * Handle setting the time zone of the connected gateway device
     *
     * @param timeZoneValue The desired time zone value
     */
    void setTimeZone(String timeZoneValue) {
        this.markDeferredCommandComplete("ucom utc");

        if (timeZoneValue != null) {
            List<String> timeZoneOptions = Arrays.asList(this.getResources().getStringArray(R.array.time_zone_offsets));

            int index = timeZoneOptions.indexOf(timeZoneValue);
            if (index > -1) {
                this.customViewsUtilities.setPopupMenuChoice(this.timeZoneMenu, index, timeZoneOptions.get(index));
            } else {
                this.customViewsUtilities.setPopupMenuChoice(this.timeZoneMenu, null, getString(R.string.dropdown_placeholder));
            }
        } else {
            this.customViewsUtilities.setPopupMenuChoice(this.timeZoneMenu, null, getString(R.string.dropdown_placeholder));
        }
    }

    /**
     * Get the debug state of the gateway device
     *
     * @return true if the gateway debug mode is enabled, false otherwise
     */
    boolean isDebuggerEnabled() {
        return this.debuggerEnabled;
    }

    /**
     * Enable or disable the debugger switch
     *
     * @param enabled The status for the desired debugger state
     */
    void setDebuggerState(boolean enabled) {
        this.markDeferredCommandComplete("ucom debug");

        this.debuggerEnabled = enabled;
        this.debuggerSwitch.setChecked(this.debuggerEnabled);
    }

    /**
     * Return whether the changed state on a given page
     *
     * @param configPage The configuration page subject
     * @return true if the configuration page has changed, false otherwise
     */
    boolean configPageChanged(String configPage) {
        Boolean changed = this.configPageChangeFlags.get(configPage);
        if (changed != null) {
            return changed;
        }

        return false;
    }

    /**
     * Set the data changed state on a given page
     *
     * @param configPage The configuration page subject
     * @param changed    The desired change state
     */
    void markConfigPageChanged(String configPage, boolean changed) {
        this.configPageChangeFlags.put(configPage, changed);
    }

    /**
     * Handle setting the Wi-Fi MAC address of a newly connected gateway device
     *
     * @param macAddress The desired Wi-Fi MAC address
     */
    void setWifiMacAddress(String macAddress) {
        if (macAddress != null && !macAddress.trim().equals("")) {
            this.wifiMacAddressLabel.setText(StringUtils.insertDelimiter(macAddress.toUpperCase(), '-', 2));
        } else {
            this.wifiMacAddressLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * Get the state of the Wi-Fi functionality of the connected gateway device
     *
     * @return true if Wi-Fi is enabled, false otherwise
     */
    boolean isWifiEnabled() {
        return this.wifiEnabled;
    }

    /**
     * Update the state of the Wi-Fi functionality of the connected gateway device
     *
     * @param enabled The desired Wi-Fi state
     */
    void setWifiState(boolean enabled) {
        this.markDeferredCommandComplete("ucom wifi");

        this.batchTaskCompleteRunnable.run();

        this.wifiEnabled = enabled;
        this.wifiSwitch.setChecked(this.wifiEnabled);

        if (this.wifiEnabled) {
            this.wifiConfigForm.setVisibility(View.VISIBLE);
        } else {
            this.wifiConfigForm.setVisibility(View.GONE);
        }
    }

    /**
     * Handle updating the UI upon the connected gateway reporting Wi-Fi configuration as fields being updated
     *
     * @param key   The command corresponding to which field is to be updated
     * @param value The desired field value
     */
    boolean setWifiConfig(String key, String value) {
        String field = key;
        String assignmentMode = this.wifiConfig.get("wf_mode");
        switch (key) {
            case "wifi_ip":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "wf_ip";
                }
                break;
            case "wifi_gateway":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "wf_gateway";
                }
                break;
            case "wifi_dns":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "wf_dns";
                }
                break;
            case "wifi_mask":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "wf_mask";
                }
                break;
            default:
                this.markDeferredCommandComplete("ucom " + key);
                break;
        }

        this.wifiConfig.put(key, value);

        View configField = this.wifiConfigForm.findViewWithTag(field);
        if (configField != null) {
            if (configField instanceof EditText) {
                ((EditText) configField).setText(value);
            } else if (configField instanceof Spinner) {
                this.customViewsUtilities.setDropdownMenuChoice((Spinner) configField, value);
            }
        }

        switch (key) {
            case "wf_mode":
                this.setWifiIpAssignmentModeDependantFieldsState();

                if (value.equalsIgnoreCase("DHCP")) {
                    this.clearWifiIpAssignmentModeDependantFields();
                } else if (value.equalsIgnoreCase("Static") && this.wifiConfig.get("wf_ip") != null) {
                    String[] ipAssignmentModeDependantCommands = new String[]{
                            "wf_ip", "wf_gateway", "wf_dns", "wf_mask"
                    };
                    for (String ipAssignmentModeDependantCommand : ipAssignmentModeDependantCommands) {
                        String ipAssignmentModeDependantCommandValue = this.wifiConfig.get(ipAssignmentModeDependantCommand);
                        if (ipAssignmentModeDependantCommandValue != null) {
                            this.setWifiConfig(
                                    ipAssignmentModeDependantCommand,
                                    ipAssignmentModeDependantCommandValue
                            );
                        }
                    }
                }
                break;
            case "wf_ip":
            case "wf_gateway":
            case "wf_dns":
            case "wf_mask":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    this.clearWifiIpAssignmentModeDependantFields();
                }
                break;
        }

        return true;
    }

    /**
     * Handle the completion of reloading Wi-Fi configuration, showing an alert dialog if it failed
     *
     * @param result Whether the reloading succeeded
     */
    void notifyWifiConfigReloaded(boolean result) {
        this.markDeferredCommandComplete("ucom get_wf");

        this.batchTaskCompleteRunnable.run();

        this.clearHostedDialogs();

        if (result) {
            this.markConfigPageChanged("Wi-Fi", false);
        } else {
            AlertDialog.Builder wifiConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Reloading Wi-Fi Configuration Failed!")
                    .setIcon(R.drawable.error_1)
                    .setMessage("Reloading Wi-Fi configuration has failed.")
                    .setPositiveButton("DISMISS", null);
            wifiConfigConfirmationAlertDialogBuilder.show();
        }
    }

    /**
     * Clear the Wi-Fi fields to the default state
     */
    void clearWifiConfig() {
        this.wifiConfig.clear();

        this.setWifiMacAddress(null);
        this.setWifiState(false);
        this.wifiSsidInput.setText("");
        this.wifiPasswordInput.setText("");
        this.wifiIpAssignmentModeDropdown.setSelection(0);
        this.clearWifiIpAssignmentModeDependantFields();
    }

    /**
     * Enable or disable all the controls related to changing Wi-Fi configuration
     *
     * @param enabled The status for the desired Wi-Fi configuration controls state
     */
    void setWifiConfigState(boolean enabled) {
        enabled = this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)
                && enabled;

        this.wifiSwitch.setEnabled(enabled);
        this.wifiSsidInput.setEnabled(enabled);
        this.wifiPasswordInput.setEnabled(enabled);
        this.wifiIpAssignmentModeDropdown.setEnabled(enabled);
        this.setWifiIpAssignmentModeDependantFieldsState();
        this.wifiReloadConfigButton.setEnabled(enabled);
        this.wifiApplyConfigButton.setEnabled(enabled);
    }

    /**
     * Disable or enable all the controls related to changing Wi-Fi configuration that are assignment mode dependant
     */
    void setWifiIpAssignmentModeDependantFieldsState() {
        boolean enabled = this.wifiIpAssignmentModeDropdown.isEnabled()
                && this.wifiIpAssignmentModeDropdown.getSelectedItem().toString().equalsIgnoreCase("Static");
        this.wifiIpInput.setEnabled(enabled);
        this.wifiNetworkGatewayInput.setEnabled(enabled);
        this.wifiDnsServerInput.setEnabled(enabled);
        this.wifiSubnetMaskInput.setEnabled(enabled);
    }

    /**
     * Set the controls related to changing Wi-Fi configuration that are assignment mode dependant to their default state
     */
    void clearWifiIpAssignmentModeDependantFields() {
        this.wifiIpInput.setText("0.0.0.0");
        this.wifiNetworkGatewayInput.setText("0.0.0.0");
        this.wifiDnsServerInput.setText("0.0.0.0");
        this.wifiSubnetMaskInput.setText("0.0.0.0");
    }

    /**
     * Show alert dialog indicating Wi-Fi configuration success or failure
     *
     * @param result Whether applying the configuration succeeded
     */
    void showWifiConfigConfirmationDialog(boolean result) {
        this.batchTaskCompleteRunnable.run();

        this.clearHostedDialogs();

        if (result) {
            this.markConfigPageChanged("Wi-Fi", false);

            AlertDialog.Builder wifiConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Wi-Fi Configuration Complete!")
                    .setIcon(R.drawable.success_1)
                    .setMessage("Wi-Fi configuration has been applied successfully. " +
                            "Please allow some time for the configuration to take effect, and for the gateway to connect to the network.")
                    .setPositiveButton("OK", null);
            wifiConfigConfirmationAlertDialogBuilder.show();
        } else {
            this.clearWifiIpAssignmentModeDependantFields();

            AlertDialog.Builder wifiConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Wi-Fi Configuration Failed!")
                    .setIcon(R.drawable.error_1)
                    .setMessage("Applying Wi-Fi configuration has failed.")
                    .setPositiveButton("DISMISS", null);
            wifiConfigConfirmationAlertDialogBuilder.show();
        }
    }

    /**
     * Handle setting the Ethernet MAC address of a newly connected gateway device
     *
     * @param macAddress The desired Ethernet MAC address
     */
    void setEthernetMacAddress(String macAddress) {
        if (macAddress != null && !macAddress.trim().equals("")) {
            this.ethernetMacAddressLabel.setText(StringUtils.insertDelimiter(macAddress.toUpperCase(), '-', 2));
        } else {
            this.ethernetMacAddressLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * Get the state of the Ethernet functionality of the connected gateway device
     *
     * @return true if Ethernet is enabled, false otherwise
     */
    boolean isEthernetEnabled() {
        return this.ethernetEnabled;
    }

    /**
     * Update the state of the Ethernet functionality of the connected gateway device
     *
     * @param enabled The desired Ethernet state
     */
    void setEthernetState(boolean enabled) {
        this.markDeferredCommandComplete("ucom lan");

        this.batchTaskCompleteRunnable.run();

        this.ethernetEnabled = enabled;
        this.ethernetSwitch.setChecked(this.ethernetEnabled);

        if (this.ethernetEnabled) {
            this.ethernetConfigForm.setVisibility(View.VISIBLE);
        } else {
            this.ethernetConfigForm.setVisibility(View.GONE);
        }
    }

    /**
     * Handle updating the UI upon the connected gateway reporting Ethernet configuration as fields being updated
     *
     * @param key   The command corresponding to which field is to be updated
     * @param value The desired field value
     */
    boolean setEthernetConfig(String key, String value) {
        String field = key;
        String assignmentMode = this.ethernetConfig.get("lan_mode");
        switch (key) {
            case "eth_ip":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "lan_ip";
                }
                break;
            case "eth_gateway":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "lan_gateway";
                }
                break;
            case "eth_dns":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "lan_dns";
                }
                break;
            case "eth_mask":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    field = "lan_mask";
                }
                break;
            default:
                this.markDeferredCommandComplete("ucom " + key);
                break;
        }

        this.ethernetConfig.put(key, value);

        View configField = this.ethernetConfigForm.findViewWithTag(field);
        if (configField != null) {
            if (configField instanceof EditText) {
                ((EditText) configField).setText(value);
            } else if (configField instanceof Spinner) {
                this.customViewsUtilities.setDropdownMenuChoice((Spinner) configField, value);
            }
        }

        switch (key) {
            case "lan_mode":
                this.setEthernetIpAssignmentModeDependantFieldsState();

                if (value.equalsIgnoreCase("DHCP")) {
                    this.clearEthernetIpAssignmentModeDependantFields();
                } else if (value.equalsIgnoreCase("Static") && this.ethernetConfig.get("lan_ip") != null) {
                    String[] ipAssignmentModeDependantCommands = new String[]{
                            "lan_ip", "lan_gateway", "lan_dns", "lan_mask"
                    };
                    for (String ipAssignmentModeDependantCommand : ipAssignmentModeDependantCommands) {
                        String ipAssignmentModeDependantCommandValue = this.ethernetConfig.get(ipAssignmentModeDependantCommand);
                        if (ipAssignmentModeDependantCommandValue != null) {
                            this.setEthernetConfig(
                                    ipAssignmentModeDependantCommand,
                                    ipAssignmentModeDependantCommandValue
                            );
                        }
                    }
                }
                break;
            case "lan_ip":
            case "lan_gateway":
            case "lan_dns":
            case "lan_mask":
                if (assignmentMode != null && assignmentMode.equalsIgnoreCase("DHCP")) {
                    this.clearEthernetIpAssignmentModeDependantFields();
                }
                break;
        }

        return true;
    }

    /**
     * Clear the Ethernet fields to the default state
     */
    void clearEthernetConfig() {
        this.ethernetConfig.clear();

        this.setEthernetMacAddress(null);
        this.setEthernetState(false);
        this.ethernetIpAssignmentModeDropdown.setSelection(0);
        this.clearEthernetIpAssignmentModeDependantFields();
    }

    /**
     * Handle the completion of reloading Ethernet configuration, showing an alert dialog if it failed
     *
     * @param result Whether the reloading succeeded
     */
    void notifyEthernetConfigReloaded(boolean result) {
        this.markDeferredCommandComplete("ucom get_lan");

        this.batchTaskCompleteRunnable.run();

        this.clearHostedDialogs();

        if (result) {
            this.markConfigPageChanged("LAN", false);
        } else {
            AlertDialog.Builder ethernetConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Reloading Ethernet Configuration Failed!")
                    .setIcon(R.drawable.error_1)
                    .setMessage("Reloading Ethernet configuration has failed.")
                    .setPositiveButton("DISMISS", null);
            ethernetConfigConfirmationAlertDialogBuilder.show();
        }
    }

    /**
     * Enable or disable all the controls related to changing Ethernet configuration
     *
     * @param enabled The status for the desired Ethernet configuration controls state
     */
    void setEthernetConfigState(boolean enabled) {
        enabled = this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)
                && enabled;

        this.ethernetSwitch.setEnabled(enabled);
        this.ethernetIpAssignmentModeDropdown.setEnabled(enabled);
        this.setEthernetIpAssignmentModeDependantFieldsState();
        this.ethernetReloadConfigButton.setEnabled(enabled);
        this.ethernetApplyConfigButton.setEnabled(enabled);
    }

    /**
     * Enable or disable all the controls related to changing Ethernet configuration that are assignment mode dependant
     */
    void setEthernetIpAssignmentModeDependantFieldsState() {
        boolean enabled = this.ethernetIpAssignmentModeDropdown.isEnabled()
                && this.ethernetIpAssignmentModeDropdown.getSelectedItem().toString().equalsIgnoreCase("Static");
        this.ethernetIpInput.setEnabled(enabled);
        this.ethernetNetworkGatewayInput.setEnabled(enabled);
        this.ethernetDnsServerInput.setEnabled(enabled);
        this.ethernetSubnetMaskInput.setEnabled(enabled);
    }

    /**
     * Set the controls related to changing Ethernet configuration that are assignment mode dependant to their default state
     */
    void clearEthernetIpAssignmentModeDependantFields() {
        this.ethernetIpInput.setText("0.0.0.0");
        this.ethernetNetworkGatewayInput.setText("0.0.0.0");
        this.ethernetDnsServerInput.setText("0.0.0.0");
        this.ethernetSubnetMaskInput.setText("0.0.0.0");
    }

    /**
     * Show alert dialog indicating Ethernet configuration success or failure
     *
     * @param result Whether applying the configuration succeeded
     */
    void showEthernetConfigConfirmationDialog(boolean result) {
        this.batchTaskCompleteRunnable.run();

        this.clearHostedDialogs();

        if (result) {
            this.markConfigPageChanged("LAN", false);

            AlertDialog.Builder ethernetConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Ethernet Configuration Complete!")
                    .setIcon(R.drawable.success_1)
                    .setMessage("Ethernet configuration has been applied successfully. " +
                            "Please allow some time for the configuration to take effect, and for the gateway to connect to the network.")
                    .setPositiveButton("OK", null);
            ethernetConfigConfirmationAlertDialogBuilder.show();
        } else {
            this.clearEthernetIpAssignmentModeDependantFields();

            AlertDialog.Builder ethernetConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Ethernet Configuration Failed!")
                    .setIcon(R.drawable.error_1)
                    .setMessage("Applying Ethernet configuration has failed.")
                    .setPositiveButton("DISMISS", null);
            ethernetConfigConfirmationAlertDialogBuilder.show();
        }
    }

    /**
     * Handle setting the ICCID of a newly connected gateway device
     *
     * @param iccid The desired cellular ICCID
     */
    void setCellularIccid(String iccid) {
        if (iccid != null && !iccid.trim().equals("")) {
            this.cellularIccidLabel.setText(iccid);
        } else {
            this.cellularIccidLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * Handle setting the cellular received signal strength indicator value of the connected gateway
     *
     * @param rssi The desired received signal strength indicator
     */
    void setCellularRssi(int rssi) {
        this.cellularRssiLabel.setText(StringUtils.formatRssiReading(rssi));
    }

    /**
     * Handle updating the UI upon the connected gateway reporting cellular configuration as fields being updated
     *
     * @param key   The command corresponding to which field is to be updated
     * @param value The desired field value
     */
    boolean setCellularConfig(String key, String value) {
        this.markDeferredCommandComplete("ucom " + key);

        this.cellularConfig.put(key, value);

        View configField = this.cellularConfigForm.findViewWithTag(key);
        if (configField != null) {
            if (configField instanceof EditText) {
                ((EditText) configField).setText(value);
            } else if (configField instanceof Spinner) {
                this.customViewsUtilities.setDropdownMenuChoice((Spinner) configField, value);
            }
        }

        return true;
    }

    /**
     * Clear the cellular fields to the default state
     */
    void clearCellularConfig() {
        this.cellularConfig.clear();

        this.setCellularIccid(null);
        this.cellularRssiLabel.setText(R.string.unavailable_dash_symbol);
        this.cellularApnInput.setText("");
        this.cellularBandDropdown.setSelection(0);
    }

    /**
     * Enable or disable all the controls related to changing cellular configuration
     *
     * @param enabled The status for the desired cellular configuration controls state
     */
    void setCellularConfigState(boolean enabled) {
        enabled = this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)
                && enabled;

        this.cellularApnInput.setEnabled(enabled);
        this.cellularBandDropdown.setEnabled(enabled);
        this.cellularReloadConfigButton.setEnabled(enabled);
        this.cellularApplyConfigButton.setEnabled(enabled);
    }

    /**
     * Show alert dialog indicating Cellular configuration success
     */
    void showCellularConfigConfirmationDialog() {
        this.batchTaskCompleteRunnable.run();

        this.markConfigPageChanged("LTE", false);

        AlertDialog.Builder vwInstrumentConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Cellular Configuration Complete!")
                .setIcon(R.drawable.success_1)
                .setMessage("Cellular configuration has been applied successfully.")
                .setPositiveButton("OK", null);
        vwInstrumentConfigConfirmationAlertDialogBuilder.show();
    }

    /**
     * Get the state of the cloud data upload functionality of the connected gateway device
     *
     * @return true if cloud data upload is enabled, false otherwise
     */
    boolean isCloudUploadEnabled() {
        return this.cloudUploadEnabled;
    }

    /**
     * Handle updating the UI upon the connected gateway transmitting its VP client upload state
     *
     * @param enabled The desired VP client upload state
     */
    void setCloudUploadState(boolean enabled) {
        this.markDeferredCommandComplete("ucom upload");

        this.batchTaskCompleteRunnable.run();

        this.cloudUploadEnabled = enabled;

        this.cloudUploadSwitch.setChecked(this.cloudUploadEnabled);
        this.cellularDataSwitch.setChecked(this.cloudUploadEnabled);

        if (this.cloudUploadEnabled) {
            this.cloudConfigForm.setVisibility(View.VISIBLE);
            this.healthUploadSwitch.setVisibility(View.VISIBLE);
        } else {
            this.cloudConfigForm.setVisibility(View.GONE);
            this.healthUploadSwitch.setVisibility(View.GONE);
        }

        if (this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)
                && this.cloudUploadEnabled && this.gatewayStatus != null && this.gatewayStatus.equals("0")) {
            this.customViewsUtilities.enableButton(this.uploadDataActionButton);
        } else {
            this.customViewsUtilities.disableButton(this.uploadDataActionButton);
        }
    }

    /**
     * Get the state of the gateway health data upload
     *
     * @return true if health data upload is enabled, false otherwise
     */
    boolean isHealthUploadEnabled() {
        return this.healthUploadEnabled;
    }

    /**
     * Update the health upload switch and mark the gateway as idle
     *
     * @param enabledMSR Whether health upload is enabled
     */
    void setHealthUploadState(boolean enabledMSR){
        this.healthUploadEnabled = enabledMSR;
        this.healthUploadSwitch.setChecked(enabledMSR);
        this.setGatewayStatus("0");
    }
    /**
     * Handle updating the UI upon the connected gateway reporting VP client configuration as fields being updated
     *
     * @param key   The command corresponding to which field is to be updated
     * @param value The desired field value
     */
    boolean setCloudConfig(String key, String value) {
        switch (key) {
            case "gdp_domain":
                if (value.equalsIgnoreCase("None")) {
                    this.sendDeferredCommand("ucom gdp_ip", false);
                    return false;
                } else if (value.equals("0.0.0.0")) {
                    return false;
                }
                break;
            case "xb_period":
                List<String> displayOptions = Arrays.asList(this.getResources().getStringArray(R.array.upload_interval));
                List<String> valueOptions = Arrays.asList(this.getResources().getStringArray(R.array.upload_interval_values));

                int index = valueOptions.indexOf(value);
                if (index > -1) {
                    value = displayOptions.get(index);
                }
                break;
        }

        this.markDeferredCommandComplete("ucom " + key);

        this.cloudConfig.put(key, value);

        View configField = this.cloudConfigForm.findViewWithTag(key);
        if (configField != null) {
            if (configField instanceof EditText) {
                ((EditText) configField).setText(value);
            } else if (configField instanceof Spinner) {
                this.customViewsUtilities.setDropdownMenuChoice((Spinner) configField, value);
            }
        }

        return true;
    }

    /**
     * Handle populating all VantagePoint configuration fields based on the given information
     *
     * @param webAddress     The desired web address
     * @param webPort        The desired web port
     * @param webUri         The desired resource URI
     * @param userName       The desired username
     * @param pwd            The desired password
     * @param uploadInterval The desired upload interval dropdown position
     */
    void fillCloudConfig(String webAddress, String webPort, String webUri, String userName, String pwd, Integer uploadInterval) {
        this.cloudConfig.clear();

        this.cloudWebAddressInput.setText(webAddress);
        this.cloudWebPortInput.setText(webPort);
        this.cloudWebUriInput.setText(webUri);
        this.cloudWebUsernameInput.setText(userName);
        this.cloudWebPasswordInput.setText(pwd);
        this.cloudUploadIntervalDropdown.setSelection(uploadInterval);
    }

    /**
     * Clear the VantagePoint fields to the default state
     */
    void clearCloudConfig() {
        this.cloudConfig.clear();

        this.cloudWebAddressInput.setText("");
        this.cloudWebPortInput.setText("");
        this.cloudWebUriInput.setText("");
        this.cloudWebUsernameInput.setText("");
        this.cloudWebPasswordInput.setText("");
        this.cloudUploadIntervalDropdown.setSelection(0);
    }

    /**
     * Enable or disable all the controls related to changing VantagePoint configuration
     *
     * @param enabled The status for the desired VantagePoint configuration controls state
     */
    void setCloudConfigState(boolean enabled) {
        enabled = this.isGatewayHardwareCapability(GatewayHardwareCapabilities.NETWORKING)
                && enabled;

        this.cloudUploadSwitch.setEnabled(enabled);
        this.healthUploadSwitch.setEnabled(enabled);
        this.cellularDataSwitch.setEnabled(enabled);
        this.cloudWebAddressInput.setEnabled(enabled);
        this.cloudWebPortInput.setEnabled(enabled);
        this.cloudWebUriInput.setEnabled(enabled);
        this.cloudWebUsernameInput.setEnabled(enabled);
        this.cloudWebPasswordInput.setEnabled(enabled);
        this.cloudUploadIntervalDropdown.setEnabled(enabled);
        this.cloudReloadConfigButton.setEnabled(enabled);
        this.cloudApplyConfigButton.setEnabled(enabled);
    }

    /**
     * Show alert dialog indicating VantagePoint configuration success
     */
    void showCloudConfigConfirmationDialog() {
        this.batchTaskCompleteRunnable.run();

        this.markConfigPageChanged("VP", false);

        AlertDialog.Builder monnitClientConfigConfirmationAlertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("VantagePoint Configuration Complete!")
                .setIcon(R.drawable.success_1)
                .setMessage("VantagePoint configuration has been applied successfully. " +
                        "You may manually trigger an upload by pressing the \"Upload Data\" button from the \"Control\" page.")
                .setPositiveButton("OK", null);
        monnitClientConfigConfirmationAlertDialogBuilder.show();
    }

    /**
     * Get the current state of the connected gateway device
     *
     * @return The gateway's current state
     */
    String getGatewayStatus() {
        return this.gatewayStatus;
    }

    /**
     * Update the current state of the connected gateway device
     *
     * @param status The desired device state
     */
    void setGatewayStatus(String status) {
        this.gatewayStatus = status;
        if (this.btScanCountDownTimer != null) {
            this.btScanCountDownTimer.cancel();
            this.btScanCountDownTimer = null;
        }
        this.pauseDeferredCommands();

        this.disableAllUiControls();

        if (this.gatewayStatus != null) {
            switch (this.gatewayStatus) {
                case "0":
                    this.gatewayStatusLabel.setText("Idle");
                    this.gatewayStatusLabel.setTextColor(Color.GREEN);
                    this.enableUiControlsAccordingToGatewayType();
                    this.resumeDeferredCommands();
                    break;
                case "1":
                    this.gatewayStatusLabel.setText("BT scan");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    this.startBTScanCountDown();
                    break;
                case "2":
                    this.gatewayStatusLabel.setText("Reading instrument");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
                case "3":
                    this.gatewayStatusLabel.setText("VW scan");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
                case "4":
                    this.gatewayStatusLabel.setText("Uploading data");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
                case "5":
                    this.gatewayStatusLabel.setText("Coordinating mesh");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
                case "6":
                    this.gatewayStatusLabel.setText("Preparing for mesh wakeup");

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
                default:
                    this.gatewayStatusLabel.setText(this.gatewayStatus);

                    this.gatewayStatusLabel.setTextColor(Color.BLUE);
                    break;
            }
        } else {
            this.gatewayStatusLabel.setTextColor(Color.BLACK);
            this.gatewayStatusLabel.setText(R.string.unavailable_dash_symbol);
        }
    }

    /**
     * Start the Bluetooth scan countdown timer
     */
    private void startBTScanCountDown() {
        TextView gatewayStatusLabel = this.findViewById(R.id.gateway_status);
        this.btScanCountDownTimer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (gatewayStatusLabel != null) {
                    gatewayStatusLabel.setText("BT Scanning " + (millisUntilFinished / 1000) % 60 + "...");
                    gatewayStatusLabel.setTextColor(Color.BLUE);
                }
            }

            public void onFinish() {
                if (gatewayStatusLabel != null) {
                    gatewayStatusLabel.setText("Idle");
                    gatewayStatusLabel.setTextColor(Color.GREEN);
                }
            }
        }.start();
    }

    /**
     * Get the value for the specified Xbee hardware capability bitmask
     *
     * @param hardwareCapabilityFlag The desired Xbee hardware capability bitmask
     * @return true if the flag is enabled, false otherwise
     */
    private boolean isGatewayHardwareCapability(byte hardwareCapabilityFlag) {
        return (this.gatewayHardwareCapabilities & hardwareCapabilityFlag) == hardwareCapabilityFlag;
    }

    /**
     * Store th enewly connected gateway's hardware capabilities bitmask and enable/disable UI controls according to the gateway's type and status
     *
     * @param gatewayHardwareCapabilities The desired Xbee hardware capabilities bitmask
     */
    void setGatewayHardwareCapabilities(byte gatewayHardwareCapabilities) {
        this.gatewayHardwareCapabilities = gatewayHardwareCapabilities;
        if (this.gatewayStatus != null) {
            this.enableUiControlsAccordingToGatewayType();
        }
    }

    /**
     * Display the current Bluetooth signal strength on the dashboard
     *
     * @param rssi The current Bluetooth signal strength reading
     */
    void setBluetoothRssi(int rssi) {
        this.bluetoothRssiLabel.setText(StringUtils.formatRssiReading(rssi));
    }

    /**
     * Display the battery voltage of the connected gateway on the dashboard
     *
     * @param voltage The current battery voltage reading
     */
    void setVoltage(float voltage) {
        this.voltageLabel.setText(Float.toString(voltage));
    }

    /**
     * Check the time on a connected device
     *
     * @param gatewayTimeString The timestamp reported by the gateway
     */
    void checkGatewayDateTime(String gatewayTimeString) {
        DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

        LocalDateTime localDateTime = LocalDateTime.now();

        boolean timeNeedsUpdate = true;
        try {
            LocalDateTime gatewayTime = LocalDateTime.parse(gatewayTimeString, timestampFormat);
            timeNeedsUpdate = Math.abs(ChronoUnit.SECONDS.between(localDateTime, gatewayTime)) > 30;
        } catch (DateTimeParseException e) {
            // Do nothing
        }

        String statusMessage = "Connected gateway's time: " + gatewayTimeString + "\n\nLocal (mobile app) time: " + localDateTime.format(timestampFormat);
        this.processText(statusMessage, TextSource.LOCAL);

        // Create AlertDialog Builder
        if (timeNeedsUpdate) {
            AlertDialog.Builder updateNeededAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Time Update Needed!")
                    .setIcon(R.drawable.alert_icon)
                    .setMessage(statusMessage + "\n\nThe time difference is more than 30 seconds. Do you wish to update the connected gateway's time now?")
                    .setPositiveButton("YES", new TimeUpdateConfirmationDialogYesButtonHandler(this))
                    .setNegativeButton("NO", null);
            updateNeededAlertDialogBuilder.show();
        } else {
            AlertDialog.Builder timeOkAlertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle("Time is up-to-date!")
                    .setIcon(R.drawable.success_1)
                    .setMessage(statusMessage + "\n\nThe time difference is within acceptable 30 seconds margin.\n\nWith the time being up to date, the timezone will be set based on your local location when you press OK.")
                    .setPositiveButton("OK", new UpdateTimeAndTimezoneHandler(null, this, null));
            timeOkAlertDialogBuilder.show();
        }
    }

    /**
     * Fetch the firmware version if unknown, otherwise validate it against the health feature minimum
     */
    private void firmwareLockHealthFeature(){

        //Checks to see if the device is an updated version, do not allow button to be pressed and switch to work unless they update the firmware
        if (gatewayFirmwareVersion.equals("")) {
            BTService.startActionSendCommand(this,"ucom ver");
        }else {
            this.validateGatewayHealthMinimumFirmware();
        }
    }

    private boolean validateGatewayHealthMinimumFirmware() {
        String newName = this.gatewayFirmwareVersion;
        String[] splitName = newName.split(" ");
        String type = splitName[0];
        Double version = Double.parseDouble(splitName[1]);
        Log.v("LOOK HERE", "Validating gateway");
        Log.v("LOOK HERE", "Type:"+type+" Version:"+version);

        switch (type) {
            case "Blu900GW":
                if (version < 2.138) {
                    AlertDialog.Builder checkFirmwareAlertDialogBuilder = new AlertDialog.Builder(this)
                            .setTitle("Firmware Version")
                            .setMessage("The minimum version supported for this feature is 2.138.\nTo use this feature, please OTA update your gateway firmware.")
                            .setPositiveButton("DISMISS", null);
                    checkFirmwareAlertDialogBuilder.show();
                    return false;
                }
                return true;
            case "BluCell":
                if (version < 2.41) {
                    AlertDialog.Builder checkFirmwareAlertDialogBuilder = new AlertDialog.Builder(this)
                            .setTitle("Firmware Version")
                            .setMessage("The minimum version supported for this feature is 2.41.\nTo use this feature, please OTA update your gateway firmware.")
                            .setPositiveButton("DISMISS", null);
                    checkFirmwareAlertDialogBuilder.show();
                    return false;
                }
                return true;
            case "BluGate":
                if (version < 2.428) {
                    AlertDialog.Builder checkFirmwareAlertDialogBuilder = new AlertDialog.Builder(this)
                            .setTitle("Firmware Version")
                            .setMessage("The minimum version supported for this feature is 2.428.\nTo use this feature, please OTA update your gateway firmware.")
                            .setPositiveButton("DISMISS", null);
                    checkFirmwareAlertDialogBuilder.show();
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Show the Xbee Network firmware dialog box on the screen
     */
    void displayFirmwareVersion(String firmwareVersion) {
        AlertDialog.Builder firmwareAlertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Firmware Version")
                .setMessage(firmwareVersion)
                .setPositiveButton("DISMISS", null);
        firmwareAlertDialogBuilder.show();
    }

    /**
     * Load the menu overlay
     *
     * @param menu The menu  the overlay will be added to
     * @return true if the menubar is displayed, false otherwise
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Display an alert dialog with the appropriate information when a list item has been selected
     *
     * @param item The MenuItem object that was selected
     * @return true if an actionable item was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            AlertDialog.Builder versionAlertDialogBuilder = new AlertDialog.Builder(this);
            versionAlertDialogBuilder.setTitle("About " + this.getString(R.string.menu_net));
            versionAlertDialogBuilder.setMessage(R.string.netpoint_desc);

            versionAlertDialogBuilder.setPositiveButton("OK", null);
            versionAlertDialogBuilder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initiate file selection for use during import configuration
     */
    public void selectFile(){
        Intent chooseFile = new Intent();
        chooseFile.setType("*/*");
        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(chooseFile, "Choose Directory"), REQUEST_FILE);
    }

    /**
     * Handle messages to be output to the console
     *
     * @param text   The text to display in the console
     * @param source The text source
     */
    void processText(String text, TextSource source) {
        //Text color
        SpannableStringBuilder spannable = new SpannableStringBuilder();

        // Append the prefix depending on from who the message came
        switch (source) {
            case REMOTE:

                //Gray
                spannable.append("<" + text, new ForegroundColorSpan(Color.parseColor("#808080")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case LOCAL:
                //Color: Blue
                spannable.append("\n>" + text, new ForegroundColorSpan(Color.parseColor("#1E72BA")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case ERROR:
                //Color: Orange
                spannable.append("\nERROR: " + text, new ForegroundColorSpan(Color.parseColor("#E95E2D")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        // Append the message with a line terminator
        if (!spannable.toString().endsWith("\n")) {
            spannable.append("\n");
        }

        BTService.log(spannable); // Append to local log
        BTService.appendLog("NetPoint", spannable.toString()); // Append to record

        // Append the message to console
        this.console.append(spannable);
        // Force roll-down the console if auto-scroll is enabled
        if (this.consoleAutoScrollEnabled) {
            this.console.setSelection(this.console.getText().length());
        }
    }
}
