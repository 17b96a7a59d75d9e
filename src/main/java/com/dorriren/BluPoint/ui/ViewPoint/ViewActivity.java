/*
 * Drives one screen that shows live and stored readings for one instrument reached over a
 * Bluetooth link, plus a text console and settings panels for tilt and vibrating-wire instruments.
 * BTService and the BaseActivity callbacks feed events in: connection-state changes go to
 * setBluetoothConnectionState, switch and new-reading messages resolve currentInstrument and
 * currentReading on background threads, and results are posted back to the UI thread to refill the
 * two table adapters and labels. Outgoing commands go through sendDeferredCommand, which keeps one
 * retrying worker per command text in a map until it is marked complete or cleared. The connected
 * flag, the worker map and the tilt and wire fields are shared by these paths. shutdown must run
 * on onStop and onDestroy so workers stop, the link drops and the receiver is released.
 */
package com.dorriren.BluPoint.ui.ViewPoint;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Database.Readings;
import com.dorriren.BluPoint.R;
import com.dorriren.BluPoint.Utilities.MathUtils;
import com.dorriren.BluPoint.Utilities.StringUtils;
import com.dorriren.BluPoint.ui.utilities.CustomViewsUtilities;
import com.dorriren.BluPoint.ui.utilities.SimpleTabSwitcher;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.stream.Collectors;

/**
 * One activity holds all screen state. Most handlers are small helper classes constructed with
 * this activity, and they call back into the package-private methods below.
 */
public class ViewActivity extends BaseActivity {

    //initializes at the setup page
    private LinearLayout deviceConfigButton;
    /**
     * Tapping opens the SaveReadingsMenu. Its label is filled from the "save_interval" preference
     * during setup.
     */
    private LinearLayout saveReadingIntervalButton;
    private LinearLayout changeViewButton;
    /**
     * Disabled until wire settings arrive. It is shown and enabled only when the instrument is
     * handled as a wire type, and it is hidden again on disconnect.
     */
    private LinearLayout vibratingWireFrequencyRangeMenu;
    /**
     * This radio group chooses the units of the first table. A twin group for the second table is
     * kept in step with it by the listeners set up in initializeUiControls.
     */
    private RadioGroup dataTableUnitRadioGroup;
    /**
     * Read-only log view. processText appends to it, and it auto-scrolls to the end while
     * consoleAutoScrollEnabled is true.
     */
    private EditText console;
    private LinearLayout enterCommandActionButton;

    private NavigationView sideNavigationMenu;

    //details
    private TextView deviceBoreholeLabel;
    private TextView deviceUUIDLabel;
    private TextView deviceIdLabel;
    private TextView deviceLevelLabel;
    private TextView deviceVoltageLabel;
    private TextView deviceZeroTimeStampLabel;
    private TextView deviceLocationLabel;
    private TextView bluetoothRssiLabel;

    private RecyclerView dataTable1View;
    private RecyclerView dataTable2View;

    private TextView readingsStatus;
    private LinearLayout readingsStatusSection;

    private TextView bluetoothStatusLabel;
    private ImageView bluetoothConnectionButtonIcon;
    private TextView bluetoothConnectionButtonLabel;
    private TextView deviceTimeStampLabel;
    private TextView deviceDateStampLabel;

    private TabLayout tabs;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Set only by the "Connected" and "Disconnected" branches of setBluetoothConnectionState.
     * shutdown reads it to decide whether a disconnect must be requested.
     */
    private boolean bluetoothConnected = false;    //linked to bluetooth status showing as 'connected'
    /**
     * Cleared and set through setConsoleAutoScrollState. softReset turns it back on.
     */
    private boolean consoleAutoScrollEnabled = true;
    private CustomViewsUtilities customViewsUtilities;
    /**
     * Keyed by exact command text, so at most one worker exists per command. Sending the same text
     * again replaces the running worker instead of adding a second one.
     */
    private HashMap<String, DeferredCommandBackgroundWorker> deferredCommandsBackgroundWorkers;
    private DeferredCommandBackgroundWorkerMaxAttemptsCallback deferredCommandBackgroundWorkerMaxAttemptsCallback;
    private HashMap<String, int[]> vibratingWirePortsFrequencyRanges;

    /**
     * Written from background threads in onSwitchInstrument, and may be set to null when no
     * database match exists. Every reader checks for null before use.
     */
    private Instruments currentInstrument;
    private String instID;
    /**
     * Latest reading shown. It comes from the live BTService cache first and falls back to the
     * database in instrumentSwitched.
     */
    Readings currentReading;

    DataAdapter adapter1;
    DataAdapter2 adapter2;

    AppDatabase db;

    /**
     * False while the first table and header are visible. True while the second table and header
     * are shown instead.
     */
    private Boolean moreData = false;
    private Boolean modbus_details = false;
    /**
     * Makes the special-instrument UI be enabled at most once per connection. It is reset to false
     * only when the state changes to "Disconnected".
     */
    private boolean notified = false;

    /**
     * Wire settings keyed by port string. Each value is the whole comma-split line from
     * onNewWireProperty, so element 0 repeats the port.
     */
    HashMap<String, String[]> wireSettingsData;

    //TILT
    double tempOffset = 0;
    int zUpValue = 0;
    /**
     * Index into the tilt_modes string array and the value sent with "ucom tilt_mode". setTiltMode
     * maps 0 to 3 to labels and panel visibility.
     */
    int tiltModeValue = 0;
    /**
     * Gains are kept rounded to four significant digits, both when the user enters them and when
     * the device reports them.
     */
    double tiltGainX = 0;
    double tiltGainY = 0;
    double tiltGainZ = 0;
    int tiltOffsetX = 0;
    int tiltOffsetY = 0;
    int tiltOffsetZ = 0;

    /**
     * Created fresh on every "Connected" state and cancelled on "Disconnected", because a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer rssiTimer;

    CustomViewsUtilities getCustomViewsUtilities() {
        return customViewsUtilities;
    }

    //Loading up
    //The onCreate method creates the class
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //creates AppDatabase
        db = AppDatabase.getDatabase(getApplication());

        //instantiate utilities
        customViewsUtilities = new CustomViewsUtilities(this);

        //instantiate broadcast receiver
        broadcastReceiver = new BroadcastReceiver(this);

        //instantiate list for holding deferred commands
        deferredCommandsBackgroundWorkers = new HashMap<>();

        //instantiate callback for reaching max attempts when
        //executing deferred commands
        deferredCommandBackgroundWorkerMaxAttemptsCallback = new DeferredCommandBackgroundWorkerMaxAttemptsCallback(this);

        //initialize controls in UI
        initializeUiControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker fragment's receiver may already be gone. Any failure is only logged so that
        // shutdown below still runs.
        try {
            if (mWorkerFragment != null) {
                mWorkerFragment.unregisterReceiver(this);
            }
        } catch (Exception e) {
            Log.d("SensorViewerActivity", "Failed to unregister");
        }

        //stop all running services and activities
        shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shutdown in onStop set the receiver to null. Coming back to the foreground creates a new
        // one so broadcasts are received again.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver(this);
        }
        sideNavigationMenu.setCheckedItem(R.id.nav_viewpoint);
    }

    @Override
    protected void onStop() {
        super.onStop();
        shutdown();
    }

    /**
     * Whatever the instrument, this first disables everything and then re-enables only the command
     * entry button. The tilt and wire controls are switched on separately by
     * enableUISpecialInstruments.
     */
    private void enableUiControlsAccordingToMeshDeviceType() {
        disableAllUiControls();

        //enable utility always-available controls
        customViewsUtilities.enableButton(enterCommandActionButton);

    }

    /**
     * The tilt panels are hidden here and brought back only by the tilt branch of
     * enableUISpecialInstruments and by setTiltMode.
     */
    private void disableAllUiControls() {

        //disable utility controls
        customViewsUtilities.disableButton(enterCommandActionButton);
        customViewsUtilities.disablePopupMenu(vibratingWireFrequencyRangeMenu);

        //hide special instrument settings
        findViewById(R.id.tilt_settings).setVisibility(View.GONE);
        findViewById(R.id.tilt_ref_box).setVisibility(View.GONE);
        findViewById(R.id.tilt_z_up).setVisibility(View.GONE);
    }

