/*
 * Hosts the gateway screens: a bottom navigation bar drives a pager of three fragments, and a
 * retained WorkerFragment holds the connection, the log text and the address data. The overridden
 * callbacks receive gateway property strings and forward each one to the gateway, debug or wire
 * fragment that shows it. To connect, scanForDevices opens ConnectActivity, and the uuid it
 * returns is handed to the worker fragment. onLoggerRead fills the status views from
 * BTService.getDevice, adds tabs according to the gatewayMode bits, stores the read interval
 * preference and arms the clock check used by onLoggerTime. On disconnect, the fields are
 * refreshed and the tabs shrink back to the single status tab.
 */
package com.dorriren.BluPoint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.Fragments.GatewayDebugFragment;
import com.dorriren.BluPoint.Fragments.GatewayFragment;
import com.dorriren.BluPoint.Fragments.SensorWireSettingsFragment;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GatewayActivity extends BaseActivity {

    /**
     * Tag used both to look up a retained worker fragment in onCreate and to add a new one, so a
     * recreated activity finds the same instance.
     */
    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentGateway";
    /**
     * Request code for the device picker; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_BT_CONNECT = 14;
    /**
     * True only between onResume and onPause; onLoggerTime drops any time value that arrives while
     * this is false.
     */
    private boolean isActivityVisible = false; // Add a boolean to track the activity's visibility
    /**
     * Null until onCreate either finds the retained instance or creates one; callbacks such as
     * onGatewayGDP and getLog dereference it without a check.
     */
    public WorkerFragment mWorkerFragment = null;

    private AHBottomNavigation bottomNavigation;
    /**
     * The three fragments are created in setupViewPager, and every forwarding callback
     * dereferences them directly, so callbacks must not arrive before onCreate has run.
     */
    private GatewayFragment mGatewayFragment = null;
    private GatewayDebugFragment mGatewayDebugFragment = null;
    private SensorWireSettingsFragment mGatewayWireFragment = null;
    /**
     * Paging by swipe is switched off in setupViewPager, so only the bottom tabs change the page.
     */
    private NoSwipePager viewPager;

    /**
     * Set in onLoggerRead while resumed and cleared by the next onLoggerTime call, which then uses
     * the 30-second tolerance; other time values use the 2-second rule.
     */
    private boolean connectionTimeCheck = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker fragment's receiver is unregistered with this activity; the null guard covers
        // a destroy that happens before onCreate assigned the field.
        if (mWorkerFragment != null)  mWorkerFragment.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true; // Set it to true when the activity is in the foreground
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The network entry is re-marked on every return to the foreground, not only when the
        // activity is created.
        navigationView.setCheckedItem(R.id.nav_net);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false; // Set it to false when the activity is paused
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_parent);
        FragmentManager fm = getSupportFragmentManager();
        // Looked up before any other setup; if one was retained, it is reused and the creation at
        // the end of onCreate is skipped.
        mWorkerFragment = (WorkerFragment) fm.findFragmentByTag(TAG_WORKER_FRAGMENT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar icon; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_net);
        getSupportActionBar().setTitle(R.string.menu_net);
        // check that the device supports bluetooth and BLE

        PackageManager m = getPackageManager();
        // Missing support only produces a toast and setup continues; the BLE check is reached only
        // when classic Bluetooth is present.
        if (!m.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_LONG).show();
        }else if (!m.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
        }
        //draw about message on click as for all views
        View header = navigationView.getHeaderView(0);
        // Clicking the drawer header shows the about message, as in the other screens.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawAbout();
            }
        });

        bottomNavigation =  findViewById(R.id.bottom_navigation);
        // Only the status tab is added here; the debug and wire tabs are appended later by
        // connection callbacks and removed by resetBottomNav.
        setupBottomNavBehaviors(bottomNavigation);
        setupBottomNavStyle(bottomNavigation);
        addBottomNavigationItems();

        bottomNavigation.setCurrentItem(0);
        // The pager is built after the tabs exist, and it creates the three fragments that all
        // later callbacks depend on.
        setupViewPager();

        // A tab's position is used directly as the page index, so tab order must match the adapter
        // order of gateway, debug, wire; reselecting the current tab changes nothing.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            if (!wasSelected) viewPager.setCurrentItem(position);
            return true;
        });
        bottomNavigation.setInactiveColor(getColor(R.color.bottomtab_0));
        viewPager.setCurrentItem(0);
        // create the worker fragment if none was retained
        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A disconnect is requested on every back press, including one that only closes the
        // drawer.
        BTService.startActionDisconnect(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else  super.onBackPressed();
    }

    @Override
    public void onGatewayGDP() {
        // The full address comes from the vpAddress held by the worker fragment, not from a
        // callback argument.
        mGatewayFragment.onIPUpdate(mWorkerFragment.vpAddress.getFullAddress());
    }

    @Override
    public void onGatewayVPAddressMode(String data) {
        mGatewayFragment.onGatewayVPAddressMode(data);
    }

    @Override
    public void onGatewayWiFi(String data) {
        mGatewayFragment.onWiFiUpdate(data);
    }

    @Override
    public void onGatewayEE(String data) {
        mGatewayFragment.onGatewayEE(data);
    }

    @Override
    public void onGatewayAPN(String data) {
        mGatewayFragment.onAPNUpdate(data);
    }

    @Override
    public void onGatewayInterval(String data) {
        mGatewayFragment.onUploadIntervalUpdate(data);
    }

    @Override
    public void onWiFiMode(String data) {
        mGatewayFragment.onWiFiMode(data);
    }

    @Override
    public void onWiFiIP(String data) {
        mGatewayFragment.onWiFiIP(data);
    }

    @Override
    public void onWiFiMask(String data) {
        mGatewayFragment.onWiFiMask(data);
    }

    @Override
    public void onWiFiGateway(String data) {
        mGatewayFragment.onWiFiGateway(data);
    }

    @Override
    public void onWiFiDNS(String data) {
        mGatewayFragment.onWiFiDNS(data);
    }

    @Override
    public void onLanMode(String data) {
        mGatewayFragment.onLanMode(data);
    }

    @Override
    public void onLanIP(String data) {
        mGatewayFragment.onLanIP(data);
    }

    @Override
    public void onLanMask(String data) {
        mGatewayFragment.onLanMask(data);
    }

    @Override
    public void onLanGateway(String data) {
        mGatewayFragment.onLanGateway(data);
    }

    @Override
    public void onLanDNS(String data) {
        mGatewayFragment.onLanDNS(data);
    }

    @Override
    public void onUtc(String data) {
        mGatewayFragment.onUtc(data);
    }

    @Override
    public void onBattery(String data) {
        mGatewayFragment.onBattery(data);
    }

    @Override
    public void onActiveWifiIp(String data) {
        mGatewayFragment.onActiveWifiIp(data);
    }

    @Override
    public void onActiveWifiMask(String data) {
        mGatewayFragment.onActiveWifiMask(data);
    }

    @Override
    public void onActiveWifiGateway(String data) {
        mGatewayFragment.onActiveWifiGateway(data);
    }

    @Override
    public void onActiveWifiDns(String data) {
        mGatewayFragment.onActiveWifiDns(data);
    }

    @Override
    public void onActiveEthIp(String data) {
        mGatewayFragment.onActiveEthIp(data);
    }

    @Override
    public void onActiveEthMask(String data) {
        mGatewayFragment.onActiveEthMask(data);
    }

    @Override
    public void onActiveEthGateway(String data) {
        mGatewayFragment.onActiveEthGateway(data);
    }

    @Override
    public void onActiveEthDns(String data) {
        mGatewayFragment.onActiveEthDns(data);
    }

    @Override
    public void onGatewayRSSI(String data) {
        mGatewayFragment.onGatewayRSSI(data);
    }

    @Override
    public void onRssiUpdate() {
        mGatewayFragment.setRSSI(this);
    }

    @Override
    public void onGatewayStatus(String data) {
        // A status string updates both the upload status on the gateway fragment and the debug
        // fragment.
        mGatewayFragment.onUploadStatusUpdate(data);
        mGatewayDebugFragment.uploadChanged(data);
    }

    @Override
    public void onGatewayBTScan(String value) {
        mGatewayDebugFragment.btScanChanged(value);
    }

    @Override
    public void onGatewayVWScan(String value) {
        mGatewayDebugFragment.vwScanChanged(value);
    }

    @Override
    public void onGatewayMUXScan(String value) {
        mGatewayDebugFragment.muxScanChanged(value);
    }

    @Override
    public void onGatewayPort(String data) {
        // Port and resource values have no view here; they are only confirmed back to BTService
        // under their property keys.
        BTService.confirmProperty("gdp_port", data);
    }

    @Override
    public void onGatewayResources(String data) {
        BTService.confirmProperty("gdp_res", data);
    }

    @Override
    public void onGatewayPrefBand(String data) {
        mGatewayFragment.onGatewayPrefBand(data);
    }

    /**
     * Status tab, always at index 0 and the only tab that resetBottomNav keeps.
     */
    private void addBottomNavigationItems() {
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.nav_status, R.drawable.settings_menu, R.color.bottomtab_0);
        bottomNavigation.addItem(item1);
    }

    /**
     * Each call appends another tab at the next index; tab count is restored only by
     * resetBottomNav.
     */
    private void addBottomNavDebug() {
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.nav_debug, R.drawable.bug, R.color.bottomtab_0);
        bottomNavigation.addItem(item2);
    }

    /**
     * Appends the wire tab and tells the wire fragment that a wire sensor is present.
     */
    private void addBottomNavWire() {
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.wire_btn, R.drawable.settings_menu, R.color.bottomtab_0);
        bottomNavigation.addItem(item3);
        mGatewayWireFragment.wireConnected();
    }

    /**
     * Removes the last tab repeatedly until one remains, resetting the selection to tab 0 each
     * time; with a single tab the loop body never runs.
     */
    private void resetBottomNav() {
        while (bottomNavigation.getItemsCount() > 1) {
            bottomNavigation.removeItemAtIndex(bottomNavigation.getItemsCount() - 1);
            bottomNavigation.setCurrentItem(0);
        }
    }

    /**
     * Fragments are added in the order gateway (0), debug (1), wire (2), matching the tab
     * positions used by the tab listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViewPager() {
        viewPager =  findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);

        BottomBarAdapter adapter = new BottomBarAdapter(getSupportFragmentManager());
        mGatewayFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new GatewayFragment(this));
        mGatewayDebugFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new GatewayDebugFragment(this));
        mGatewayWireFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new SensorWireSettingsFragment(this));
        adapter.addFragments(mGatewayFragment);
        adapter.addFragments(mGatewayDebugFragment);
        adapter.addFragments(mGatewayWireFragment);
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 2, every page stays created, so callbacks can update
        // fragments that are not on screen.
        viewPager.setOffscreenPageLimit(2);
    }

    public List<SpannableStringBuilder> getLog(){
        // Returns the worker fragment's combined log list, so the text survives recreation of this
        // activity.
        return mWorkerFragment.getComboLogText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the about dialog, whose OK button simply cancels it; all other items go to the
        // base class.
        if (item.getItemId() == R.id.action_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.netpoint_about_title);
            builder.setMessage(R.string.netpoint_desc);
            builder.setPositiveButton(android.R.string.ok, (di, i) -> di.cancel());
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private enum features {
        Bluetooth,
        MUX,
        VW
    }

    @Override
    public void onConnected(Map<String, String> mDevice) {
        // The debug fragment is updated under the same gateway-fragment visibility check.
        if (mGatewayFragment.isVisible()) mGatewayFragment.setConnected(true);
        if (mGatewayFragment.isVisible()) mGatewayDebugFragment.setConnected(true);
    }

    @Override
    public void onGatewayConnected(int data) {
        // The gateway fragment is updated, then the debug tab is appended; resetBottomNav is what
        // later removes it.
        mGatewayFragment.updateGateway(data);
        addBottomNavDebug();
    }

    @Override
    public void onDisconnected() {
        // When the gateway fragment is shown, the fields are refreshed through onLoggerRead, whose
        // else branch blanks them if BTService.getDevice returns null; exceptions are swallowed so
        // resetBottomNav always runs.
        super.onDisconnected();
        if (mGatewayFragment.isVisible()) {
            try {
                mGatewayFragment.setConnected(false);
                mGatewayDebugFragment.setConnected(false);
                onLoggerRead();
                mWorkerFragment.stopEstimateTime();
            } catch (Exception ignored) {}
        }
        resetBottomNav();
    }

    @Override
    public void onStringProcessed(SpannableStringBuilder ssb) {
        try {
            // The same text is appended to both the status log view and the debug log view; a
            // failure, such as a missing view, is ignored.
            TextView connectionLogView = findViewById(R.id.connection_log);
            TextView debugConnectionLogView = findViewById(R.id.debug_connection_log);
            connectionLogView.append(ssb);
            debugConnectionLogView.append(ssb);
        } catch (Exception ignore) {}
    }

    @Override
    public void onDebugMessage(SpannableStringBuilder message) {
        // Same dual append as onStringProcessed, but a failure is written to the debug log instead
        // of being swallowed silently.
        Log.d("DebugMessage", "Write Debug Message");
        try {
            Log.d("DebugMessage", "Fragment Visible");
            TextView connectionLogView = findViewById(R.id.connection_log);
            TextView debugConnectionLogView = findViewById(R.id.debug_connection_log);
            Log.d("LoggerActivity", message.toString());
            connectionLogView.append(message);
            debugConnectionLogView.append(message);
        } catch (Exception e) {
            Log.d("LoggerActivity", "Error occured processing debug message: " + e.getMessage());
        }
    }

    @SuppressLint("SimpleDateFormat")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onLoggerTime(String value) {
        // Values arriving while the activity is not visible are dropped, without any clock check
        // or log entry.
        if (isActivityVisible) {
            // Only the first time value after a read uses this branch, and the flag is cleared
            // before parsing, so a parse failure also consumes it.
            if (connectionTimeCheck) {
                connectionTimeCheck = false;
                var timeFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                LocalDateTime loggerTime;
                // Try to extract time from string.
                try {
                    // The value must match yyyy/MM/dd HH:mm:ss; if it does not, the logger time is
                    // set without asking.
                    loggerTime = LocalDateTime.parse(value, timeFormat);
                }catch (Exception ex){
                    BTService.startActionSetTime(this);
                    return;
                }
                var currentTime = LocalDateTime.now();
                // The difference is phone time minus logger time; for example, logger 12:00:00 and
                // phone 12:00:45 give 45, and a logger running ahead gives a negative number.
                long secondsDiff = ChronoUnit.SECONDS.between(loggerTime, currentTime);
                // If the difference is greater than 30 seconds prompt to reset time
                if (Math.abs(secondsDiff) > 30) {
                    var builder = new AlertDialog.Builder(this).create();
                    var sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    builder.setTitle("Logger Time Wrong!");
                    builder.setMessage("The loggers local time is:\n" + value +
                            "\nThe devices local time is:\n" + sdf.format(Calendar.getInstance().getTime()) +
                            "\nThe difference is more than 30 seconds!" +
                            "\nDo you wish to update the loggers time now?");
                    builder.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                            (dialog, which) -> {
                                // Yes sends the set-time action only if BTService still reports a
                                // device, so a dialog answered after disconnect does nothing.
                                if (BTService.getDevice() != null) {
                                    BTService.startActionSetTime(this);
                                }
                            });
                    builder.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                            (dialog, which) -> dialog.dismiss());
                    builder.show();
                    // The raw logger time is added to the log while the dialog is showing.
                    mWorkerFragment.processText(value, TextSource.REMOTE);
                } else {
                    mWorkerFragment.processText("Gateway time within acceptable margins: " + secondsDiff + " seconds difference.", TextSource.REMOTE);
                }
            } else {
                // For time values outside the post-read check, the tolerance is 2 seconds and the
                // dialog has no warning text.
                var builder = new AlertDialog.Builder(this).create();
                var sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                LocalDateTime loggerTime;
                var timeFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                // Try to extract time from string.
                try {
                    loggerTime = LocalDateTime.parse(value, timeFormat);
                }catch (Exception ex){
                    BTService.startActionSetTime(this);
                    return;
                }
                var currentTime = LocalDateTime.now();
                long secondsDiff = ChronoUnit.SECONDS.between(loggerTime, currentTime);

                // For example, a 1-second difference either way only logs a message, while a
                // 5-second difference either way opens the dialog below.
                if (Math.abs(secondsDiff) < 2) {
                    mWorkerFragment.processText("Gateway time within acceptable margins", TextSource.REMOTE);
                    return;
                }

                builder.setTitle("Logger Time");
                builder.setMessage("The loggers local time is:\n" + value +
                        "\nThe devices local time is:\n" + sdf.format(Calendar.getInstance().getTime()) +
                        "\nDo you wish to update the loggers time now?");
                builder.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                        (dialog, which) -> {
                            if (BTService.getDevice() != null) BTService.startActionSetTime(this);
                        });
                builder.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                        (dialog, which) -> dialog.dismiss());
                builder.show();
                mWorkerFragment.processText(value, TextSource.REMOTE);
            }

        }
    }

    /**
     * Opens the device picker with type 300; the chosen uuid comes back in onActivityResult under
     * REQUEST_BT_CONNECT.
     */
    public void scanForDevices() {
        Intent connectIntent = new Intent(getApplicationContext(), ConnectActivity.class);
        connectIntent.putExtra("type", 300);
        this.startActivityForResult(connectIntent, REQUEST_BT_CONNECT);
    }

    @SuppressLint({"DefaultLocale", "BatteryLife"})
    @Override
    public void onLoggerRead() {
        Log.d("LoggerActivity", "LoggerRead");
        // Nothing is refreshed unless the gateway fragment is visible; any exception below aborts
        // the rest of the update.
        if (mGatewayFragment.isVisible()) {
            Map<String, String> mDevice = BTService.getDevice();
            try {
                // A null device map means no connection, and the else branch clears the status
                // fields.
                if (mDevice != null) {
                    ((TextView) findViewById(R.id.id_value)).setText(mDevice.get("loggerID"));
                    ((TextView) findViewById(R.id.debug_id_value)).setText(mDevice.get("loggerID"));
                    TextView ticsView = findViewById(R.id.num_readings_value);
                    TextView voltageView = findViewById(R.id.battery_value);
                    voltageView.setText(mDevice.get("voltage"));
                    try {
                        // Voltages below 3.5 are shown as unknown; a missing or non-numeric value
                        // throws here and is ignored, leaving the raw text shown.
                        if (Float.parseFloat(mDevice.get("voltage")) < 3.5)
                            voltageView.setText("unknown");
                    } catch (Exception ignore) {}
                    String featureString = mDevice.get("gatewayMode");
                    if (featureString != null) {
                        // gatewayMode is an integer bit mask given to the debug fragment; mode 5
                        // has bit value 4 set and adds the wire tab, while mode 3 does not. A
                        // non-numeric mode throws, and the outer catch skips the rest.
                        int mode = Integer.parseInt(featureString);
                        mGatewayDebugFragment.setFeatures(mode);
                        boolean showSensorFragment = (mode & 4) != 0;
                        if (showSensorFragment && bottomNavigation.getItemsCount() < 3) addBottomNavWire();
                    }
                    TextView intervalView = findViewById(R.id.read_interval_value);
                    String interval;
                    // The interval string, in minutes, is turned into a label, so "120" gives 2
                    // hours; any unlisted value shows 10 minutes, and a null value throws to the
                    // outer catch.
                    switch (mDevice.get("interval")) {
                        case "01": interval = "1 minute"; break;
                        case "05": interval = "5 minutes"; break;
                        case "5": interval = "5 minutes"; break;
                        case "10": interval = "10 minutes"; break;
                        case "60": interval = "1 hour"; break;
                        case "120": interval = "2 hours"; break;
                        case "180": interval = "3 hours"; break;
                        case "240": interval = "4 hours"; break;
                        case "360": interval = "6 hours"; break;
                        case "480": interval = "8 hours"; break;
                        case "720": interval = "12 hours"; break;
                        case "1440": interval = "24 hours"; break;
                        default: interval = "10 minutes"; break;
                    }
                    intervalView.setText(interval);
                    ((TextView) findViewById(R.id.interval_value)).setText(mDevice.get("interval") + " minutes.");
                    mGatewayFragment.setRSSI(this);
                    // Details are requested, and the clock check is armed, only while resumed, so
                    // a read during pause does not set up the 30-second comparison.
                    if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        connectionTimeCheck = true;
                        mGatewayFragment.getDetails();
                        mGatewayDebugFragment.getDetails();
                    }
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // "1", "5" and "10" map to fixed codes; any other value is divided by 60 with
                    // truncation and zero-padded, so "120" gives "02", "1440" gives "24" and "01"
                    // gives "00".
                    switch (mDevice.get("interval")) {
                        case "1": editor.putString("read_interval", "11"); break;
                        case "5": editor.putString("read_interval", "05"); break;
                        case "10": editor.putString("read_interval", "10"); break;
                        default:
                            // A non-numeric interval throws here, so the outer catch skips the
                            // editor.apply call below.
                            int oldTime = Integer.parseInt(mDevice.get("interval"));
                            int newTime = oldTime / 60;
                            editor.putString("read_interval", String.format(Locale.getDefault(), "%02d", newTime));
                    }
                    // apply queues the preference write in the background instead of blocking the
                    // UI thread.
                    editor.apply();
                } else {
                    // Not  connected. Reset values
                    ((TextView) findViewById(R.id.id_value)).setText("");
                    ((TextView) findViewById(R.id.num_readings_value)).setText("");
                    ((TextView) findViewById(R.id.num_new_readings_value)).setText("");
                    ((TextView) findViewById(R.id.battery_value)).setText("");
                    ((TextView) findViewById(R.id.interval_value)).setText("");
                    ((TextView) findViewById(R.id.rssi_value)).setText("");
                    ((TextView) findViewById(R.id.read_interval_value)).setText("Unknown");
                }
            } catch (Exception e) {
                // Any failure leaves the views partly updated and is only logged.
                Log.d("LoggerActivity", "Error connecting disconnecting");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (REQUEST_BT_CONNECT): {
                // Only a result marked RESULT_OK starts a connection; cancelling the picker does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    // returned with a value.
                    String returnValue = data.getStringExtra("uuid");
                    mWorkerFragment.processText("Attempting to connect: " + returnValue, TextSource.LOCAL);
                    // The uuid from the picker is logged, then passed to the worker fragment as
                    // the target, with connection type gateway.
                    mWorkerFragment.connectTo(returnValue, "gateway");
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onGatewayStatusChange() {
        // A status change is forwarded to both the gateway and debug fragments.
        mGatewayFragment.onGatewayStatusChange();
        mGatewayDebugFragment.onGatewayStatusChange();
    }

    public void freqSent(){
        // Tells the wire fragment that a frequency request has gone out.
        mGatewayWireFragment.freqSent();
    }

    public void onWireRefreshClick(View view){
        // Sends the ucom freq command through BTService using the application context, then marks
        // the request on the wire fragment.
        BTService.startActionSendCommand(getApplicationContext(),"ucom freq");
        freqSent();
    }

    @Override
    public void onNewWireSetting(String value) {
        // Each wire setting string is passed unchanged to the wire fragment to parse and show.
        mGatewayWireFragment.wirePropUpdate(value);
    }
}