    /**
     * Order matters: workers are stopped before the link drops so none keep retrying on a closed
     * connection. The receiver is unregistered last.
     */
    private void shutdown() {
        //shutdown deferred commands
        clearDeferredCommands();

        //disconnect bluetooth if currently connected
        if (bluetoothConnected) {
            // The label is updated right away instead of waiting for a disconnect event, because
            // the receiver is about to be removed and could not deliver one.
            BTService.startActionDisconnect(this);
            setBluetoothConnectionState("Disconnected");
        }

        //unsubscribe broadcast receiver
        if (broadcastReceiver != null) {
            // Android throws IllegalArgumentException when a receiver that is not registered is
            // unregistered. Nulling the field keeps a second shutdown from trying again.
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Called on "Probing". It clears device labels to the dash placeholder and blanks the time
     * stamps so nothing from the last device is left on screen, then returns to the first tab.
     */
    private void softReset() {
        setConsoleAutoScrollState(true);
        deviceIdLabel.setText(R.string.unavailable_dash_symbol);

        bluetoothRssiLabel.setText(R.string.unavailable_dash_symbol);

        deviceUUIDLabel.setText(R.string.unavailable_dash_symbol);
        deviceVoltageLabel.setText(R.string.unavailable_dash_symbol);
        deviceLevelLabel.setText(R.string.unavailable_dash_symbol);
        deviceBoreholeLabel.setText(R.string.unavailable_dash_symbol);
        deviceZeroTimeStampLabel.setText("");
        deviceTimeStampLabel.setText("");
        deviceDateStampLabel.setText("");

        tabs.selectTab(tabs.getTabAt(0));
        enableUiControlsAccordingToMeshDeviceType();
    }

    @Override
    protected void drawAbout() {
        super.drawAbout();
    }

    /**
     * Builds the whole screen. Each view reference is looked up once here and cached in a field,
     * so it must run after setContentView and before any handler or callback touches those fields.
     */
    private void initializeUiControls() {
        //sets this class as the view page
        setContentView(R.layout.activity_view);

        //set the toolbar title
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_view);
        setSupportActionBar(toolbar);

        //sets up the side menus
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        //sets up NavBar, set header
        sideNavigationMenu = findViewById(R.id.nav_view);
        sideNavigationMenu.setNavigationItemSelectedListener(this);
        sideNavigationMenu.setCheckedItem(R.id.nav_viewpoint);
        View headerLayout = sideNavigationMenu.getHeaderView(0);
        // Tapping the drawer header opens the about screen through AppAboutButtonHandler.
        headerLayout.setOnClickListener(new AppAboutButtonHandler(this));


        //data table handler
        dataTable1View = findViewById(R.id.data_body_1);
        // Both tables are vertical lists. Only one is visible at a time, and both adapters get the
        // same instrument and reading whenever data changes.
        dataTable1View.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter1 = new DataAdapter(this);
        dataTable1View.setAdapter(adapter1);

        dataTable2View = findViewById(R.id.data_body_2);
        dataTable2View.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter2 = new DataAdapter2(this);
        dataTable2View.setAdapter(adapter2);

        //handles the "No Connection/No Reading Available button"
        readingsStatus = findViewById(R.id.readingStatus);
        readingsStatusSection = findViewById(R.id.readingStatusSection);


        //setups connection section standby button
        LinearLayout bluetoothConnectionButton = findViewById(R.id.bluetooth_connection_button);
        bluetoothConnectionButton.setOnClickListener(new BluetoothConnectionButtonHandler(this));
        // The icon and label are taken by child position, so the bluetooth button layout must keep
        // the image first and the text second.
        bluetoothConnectionButtonIcon = (ImageView) bluetoothConnectionButton.getChildAt(0);
        bluetoothConnectionButtonLabel = (TextView) bluetoothConnectionButton.getChildAt(1);

        //sets up the logs button
        LinearLayout connectionLogsButton = findViewById(R.id.connection_logs_button);
        connectionLogsButton.setOnClickListener(new ConnectionLogsButtonHandler(this));

        //shows info of connected device on the top
        deviceIdLabel = findViewById(R.id.bt_name);
        bluetoothStatusLabel = findViewById(R.id.bluetooth_status);
        bluetoothRssiLabel = findViewById(R.id.bluetooth_rssi);
        deviceUUIDLabel = findViewById(R.id.bt_uuid);
        deviceVoltageLabel = findViewById(R.id.voltage);
        deviceLevelLabel = findViewById(R.id.inst_lev);
        deviceBoreholeLabel = findViewById(R.id.inst_bore);
        deviceLocationLabel = findViewById(R.id.inst_loc);

        //gives something immediately when you open the data view
        if (currentInstrument != null) {
            currentReading = BTService.getLiveReading(currentInstrument.getInstrumentID());

            Log.v("Look here", "initializeUiControls going to call adapter 1, adapter2");
            if (currentReading != null) {
                Log.v("Look here", "initializeUiControls going to call adapter 1, adapter2");
                adapter1.setData(currentInstrument, currentReading);
                adapter1.notifyDataSetChanged();

                adapter2.setData(currentInstrument, currentReading);
                adapter2.notifyDataSetChanged();
            }
        }

        deviceZeroTimeStampLabel = findViewById(R.id.zero_date_time);
        deviceTimeStampLabel = findViewById(R.id.timestamp);
        deviceDateStampLabel = findViewById(R.id.datestamp);

        //handles save reading button
        saveReadingIntervalButton = findViewById(R.id.save_reading_interval_menu);

        //sets up a check on if 'auto save readings interval' has been set yet
        TextView autoSaveValue = findViewById(R.id.save_reading_interval_value);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The preference is a string. The default "-1" means it was never set, which shows
        // "Manual". A non-numeric stored value would throw NumberFormatException here.
        int saveIntervalString = Integer.parseInt(preferences.getString("save_interval", "-1"));
        if (saveIntervalString != -1) {
            // Only 60, 30, 10, 5 and 0 have labels, where 0 means every reading. Any other stored
            // number leaves the label as the layout defined it.
            switch (saveIntervalString) {
                case 60:
                    autoSaveValue.setText("60 Seconds");
                    break;
                case 30:
                    autoSaveValue.setText("30 Seconds");
                    break;
                case 10:
                    autoSaveValue.setText("10 Seconds");
                    break;
                case 5:
                    autoSaveValue.setText("5 Seconds");
                    break;
                case 0:
                    autoSaveValue.setText("All Readings");
                    break;
            }
        } else {
            autoSaveValue.setText("Manual");
        }
        saveReadingIntervalButton.setOnClickListener(new SaveReadingsMenu(this));

        //handles unit conversion
        dataTableUnitRadioGroup = findViewById(R.id.units_group);

        // Copies the first group's choice to the second group, then redraws both tables so they
        // show the new units. Any choice other than reading_1 selects reading_2_b.
        RadioGroup.OnCheckedChangeListener rdc1 = (group, checkedId) -> {
            RadioGroup rdg2 = findViewById(R.id.units_group_2);
            if (checkedId == R.id.reading_1) {
                rdg2.check(R.id.reading_1_b);
            } else {
                rdg2.check(R.id.reading_2_b);
            }
            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();

        };

        // Mirror of rdc1 for the second group. Only the group of the visible table has a listener
        // at any time, and the hidden group just follows it.
        RadioGroup.OnCheckedChangeListener rdc2 = (group, checkedId) -> {
            RadioGroup rdg1 = findViewById(R.id.units_group);
            if (checkedId == R.id.reading_1_b) {
                rdg1.check(R.id.reading_1);
            } else {
                rdg1.check(R.id.reading_2);
            }
            adapter1.notifyDataSetChanged();
            adapter2.notifyDataSetChanged();

        };

        dataTableUnitRadioGroup.setOnCheckedChangeListener(rdc1);

        changeViewButton = (LinearLayout) findViewById(R.id.more_data_button);
        // Toggles between the two tables and headers and moves the unit listener to the group that
        // is now visible, so the user's unit choice keeps both groups in step.
        changeViewButton.setOnClickListener(view -> {
            // Code here executes on main thread after user presses button
            RadioGroup rdg1 = findViewById(R.id.units_group);

            RadioGroup rdg2 = findViewById(R.id.units_group_2);


            if (!moreData) {
                moreData = true;
                findViewById(R.id.data_head_1).setVisibility(View.GONE);
                findViewById(R.id.data_head_2).setVisibility(View.VISIBLE);


                findViewById(R.id.data_body_1).setVisibility(View.GONE);
                findViewById(R.id.data_body_2).setVisibility(View.VISIBLE);

                // Removing the first group's listener stops the hidden group from driving the
                // visible one while the second table is shown.
                rdg1.setOnCheckedChangeListener(null);
                rdg2.setOnCheckedChangeListener(rdc2);
            } else {
                moreData = false;
                findViewById(R.id.data_head_1).setVisibility(View.VISIBLE);
                findViewById(R.id.data_head_2).setVisibility(View.GONE);


                findViewById(R.id.data_body_1).setVisibility(View.VISIBLE);
                findViewById(R.id.data_body_2).setVisibility(View.GONE);

                rdg1.setOnCheckedChangeListener(rdc1);
                rdg2.setOnCheckedChangeListener(null);
            }
        });

        //handles Vibrating wire menu for frequency ranges
        wireSettingsData = new HashMap<>();
        vibratingWirePortsFrequencyRanges = new HashMap<>();
        vibratingWireFrequencyRangeMenu = findViewById(R.id.vibrating_wire_frequency_range_menu);
        // The handler gets the same map object that onNewWireProperty fills and onWireRefreshClick
        // clears, so it always sees the current port settings.
        vibratingWireFrequencyRangeMenu.setOnClickListener(new VibratingWireFrequencyRangeMenuHandler(this, wireSettingsData));

        //tab handler
        tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new SimpleTabSwitcher(this));

        //handle console
        console = findViewById(R.id.console);
        // The console is read-only: no cursor, no soft keyboard and no focus, but text can still
        // be selected and copied through the custom selection callbacks.
        console.setCursorVisible(false);

        console.setShowSoftInputOnFocus(false);
        console.setFocusable(false);
        console.setTextIsSelectable(true);
        console.setCustomSelectionActionModeCallback(new ConsoleSelectionHandler());
        console.setCustomInsertionActionModeCallback(new ConsoleSelectionHandler(ConsoleSelectionHandler.Mode.INSERTION));
        // The touch handler gets this activity, presumably so it can call
        // setConsoleAutoScrollState when the user scrolls the console.
        console.setOnTouchListener(new ConsoleTouchHandler(this));

        //handle command box
        enterCommandActionButton = findViewById(R.id.enter_command_action_button);
        enterCommandActionButton.setOnClickListener(new EnterCommandActionButtonHandler(this));

        // Code to handle "modbus details" drop down button
        deviceConfigButton = findViewById(R.id.modbus_toggle_button);
        // Shows or hides the two modbus sections together. modbus_details records which state is
        // on screen.
        deviceConfigButton.setOnClickListener(view -> {
            if (!modbus_details) {
                modbus_details = true;
                findViewById(R.id.modbus_selection).setVisibility(View.VISIBLE);
                findViewById(R.id.modbus_buttons).setVisibility(View.VISIBLE);

            } else {
                modbus_details = false;
                findViewById(R.id.modbus_selection).setVisibility(View.GONE);
                findViewById(R.id.modbus_buttons).setVisibility(View.GONE);
            }

        });

        //--- HANDLERS FOR TILT SETTINGS BUTTONS ---//

        //Hook up send command
        enterCommandActionButton = findViewById(R.id.enter_command_action_button);
        enterCommandActionButton.setOnClickListener(new EnterCommandActionButtonHandler(this));


        // Each tilt button sends a fixed command through the deferred path, so it is retried until
        // marked complete, like any other command.
        View streamdata = findViewById(R.id.tilt_raw_value_button);
        streamdata.setOnClickListener(view -> {
            sendDeferredCommand("ucom tilt");
        });

        //requests the current tilt reference
        View getRefButton = findViewById(R.id.tilt_get_ref_button);
        getRefButton.setOnClickListener(view -> {
            sendDeferredCommand("ucom tilt_ref");
        });

        //sets a new tilt reference
        View setRefButton = findViewById(R.id.tilt_set_ref_button);
        setRefButton.setOnClickListener(view -> {
            sendDeferredCommand("ucom tilt_ref_set");
        });

        // The dialog starts with the current offset. On OK the value is sent as whole hundredths:
        // 1.5 becomes "ucom temp 150", rounded to the nearest hundredth.
        findViewById(R.id.tilt_temp_offset).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Temperature Offset");
            builder.setMessage("Set a value between -40.00C and +85.00C: ");

            final EditText input = new EditText(ViewActivity.this);
            input.setText(Double.toString(tempOffset));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // Input that is empty or not a number is ignored. No range check is made against
                // the limits shown in the message.
                try {
                    tempOffset = Double.parseDouble(input.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                sendDeferredCommand("ucom temp " + Math.round(tempOffset * 100));

                runOnUiThread(() -> {
                    TextView tempOffsetValue = findViewById(R.id.tilt_temp_offset_value);
                    tempOffsetValue.setText(Double.toString(tempOffset));
                });
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        // Builds one radio button per tilt_modes entry and pre-checks the one at tiltModeValue.
        // The chosen mode is therefore the button's position in the list, not its generated view
        // id.
        findViewById(R.id.tilt_mode).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Set Tilt Mode");

            final RadioGroup tiltModeRG = new RadioGroup(ViewActivity.this);
            String[] items = getResources().getStringArray(R.array.tilt_modes);
            for (int i = 0; i < items.length; i++) {
                RadioButton rb = new RadioButton(ViewActivity.this);
                rb.setId(View.generateViewId());
                rb.setText(items[i]);
                rb.setTextSize(18);
                tiltModeRG.addView(rb);
                if (i == tiltModeValue) {
                    tiltModeRG.check(rb.getId());
                }
            }
            tiltModeRG.setPadding(10, 25, 10, 0);
            builder.setView(tiltModeRG);

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The checked id is mapped back to a child index. For example, picking the third
                // entry gives 2, which sends "ucom tilt_mode 2", and setTiltMode then shows the
                // z-up box.
                tiltModeValue = tiltModeRG.indexOfChild(tiltModeRG.findViewById(tiltModeRG.getCheckedRadioButtonId()));
                sendDeferredCommand("ucom tilt_mode " + tiltModeValue);
                setTiltMode(tiltModeValue);
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        // The gain is rounded to four significant digits before it is stored and sent, so 1.23456
        // entered for X sends "ucom tilt_gain 0 1.235". The Y and Z dialogs below use axis 1 and
        // 2.
        findViewById(R.id.tilt_gain_x).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Set X Gain");

            final EditText input = new EditText(ViewActivity.this);
            input.setText(Double.toString(tiltGainX));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                try {
                    tiltGainX = new BigDecimal(Double.parseDouble(input.getText().toString())).round(new MathContext(4)).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                sendDeferredCommand("ucom tilt_gain 0 " + tiltGainX);

                runOnUiThread(() -> {
                    TextView tiltGainXValue = findViewById(R.id.tilt_gain_x_value);
                    tiltGainXValue.setText(Double.toString(tiltGainX));
                });
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        findViewById(R.id.tilt_gain_y).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Set Y Gain");

            final EditText input = new EditText(ViewActivity.this);
            input.setText(Double.toString(tiltGainY));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                try {
                    tiltGainY = new BigDecimal(Double.parseDouble(input.getText().toString())).round(new MathContext(4)).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                sendDeferredCommand("ucom tilt_gain 1 " + tiltGainY);

                runOnUiThread(() -> {
                    TextView tiltGainYValue = findViewById(R.id.tilt_gain_y_value);
                    tiltGainYValue.setText(Double.toString(tiltGainY));
                });
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        findViewById(R.id.tilt_gain_z).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Set Z Gain");

            final EditText input = new EditText(ViewActivity.this);
            input.setText(Double.toString(tiltGainZ));
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                try {
                    tiltGainZ = new BigDecimal(Double.parseDouble(input.getText().toString())).round(new MathContext(4)).doubleValue();
                } catch (NumberFormatException e) {
                    return;
                }
                sendDeferredCommand("ucom tilt_gain 2 " + tiltGainZ);

                runOnUiThread(() -> {
                    TextView tiltGainZValue = findViewById(R.id.tilt_gain_z_value);
                    tiltGainZValue.setText(Double.toString(tiltGainZ));
                });
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        // The z-up dialog puts the choices next to a preview image. The preview starts at the
        // current zUpValue and changes as soon as another choice is checked.
        findViewById(R.id.tilt_z_up).setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewActivity.this);
            builder.setTitle("Set Z-Up");
            LinearLayout dialogLayout = new LinearLayout(ViewActivity.this);
            dialogLayout.setOrientation(LinearLayout.HORIZONTAL);

            final ImageView tiltImage = new ImageView(ViewActivity.this);
            tiltImage.setPadding(50, 0, 0, 0);
            tiltImage.setMinimumHeight(400);
            tiltImage.setMinimumWidth(400);

            final RadioGroup tiltZUpRG = new RadioGroup(ViewActivity.this);
            String[] items = getResources().getStringArray(R.array.z_up_modes);
            for (int i = 0; i < items.length; i++) {
                RadioButton rb = new RadioButton(ViewActivity.this);
                rb.setId(View.generateViewId());
                rb.setText(items[i]);
                rb.setTextSize(18);
                tiltZUpRG.addView(rb);
                if (i == zUpValue) {
                    tiltZUpRG.check(rb.getId());
                }
            }
            tiltZUpRG.setPadding(10, 25, 10, 0);
            // Reads the checked child's index instead of the listener's id argument, because the
            // generated ids do not match list positions.
            tiltZUpRG.setOnCheckedChangeListener((radioGroup, i) -> {
                int index = tiltZUpRG.indexOfChild(tiltZUpRG.findViewById(tiltZUpRG.getCheckedRadioButtonId()));
                setImageView(tiltImage, index);
            });
            setImageView(tiltImage, zUpValue);
            dialogLayout.addView(tiltZUpRG);
            dialogLayout.addView(tiltImage);
            builder.setView(dialogLayout);

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The index chosen is the value sent to the device and the value shown by
                // setTiltZUp. It must stay within 0 to 5 to match the labels and the preview
                // images.
                zUpValue = tiltZUpRG.indexOfChild(tiltZUpRG.findViewById(tiltZUpRG.getCheckedRadioButtonId()));
                sendDeferredCommand("ucom tilt_z_up " + zUpValue);
                runOnUiThread(() -> {
                    TextView tiltZUpValue = findViewById(R.id.tilt_z_up_value);
                    setTiltZUp(zUpValue);
                });
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

            builder.show();
        });

        // Everything starts disabled and hidden. Controls come back only after a connection and a
        // recognised instrument.
        disableAllUiControls();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code CONNECT_BLUETOOTH is the device picker. Any other code goes to the base class.
        switch (requestCode) {
            case ActivityResultRequestCode.CONNECT_BLUETOOTH:
                // If the picker was cancelled or failed, no connection is attempted and data may
                // lack the uuid extra, so this returns early.
                if (resultCode != RESULT_OK) return;
                startActivity(new Intent(this, ConnectingDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                String uuid = data.getStringExtra("uuid");
                processText("Attempting to connect: " + uuid, TextSource.LOCAL);
                // Scanning is stopped before the connect request, then the connect is sent with
                // the chosen uuid. The result arrives later as a "Connected" state.
                BTService.startActionStopScan(this);
                BTService.startActionConnect(this, uuid, "xbee");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //--- FUNCTIONS RELATED TO DEFERRED COMMANDS ---//
    public void sendDeferredCommand(String command) {
        if (deferredCommandsBackgroundWorkers.get(command) != null) {
            markDeferredCommandComplete(command);
        }
        DeferredCommandBackgroundWorker deferredCommandBackgroundWorker = new DeferredCommandBackgroundWorker(this, command);
        deferredCommandBackgroundWorker.setIntervalMilliseconds(MathUtils.randomNumber(1000L, 3000L));
        deferredCommandBackgroundWorker.setMaxAttemptsCallback(deferredCommandBackgroundWorkerMaxAttemptsCallback);

        // Added to the map before start so that a completion arriving right away can find and stop
        // it.
        deferredCommandsBackgroundWorkers.put(command, deferredCommandBackgroundWorker);
        deferredCommandBackgroundWorker.start();
    }

    /**
     * Stops the worker for this exact command text and removes it from the map. If no worker is
     * registered it does nothing, so duplicate completions are harmless.
     */
    void markDeferredCommandComplete(final String command) {
        DeferredCommandBackgroundWorker deferredCommandBackgroundWorker = deferredCommandsBackgroundWorkers.get(command);
        if (deferredCommandBackgroundWorker != null) {
            deferredCommandBackgroundWorker.terminate();
            deferredCommandsBackgroundWorkers.remove(command);
        }
    }

    /**
     * Workers stay in the map while paused. resumeDeferredCommands picks up the same set.
     */
    void pauseDeferredCommands() {
        for (final DeferredCommandBackgroundWorker deferredCommandBackgroundWorker : deferredCommandsBackgroundWorkers.values()) {
            deferredCommandBackgroundWorker.pauseWork();
        }
    }

    /**
     * A worker whose state is still NEW was never started, so resuming it alone would not run it.
     * Those are started here as well.
     */
    void resumeDeferredCommands() {
        for (final DeferredCommandBackgroundWorker deferredCommandBackgroundWorker : deferredCommandsBackgroundWorkers.values()) {
            deferredCommandBackgroundWorker.resumeWork();
            if (deferredCommandBackgroundWorker.getState() == Thread.State.NEW) {
                deferredCommandBackgroundWorker.start();
            }
        }
    }

    /**
     * Terminates every worker before emptying the map, so none keeps running without a reference.
     */
    void clearDeferredCommands() {
        for (final DeferredCommandBackgroundWorker deferredCommandBackgroundWorker : deferredCommandsBackgroundWorkers.values()) {
            deferredCommandBackgroundWorker.terminate();
        }
        deferredCommandsBackgroundWorkers.clear();
    }

    void setConsoleAutoScrollState(final boolean enable) {
        consoleAutoScrollEnabled = enable;
    }

    boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    /**
     * Runs once per connection. It labels the device from BTService, then asks for current data
     * with the "data" command.
     */
    void loadInitialInstrumentDetails() {
        final HashMap<String, String> device = BTService.getDevice();
        setDeviceID(device.get("name"));
        setDeviceUUID(device.get("uuid"));
        sendDeferredCommand("data");

        //a BluTilt has no HAC column, so hide the unit spaces and header
        if (device.get("name").split("-")[0].equals("BluTilt")) {
            findViewById(R.id.units_group_space).setVisibility(View.INVISIBLE);
            findViewById(R.id.units_group_space2).setVisibility(View.INVISIBLE);
            TextView tv = findViewById(R.id.head_at_text);
            tv.setText("");
        }
    }

    //--- LOGIC FOR INTERPRETING TILT READINGS ---//

    //INTERPRETS READING WHEN REQUESTING TILT
    void processDebugMessage(String line) {
        //A "tilt_ref_set" response is in the format "... ref set to X ... Y ... Z"
        //A "tilt_ref" response is in the format "... ref X ... Y ... Z"
        Log.v("LOOK HERE", "debug message is:" + line);

        // This test must come first because a "ref set to" line also contains "ref ". For "x ref
        // set to 12 y 34 z 56" the tokens at 4, 6 and 8 are 12, 34 and 56.
        if (line.contains("ref set to ")) {
            String offsetX = line.split(" ")[4].trim();
            String offsetY = line.split(" ")[6].trim();
            String offsetZ = line.split(" ")[8].trim();

            TextView xOffset = findViewById(R.id.tilt_offset_x_value);
            TextView yOffset = findViewById(R.id.tilt_offset_y_value);
            TextView zOffset = findViewById(R.id.tilt_offset_z_value);

            xOffset.setText(offsetX);
            yOffset.setText(offsetY);
            zOffset.setText(offsetZ);
        }

        //the current reference is reported
        else if (line.contains("ref ")) {

            String offsetX = line.split(" ")[2].trim();
            String offsetY = line.split(" ")[4].trim();
            String offsetZ = line.split(" ")[6].trim();

            TextView xOffset = findViewById(R.id.tilt_offset_x_value);
            TextView yOffset = findViewById(R.id.tilt_offset_y_value);
            TextView zOffset = findViewById(R.id.tilt_offset_z_value);

            xOffset.setText(offsetX);
            yOffset.setText(offsetY);
            zOffset.setText(offsetZ);
        }
    }

    /**
     * Only the exact strings "Connected", "Disconnected" and "Probing" change anything. Any other
     * state text is ignored.
     */
    void setBluetoothConnectionState(final String state) {
        switch (state) {
            case "Connected": {
                // Order on connect: start the system log, load device details, refresh instrument
                // data, then start polling RSSI at once and every 5000 ms.
                initSystemLogs();
                loadInitialInstrumentDetails();
                instrumentSwitched();
                rssiTimer = new Timer("rssiTimer");
                rssiTimer.scheduleAtFixedRate(new RssiTimerTask(), 0, 5000);

                //sets the icon and label of the bluetooth button
                bluetoothConnectionButtonIcon.setImageResource(R.drawable.bluetooth_connect);
                bluetoothConnectionButtonLabel.setText(getString(R.string.disconnect_button_label));

                //updates status label
                bluetoothStatusLabel.setText(state);
                bluetoothStatusLabel.setTextColor(Color.GREEN);

                //updates the console all the way to the bottom
                processText("Bluetooth connected.\r\n", TextSource.LOCAL);

                // The flag is set only after the UI shows the connection, so shutdown will request
                // a disconnect from here on.
                bluetoothConnected = true;

                //when connected, but nothing in storage
                readingsStatus.setText(R.string.text_connected_readings_unavailable);

                break;
            }
            case "Disconnected": {
                //reset stuff
                notified = false;
                findViewById(R.id.tilt_settings).setVisibility(View.GONE);
                vibratingWireFrequencyRangeMenu.setVisibility(View.GONE);

                findViewById(R.id.units_group_space).setVisibility(View.VISIBLE);
                findViewById(R.id.units_group_space2).setVisibility(View.VISIBLE);
                TextView tv = findViewById(R.id.head_at_text);
                tv.setText("HAC");

                // Stop deferred commands
                clearDeferredCommands();
                if (rssiTimer != null) {
                    rssiTimer.cancel();
                    rssiTimer.purge();
                }

                //disable all UI controls
                disableAllUiControls();

                //sets the icon and label of the bluetooth button
                bluetoothConnectionButtonIcon.setImageResource(R.drawable.connect_menu);
                bluetoothConnectionButtonLabel.setText(getString(R.string.connect_button_label));

                //updates status label
                bluetoothStatusLabel.setText(state);
                bluetoothStatusLabel.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));

                //updates the console all the way to the bottom
                processText("Bluetooth disconnected.\r\n", TextSource.LOCAL);

                bluetoothConnected = false;

                //when disconnected, and nothing in storage
                readingsStatus.setText(R.string.text_not_connected_readings_unavailable);

                //sets pop-up back to red (when disconnected)
                readingsStatus.setTextColor(getResources().getColor(R.color.colorPrimary, getTheme()));

                break;
            }
            case "Probing": {
                softReset();
                bluetoothStatusLabel.setText(state);
                bluetoothStatusLabel.setTextColor(Color.BLUE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts a new system log through BTService and writes the fixed screen name into it.
     */
    private void initSystemLogs() {
        TextView tv = findViewById(R.id.bt_name);
        String name = (String) tv.getText();

        BTService.initializeSystemLog();

        String deviceType = "ViewPoint";

        //send a copy to log file
        BTService.appendSystemLog(deviceType);
    }

    void setDeviceID(final String id) {
        deviceIdLabel.setText(id);
    }

    void setDeviceUUID(final String uuid) {
        deviceUUIDLabel.setText(uuid);
    }

    void setDeviceVoltage(final String voltage) {
        deviceVoltageLabel.setText(voltage);
    }

    /**
     * Shows the new-reading marker and fades it out. notifyReadingSaved does the same for the
     * saved marker.
     */
    private void notifyNewReading() {
        ImageView imageView = findViewById(R.id.reading_update_image);
        imageView.setVisibility(View.VISIBLE);
        appearAndFadeOut(imageView);
    }

    private void notifyReadingSaved() {
        ImageView imageView = findViewById(R.id.save_update_image);
        imageView.setVisibility(View.VISIBLE);
        appearAndFadeOut(imageView);
    }



    /**
     * Formats the current reading's epoch milliseconds in the device's time zone. Epoch 0 in a UTC
     * zone gives "01-01-1970" and "00:00:00". currentReading must not be null here.
     */
    private void updateDateTimeStamps() {
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
        LocalDateTime updatedTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
        String dateStamp = dateFormat.format(updatedTime);
        String timeStamp = timeFormat.format(updatedTime);

        deviceDateStampLabel.setText(dateStamp);
        deviceTimeStampLabel.setText(timeStamp);


    }

    /**
     * The status label changes on the caller's thread. The reading itself is fetched on a new
     * thread, and the labels and tables are updated back on the UI thread.
     */
    void processNewReading() {
        readingsStatus.setText(R.string.text_connected_readings_available);
        readingsStatus.setTextColor(Color.GREEN);
        new Thread(() -> {
            Log.v("processNewReading", "called processNewReading");
            if (currentInstrument != null) {
                //will get a new reading
                Readings reading = BTService.getLiveReading(currentInstrument.getInstrumentID());
                if (reading == null) return;
                currentReading = reading;

                runOnUiThread(() -> {

                    notifyNewReading();
                    notifyReadingSaved();


                    Log.v("Look here", "IN VIEWACTIVITY, notified to user");

                    Log.v("Look here", "IN VIEWACTIVITY, timestamp updated");

                    updateInstrumentDataInfo(reading);
                    updateDateTimeStamps();

                });
            }
        }).start();
    }


    // Below function is called every time a new reading is received
    private void updateInstrumentDataInfo(Readings r) {
        //needed just in case you delete all instruments
        if (currentInstrument != null) {
            Log.v("Look here", "IN VIEWACTIVITY, instrument found!");
            runOnUiThread(() -> {

                deviceLocationLabel.setText(currentInstrument.getLocation());

                deviceLevelLabel.setText(currentInstrument.getLevel());

                deviceBoreholeLabel.setText(currentInstrument.getBorehole());

                Long zeroTimestamp = currentInstrument.getZeroTimeStamp();
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

                // A zero time stamp of 0 means no zero reading is stored, so the "no zero" text is
                // shown instead of the 1970 epoch date.
                if (zeroTimestamp == null || zeroTimestamp.equals(0L)) {
                    deviceZeroTimeStampLabel.setText(R.string.readings_no_zero);
                } else {
                    deviceZeroTimeStampLabel.setText(formatter.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimestamp),
                            ZoneId.systemDefault())));
                }

                adapter1.setData(currentInstrument, r);
                adapter1.notifyDataSetChanged();

                Log.v("Look here", "IN VIEWACTIVITY, adapter2 currentReading:" + r.getReading2());

                adapter2.setData(currentInstrument, r);
                adapter2.notifyDataSetChanged();


            });
        }
    }


    //makes the bubble of "new reading" appear and fade out
    private void appearAndFadeOut(final ImageView img) {
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setDuration(1000);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden when the fade ends. Without this, the image would show again
                // once the animation finishes, since no fill-after is set.
                img.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img.startAnimation(animation1);
    }

    /**
     * Reloads everything for currentInstrument on a new thread after a 250 ms pause. The live
     * reading is used first, else the newest database reading, and the reading count is read
     * before the UI is updated.
     */
    public void instrumentSwitched() {
        Log.v("Look here", "instrumentSwitched called");

        new Thread(() -> {
            try {
                Thread.sleep(250);
            } catch (Exception e) {
            }

            if (currentInstrument != null) {
                final Integer id = currentInstrument.getId();
                Log.v("Look here", "instrument.getInstrumentID(): " + currentInstrument.getInstrumentID());
                currentReading = BTService.getLiveReading(currentInstrument.getInstrumentID());

                if (currentReading == null)
                    currentReading = db.readingsDao().findRecentReading(id);

                final Integer numReadings = db.readingsDao().getNumReadings(id);

                DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
                DateTimeFormatter dateTimeFormat = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                runOnUiThread(() -> {
                    // Another switch may have cleared currentInstrument since the lookup above.
                    if (currentInstrument == null) return;
                    TextView type = findViewById(R.id.inst_type);
                    if (type != null) {
                        // The type is a one-based number stored as a string, so "1" selects
                        // element 0 of instrument_type. A missing or non-numeric type shows
                        // element 1.
                        try {
                            type.setText(getResources().getStringArray(R.array.instrument_type)[(Integer.parseInt
                                    (currentInstrument.getType()) - 1)]);
                        } catch (Exception e) {
                            type.setText(getResources().getStringArray(R.array.instrument_type)[1]);
                        }
                    }

                    // Checked again because another thread may have cleared currentInstrument
                    // between the background lookup and this UI task.
                    if (currentInstrument != null){
                        TextView location = findViewById(R.id.inst_loc);
                        if(location != null)
                            location.setText(currentInstrument.getLocation());

                        TextView level = findViewById(R.id.inst_lev);
                        if(level != null)
                            level.setText(currentInstrument.getLevel());

                        TextView borehole = findViewById(R.id.inst_bore);
                        if(borehole != null)
                            borehole.setText(currentInstrument.getBorehole());

                        TextView zeroTime = findViewById(R.id.zero_date_time);
                        if(zeroTime != null){
                            Long zeroTimestamp = currentInstrument.getZeroTimeStamp();

                            if (zeroTimestamp == null || zeroTimestamp.equals(0L)) {
                                zeroTime.setText(R.string.readings_no_zero);
                            } else {
                                zeroTime.setText(dateTimeFormat.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(zeroTimestamp),
                                        ZoneId.systemDefault())));
                            }
                        }
                    }


                    TextView readingCount = findViewById(R.id.inst_reading_count);
                    if (readingCount != null) {
                        readingCount.setText(numReadings.toString());
                    }

                    // Date and time are only refreshed when a reading exists, so an instrument
                    // with no readings keeps the previous stamps.
                    if (currentReading != null) {
                        LocalDateTime updatedTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentReading.getTime()), ZoneId.systemDefault());
                        TextView dateStamp = findViewById(R.id.datestamp);
                        if (dateStamp != null){
                            String formattedDate = dateFormat.format(updatedTime);
                            dateStamp.setText(formattedDate);

                        }
                        TextView timeStamp = findViewById(R.id.timestamp);
                        if (timeStamp != null){
                            String formattedDate = timeFormat.format(updatedTime);
                            timeStamp.setText(formattedDate);

                        }
                    }

                    if (currentReading != null) {

                        adapter1.setData(currentInstrument, currentReading);
                        adapter1.notifyDataSetChanged();

                        Log.v("Look here", "instrswitched adapter2.setData:" + currentReading.getReading2());
                        Log.v("Look here", "instrSwitched adapter2 calling setData");
                        adapter2.setData(currentInstrument, currentReading);
                        adapter2.notifyDataSetChanged();

                    }


                });
            }
        }).start();
    }

    /**
     * StringUtils.formatRssiReading turns the raw value into display text. It is called from
     * outside with the latest RSSI.
     */
    void setBluetoothRssi(final int rssi) {
        final CharSequence rssiText = StringUtils.formatRssiReading(rssi);
        bluetoothRssiLabel.setText(rssiText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_about) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("About " + getString(R.string.menu_view));
            alertDialogBuilder.setMessage(R.string.viewpoint_desc);
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //---------------------------------- DETECT USEFUL MESSAGES -------------------------------------//
    private void enableUISpecialInstruments(String name) {
        runOnUiThread(() -> {
            switch (name) {
                case "BluWire":
                    Log.d("LOOK HERE", "entered wire connected");
                    // Asks the wire instrument for its port settings. Replies come back through
                    // onNewWireProperty, which fills wireSettingsData.
                    sendDeferredCommand("freq");
                    vibratingWireFrequencyRangeMenu.setVisibility(View.VISIBLE);
                    customViewsUtilities.enablePopupMenu(vibratingWireFrequencyRangeMenu);
                    break;
                case "BluTilt":
                    Log.d("LOOK HERE", "entered tilt connected");
                    findViewById(R.id.tilt_settings).setVisibility(View.VISIBLE);
                    // Any failure in the tilt command sequence is dropped, so the panel stays
                    // visible even if the commands were not queued.
                    try {
                        sendTiltCommandSequence();
                    } catch (Exception exception) {
                    }
                    break;
            }
        });
    }

    /**
     * Queues the tilt query commands one at a time in list order over a 20 s timer with 1 s ticks,
     * on every fourth whole second left. It sends at most five, because i stops at 4, which keeps
     * commands.get in range.
     */
    private void sendTiltCommandSequence() {
        ViewActivity va = this;
        //Send all commands required to populate tilt details
        new CountDownTimer(20000, 1000) {

            int i = 0;
            ArrayList<String> commands = new ArrayList<>(Arrays.asList("ucom xb_on", "ucom temp", "ucom tilt_z_up", "ucom tilt_mode", "ucom tilt_offset"));

            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished / 1000 % 4 == 0 && i <= 4) {
                    va.sendDeferredCommand(commands.get(i));
                    i++;
                }
            }

            public void onFinish() {
                for (; i <= 4; i++) {
                    va.sendDeferredCommand(commands.get(i));
                }
                i = 0;
            }

        }.start();
    }

    /**
     * Chooses the orientation picture for z-up values 0 to 5. Any other value leaves the image
     * unchanged.
     */
    private void setImageView(ImageView tiltImage, int zUpValue) {
        switch (zUpValue) {
            case 0:
                tiltImage.setImageResource(R.mipmap.tilt_z_0);
                break;
            case 1:
                tiltImage.setImageResource(R.mipmap.tilt_z_1);
                break;
            case 2:
                tiltImage.setImageResource(R.mipmap.tilt_z_2);
                break;
            case 3:
                tiltImage.setImageResource(R.mipmap.tilt_z_3);
                break;
            case 4:
                tiltImage.setImageResource(R.mipmap.tilt_z_4);
                break;
            case 5:
                tiltImage.setImageResource(R.mipmap.tilt_z_5);
                break;
        }
    }

    /**
     * Shows that the wire settings request has gone out. onNewWireProperty replaces the text with
     * "Ready!".
     */
    private void freqSent() {
        ((TextView) findViewById(R.id.wire_status)).setText("Requesting settings...");
    }
    //---------------------------------- DETECT USEFUL MESSAGES -------------------------------------//

    //--------------------------- HANDLE SPECIAL DEVICE INCOMING DATA -------------------------------//
    //---DEALING WITH TILT DATA---//
    //Dealing with tilt response
    @Override
    public void onTiltMode(String mode) {
        Log.d("TiltSettings", "Tilt Mode: " + mode);
        // The mode arrives as text and is parsed as an int. A non-numeric value throws
        // NumberFormatException before the label changes.
        tiltModeValue = Integer.parseInt(mode);
        setTiltMode(tiltModeValue);
    }

    @Override
    public void onTiltTemp(String temp) {
        Log.d("TiltSettings", "Tilt Temp Offset: " + temp);
        // The device reports hundredths, so "150" becomes 1.5, the same scale the temperature
        // dialog sends.
        tempOffset = Integer.parseInt(temp) * 0.01;

        TextView tempOffsetValue = findViewById(R.id.tilt_temp_offset_value);
        tempOffsetValue.setText(Double.toString(tempOffset));
    }

    @Override
    public void onTiltGain(String[] gain) {
        Log.d("TiltSettings", "Tilt Gain: " + Arrays.toString(gain));
        // A single "set to" element confirms one axis. Otherwise the array is taken as the three
        // gains in X, Y, Z order.
        if (gain.length == 1 && gain[0].contains("set to")) {
            String readable = gain[0];
            String newStrGain = readable.split(" ")[3].trim();
            String keyword = readable.split(" ")[0];
            Integer key = -1;
            // key is the value of the last '0', '1' or '2' digit in the first token. For "a1 set
            // to 1.5", key is 1 and the Y gain becomes 1.5. If no such digit is found, key stays
            // -1, which falls to the Z branch.
            for (int i = 0; i < keyword.length(); i++) {
                if (String.valueOf(keyword.charAt(i)).equals("0") || String.valueOf(keyword.charAt(i)).equals("1") || String.valueOf(keyword.charAt(i)).equals("2"))
                    key = keyword.charAt(i) - '0';
            }

            Double newGain = new BigDecimal(Double.parseDouble(newStrGain)).round(new MathContext(4)).doubleValue();
            if (key == 0) {
                tiltGainX = newGain;
                TextView tiltGainXValue = findViewById(R.id.tilt_gain_x_value);
                tiltGainXValue.setText(String.valueOf(newGain));
            } else if (key == 1) {
                tiltGainY = newGain;
                TextView tiltGainYValue = findViewById(R.id.tilt_gain_y_value);
                tiltGainYValue.setText(String.valueOf(newGain));
            } else {
                tiltGainZ = newGain;
                TextView tiltGainZValue = findViewById(R.id.tilt_gain_z_value);
                tiltGainZValue.setText(String.valueOf(newGain));
            }
        } else {
            // Each gain is rounded to four significant digits, so " 2.34567 " becomes 2.346. The
            // labels show the BigDecimal text, which keeps any trailing zeros.
            tiltGainX = new BigDecimal(Double.parseDouble(gain[0].trim())).round(new MathContext(4)).doubleValue();
            tiltGainY = new BigDecimal(Double.parseDouble(gain[1].trim())).round(new MathContext(4)).doubleValue();
            tiltGainZ = new BigDecimal(Double.parseDouble(gain[2].trim())).round(new MathContext(4)).doubleValue();

            TextView tiltGainXValue = findViewById(R.id.tilt_gain_x_value);
            tiltGainXValue.setText(new BigDecimal(Double.parseDouble(gain[0].trim())).round(new MathContext(4)).toString());
            TextView tiltGainYValue = findViewById(R.id.tilt_gain_y_value);
            tiltGainYValue.setText(new BigDecimal(Double.parseDouble(gain[1].trim())).round(new MathContext(4)).toString());
            TextView tiltGainZValue = findViewById(R.id.tilt_gain_z_value);
            tiltGainZValue.setText(new BigDecimal(Double.parseDouble(gain[2].trim())).round(new MathContext(4)).toString());
        }
    }

    @Override
    public void onTiltOffset(String[] offset) {
        Log.d("TiltSettings", "Tilt Offset: " + Arrays.toString(offset));
        // Same parsing as onTiltGain, but offsets are whole numbers. Parsing fails with
        // NumberFormatException if the value has a decimal point.
        if (offset.length == 1 && offset[0].contains("set to")) {
            String readable = offset[0];
            String newStrOffset = readable.split(" ")[3].trim();
            String keyword = readable.split(" ")[0];
            Integer key = -1;
            for (int i = 0; i < keyword.length(); i++) {
                if (String.valueOf(keyword.charAt(i)).equals("0") || String.valueOf(keyword.charAt(i)).equals("1") || String.valueOf(keyword.charAt(i)).equals("2"))
                    key = keyword.charAt(i) - '0';
            }

            if (key == 0) {
                tiltOffsetX = Integer.parseInt(newStrOffset);
                TextView tiltOffsetXValue = findViewById(R.id.tilt_offset_x_value);
                tiltOffsetXValue.setText(newStrOffset);
            } else if (key == 1) {
                tiltOffsetY = Integer.parseInt(newStrOffset);
                TextView tiltOffsetYValue = findViewById(R.id.tilt_offset_y_value);
                tiltOffsetYValue.setText(newStrOffset);
            } else {
                tiltOffsetZ = Integer.parseInt(newStrOffset);
                TextView tiltOffsetZValue = findViewById(R.id.tilt_offset_z_value);
                tiltOffsetZValue.setText(newStrOffset);
            }
        } else {
            // The labels get the raw strings while the fields get the trimmed parsed ints, so any
            // surrounding spaces show on screen.
            String offsetX = offset[0];
            String offsetY = offset[1];
            String offsetZ = offset[2];

            tiltOffsetX = Integer.parseInt(offsetX.trim());
            tiltOffsetY = Integer.parseInt(offsetY.trim());
            tiltOffsetZ = Integer.parseInt(offsetZ.trim());

            TextView xOffset = findViewById(R.id.tilt_offset_x_value);
            TextView yOffset = findViewById(R.id.tilt_offset_y_value);
            TextView zOffset = findViewById(R.id.tilt_offset_z_value);

            xOffset.setText(offsetX);
            yOffset.setText(offsetY);
            zOffset.setText(offsetZ);
        }
    }

    @Override
    public void onTiltZUp(String zUp) {
        Log.d("TiltSettings", "Tilt Z Up: " + zUp);

        // Parsed and passed to setTiltZUp, which updates the label on the UI thread.
        zUpValue = Integer.parseInt(zUp);
        setTiltZUp(zUpValue);
    }

    //--------------------------- HANDLE SPECIAL DEVICE INCOMING DATA -------------------------------//



    HashMap<String, String[]> getWireData() {
        return wireSettingsData;
    }


    @Override
    public void onNewWireProperty(final String wireUpdate) {
        // Any wire reply re-enables the range menu and marks the status ready, even if the port
        // was already stored.
        customViewsUtilities.enablePopupMenu(vibratingWireFrequencyRangeMenu);
        ((TextView) findViewById(R.id.wire_status)).setText("Ready!");
        Log.d("onNewWireProperty", "wireUpdate: " + wireUpdate);
        // Expects "port,min,max". For "1,400,1200" the key is "1" and the whole three-part array
        // is stored. Fewer than three parts throws on the log lines.
        String[] splitted = wireUpdate.split(",");
        Log.d("onNewWireProperty", "port: " + splitted[0]);
        Log.d("onNewWireProperty", "min: " + splitted[1]);
        Log.d("onNewWireProperty", "max: " + splitted[2]);
        // The first entry for a port wins. Later duplicates are ignored until onWireRefreshClick
        // clears the map.
        if (!wireSettingsData.keySet().contains(splitted[0])) { // if we don't have the reading, add
            Log.d("onNewWireProperty", "added to hashmap");
            wireSettingsData.put(splitted[0], splitted);
        }
    }

    //helper function to changes the field of "z-up" when you click ok
    private void setTiltZUp(Integer value) {
        runOnUiThread(() -> {
            TextView tiltZUpValue = findViewById(R.id.tilt_z_up_value);
            switch (value) {
                case 0:
                    tiltZUpValue.setText("0 (+z \u2191)");
                    break;
                case 1:
                    tiltZUpValue.setText("1 (+y \u2191)");
                    break;
                case 2:
                    tiltZUpValue.setText("2 (+x \u2191)");
                    break;
                case 3:
                    tiltZUpValue.setText("3 (+z \u2193)");
                    break;
                case 4:
                    tiltZUpValue.setText("4 (+y \u2193)");
                    break;
                case 5:
                    tiltZUpValue.setText("5 (+x \u2193)");
                    break;
                default:
                    tiltZUpValue.setText("error");
                    break;
            }
        });
    }

    //helper function to changes the field of "mode" when you click ok
    private void setTiltMode(Integer value) {
        runOnUiThread(() -> {
            TextView tiltModeValue = findViewById(R.id.tilt_mode_value);
            LinearLayout tiltRefBox = findViewById(R.id.tilt_ref_box);
            LinearLayout tiltZUpBox = findViewById(R.id.tilt_z_up);
            switch (value) {
                case 0:
                    tiltRefBox.setVisibility(View.GONE);
                    tiltZUpBox.setVisibility(View.GONE);
                    tiltModeValue.setText("0 - Raw");
                    break;
                case 1:
                    tiltRefBox.setVisibility(View.VISIBLE);
                    tiltZUpBox.setVisibility(View.GONE);
                    tiltModeValue.setText("1 - Vector");
                    break;
                case 2:
                    tiltRefBox.setVisibility(View.GONE);
                    tiltZUpBox.setVisibility(View.VISIBLE);
                    tiltModeValue.setText("2 - Two Angle");
                    break;
                case 3:
                    tiltRefBox.setVisibility(View.GONE);
                    tiltZUpBox.setVisibility(View.VISIBLE);
                    tiltModeValue.setText("3 - Three Angle");
                    break;
                default:
                    tiltModeValue.setText("error");
                    break;
            }
        });
    }

    /**
     * Called from the layout to query every tilt setting again.
     */
    public void onTiltRefreshClick(View view) {
        sendTiltCommandSequence();
    }

    /**
     * Disables the menu, requests the settings again and empties the stored port data so the
     * replies fill it afresh. The status text shows the request is pending.
     */
    public void onWireRefreshClick(View view) {
        customViewsUtilities.disablePopupMenu(vibratingWireFrequencyRangeMenu);
        sendDeferredCommand("freq");
        wireSettingsData.clear();
        freqSent();
    }

    //--------------------------- IF NEW INSTRUMENT, DO THIS -------------------------------//
    @Override
    public void onNewInstrument(String deviceID) {
        // The database lookup runs off the UI thread. This screen attaches no worker fragment, so
        // the instrument just stored becomes its current instrument and its details are loaded.
        new Thread(() -> {
            Log.v("Look here", "Triggered on onNewInstrument!");
            Instruments newInstrument = db.instrumentsDao().findByName(deviceID);
            currentInstrument = newInstrument;
            instrumentSwitched();
        }).start();
    }

    /**
     * Looks up the instrument named in the switch message and enables the
     * controls for special instruments (vibrating wire, tilt).
     */
    @Override
    public void onSwitchInstrument(final String inst) {

        Log.v("Look here", "Triggered on switch instr!");
        Log.v("Look here", "inst: " + inst);
        // inst is expected as "label: id". Splitting on ": " must give exactly two parts, or
        // nothing is looked up and only a log line is written.
        if (!inst.equals("")) {
            String delimiter = ": ";
            String[] parsed = inst.split(delimiter);
            if (parsed.length == 2) {
                Log.v("Look here", "Success, can parse device ID, the id we care about is: " + parsed[1]);
                final String deviceID = parsed[1];
                new Thread(() -> {
                    try {
                        final Instruments instrument = db.instrumentsDao().findByName(deviceID);

                        // Set even when the lookup returns null, which clears the current
                        // instrument for instrumentSwitched.
                        currentInstrument = instrument;
                        Log.v("Look here", "onSwitchInstrument instrument is null?: " + (instrument == null));

                        if (instrument != null) {
                            final int id = instrument.getId();

                            String type = instrument.getType();
                            Log.v("Look here", "onSwitchInstrument, id:" + id);
                            Log.v("Look here", "onSwitchInstrument! type:" + type);
                            // For a stored instrument the type string decides the panel: "12" goes
                            // to the wire branch and "6" to the tilt branch, only while notified
                            // is false.
                            if ("12".equals(type) && !notified) {
                                Log.v("Look here", "onSwitchInstrument! Wire connected");
                                enableUISpecialInstruments("BluWire");
                                notified = true;
                            } else if ("6".equals(type) && !notified) {
                                Log.v("Look here", "onSwitchInstrument! Tilt connected");
                                enableUISpecialInstruments("BluTilt");
                                notified = true;
                            }
                        } else {
                            // With no stored instrument, the type digit is read from the device
                            // id instead. A 9-character id uses the character at 5 and longer
                            // ones the character at 6, where "4" chooses wire and "6" chooses
                            // tilt.
                            if (deviceID.length() > 8) {

                                int n;
                                if (deviceID.length() == 9)
                                    n = 5;
                                else
                                    n = 6;

                                String typeID = deviceID.substring(n, n + 1);

                                Log.v("Look here", "onSwitchInstrument! typeID:" + typeID);
                                if (typeID.equals("4") && !notified) {
                                    Log.v("Look here", "onSwitchInstrument! Wire connected");
                                    enableUISpecialInstruments("BluWire");
                                    notified = true;
                                } else if (typeID.equals("6") && !notified) {
                                    Log.v("Look here", "onSwitchInstrument! Tilt connected");
                                    enableUISpecialInstruments("BluTilt");
                                    notified = true;
                                }
                            }
                        }

                        // Runs whether or not an instrument was found, so the labels and tables
                        // always follow the latest switch.
                        instrumentSwitched();

                    } catch (Exception e) {
                        // Logs the first stack frame that belongs to this activity, so the log
                        // points at the line here that failed.
                        StackTraceElement stackTraceElement = Arrays.stream(e.getStackTrace())
                                .filter(element -> element.getClassName().equals(this.getClass().getName()))
                                .collect(Collectors.toList()).get(0);

                        Log.v("onSwitchInstrument", stackTraceElement.getMethodName());
                        Log.v("onSwitchInstrument", String.valueOf(stackTraceElement.getLineNumber()));
                        Log.v("onSwitchInstrument", stackTraceElement.getClassName());
                        Log.v("onSwitchInstrument", stackTraceElement.getFileName());
                        Log.v("onSwitchInstrument", "Error : " + e.getMessage());

                    }
                }).start();
            } else {
                Log.v("Look here", "Fail, can parse, but do not contain the id we need");
            }
        } else {
            Log.v("Look here", "Fail, inst value passed in is null");

        }
    }


    @Override
    public void onNewReading() {
        Log.v("Look here", "Triggered onNewReading!");

        TextView tv = findViewById(R.id.tilt_mode_value);
        if (!tv.equals(R.string.text_connected_readings_available)) {
            TextView deviceID = findViewById(R.id.device_id);

            if (deviceID != null && deviceID.getText() != ""
                    && deviceID.getText().length() > 0) {
                String delimiter = "-";

                // The device_id text is split on '-' and the second piece is passed on. For "A-B"
                // that is "B", which onSwitchInstrument must still find in "label: id" form.
                String[] parsed = deviceID.getText().toString().split(delimiter);

                onSwitchInstrument(parsed[1]);
            }
        }
    }

    /**
     * Tags console text by source: remote lines get a "<" prefix, local lines start a new line
     * with ">", and errors start a new line with "ERROR: ". Each has its own colour span.
     */
    void processText(String text, TextSource source) {
        SpannableStringBuilder spn = new SpannableStringBuilder();

        switch (source) {
            case REMOTE: {
                spn.append("<" + text, new ForegroundColorSpan(Color.parseColor("#808080")),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case LOCAL: {
                spn.append("\n>" + text, new ForegroundColorSpan(Color.parseColor("#1E72BA")),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case ERROR: {
                spn.append("\nERROR: " + text, new ForegroundColorSpan(Color.parseColor("#E95E2D")),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            default:
                break;
        }

        // Every entry ends with a newline so the next one starts on a fresh line. "Bluetooth
        // connected.\r\n" already ends with one, so nothing is added.
        if (!spn.toString().endsWith("\n")) {
            spn.append("\n");
        }
        // write to system console
        BTService.log(spn);
        // write to system console log file
        BTService.appendLog("ViewPoint", spn.toString());

        console.append(spn);
        // Moving the selection to the end scrolls the console to the newest line. This is skipped
        // while auto-scroll is off, so reading older text is not interrupted.
        if (consoleAutoScrollEnabled) { // scroll to end
            console.setSelection(console.getText().length());
        }
    }
}
