/*
 * Runs the data-logger screen. It sets up a drawer and toolbar, a three-tab bottom bar that drives
 * a non-swiping pager of connect, debug and settings fragments, and a headless WorkerFragment that
 * is found again after recreation and holds the log text and the connection. Button handlers call
 * static BTService actions, which send text commands to the connected logger or start connects,
 * wipes and time changes. Results come back through the overridden callbacks, which fill the
 * current fragment's views, save logger settings to the default shared preferences and drive a
 * countdown chronometer. Most callbacks first check that the target fragment is visible or the
 * activity is resumed, because the views they look up exist only then.
 */
package com.dorriren.BluPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorriren.BluPoint.Database.AppDatabase;
import com.dorriren.BluPoint.Database.Instruments;
import com.dorriren.BluPoint.Fragments.LoggerConnectFragment;
import com.dorriren.BluPoint.Fragments.LoggerDebugFragment;
import com.dorriren.BluPoint.Fragments.LoggerSettingsFragment;
import com.dorriren.BluPoint.Utilities.Exporter;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

public class LoggerActivity extends BaseActivity {
    private AHBottomNavigation bottomNavigation;
    private NoSwipePager viewPager;

    /**
     * Set to true in onResume and to false in onPause. onLoggerTime and testDebug3 test this flag
     * rather than the lifecycle state.
     */
    private boolean isActivityVisible = false;

    private static final int REQUEST_BT_CONNECT = 14;
    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentLogger";
    /**
     * Looked up by TAG_WORKER_FRAGMENT in onCreate and created only when absent. It carries the
     * log and the connection across recreation, and every processText and connect call goes
     * through it, so onCreate must set it before any handler runs.
     */
    public WorkerFragment mWorkerFragment = null;

    AppDatabase db;

    private LoggerConnectFragment mConnectFragment = null;
    private LoggerDebugFragment mDebugFragment = null;
    private LoggerSettingsFragment mSetupFragment = null;
    /**
     * Points at the activity so that anonymous listeners and lambdas can reach it where this would
     * mean the inner object.
     */
    private LoggerActivity activity = this;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this instance to the worker fragment's unregisterReceiver as the activity is
        // destroyed, since the fragment itself outlives it.
        if(null != mWorkerFragment)
            mWorkerFragment.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationView nav = findViewById(R.id.nav_view);
        isActivityVisible = true;
        // Marks the logger entry in the drawer again each time the screen returns to the front.
        nav.setCheckedItem(R.id.nav_logger);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger_parent);

        this.db = AppDatabase.getDatabase(this);
        FragmentManager fm = getSupportFragmentManager();
        // Check to see if we have retained the worker fragment.
        mWorkerFragment = (WorkerFragment) fm.findFragmentByTag(TAG_WORKER_FRAGMENT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_logger);
        getSupportActionBar().setTitle(R.string.menu_logger);
        // Only shows a warning; the screen still builds when Bluetooth or BLE is missing.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_LONG).show();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
        }

        View headerView = navigationView.getHeaderView(0);
        headerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawAbout();
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        setupBottomNavBehaviors(bottomNavigation);
        setupBottomNavStyle(bottomNavigation);
        addBottomNavigationItems();
        // The tab and the pager both start at position 0, the connect fragment.
        bottomNavigation.setCurrentItem(0);

        setupViewPager();
        // Tab positions map one to one onto pager pages, because addBottomNavigationItems and
        // setupViewPager add their three entries in the same order. Reselecting the current tab
        // leaves the pager alone, and returning true accepts the selection.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            if (!wasSelected) {
                viewPager.setCurrentItem(position);
            }

            return true;
        });

        viewPager.setCurrentItem(0);
        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A disconnect is requested on every back press, whether the press then closes the drawer
        // or leaves the screen.
        BTService.startActionDisconnect(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a synthetic reading for the current instrument and passes it to
     * BTService.testReading. It runs on a new thread because the Room lookup through the DAO is
     * kept off the main thread.
     */
    public void onTestClick(View v) {
        new Thread(() -> {
            Instruments instrument = db.instrumentsDao().findById(mWorkerFragment.getCurrentInstrumentID());
            // Before a logger has announced an instrument there is none to build a reading for.
            if (instrument == null) return;
            int numRepViR;
            // The reading count comes from the instrument ID. A 9-character ID carries one digit
            // at index 4, and any other length carries two digits at indexes 4 and 5. For example,
            // a 6 at index 4 of a 9-character ID gives six readings.
            if (instrument.getInstrumentID().length() == 9)
                numRepViR = Integer.parseInt(instrument.getInstrumentID().substring(4, 5));
            else
                numRepViR = Integer.parseInt(instrument.getInstrumentID().substring(4, 6));

            // Each reading is a 4-byte little-endian int in thousandths, as BTService reads logger
            // packets, so six readings fill a 24-byte buffer exactly and array() returns all of it.
            ByteBuffer buffer = ByteBuffer.allocate(numRepViR * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < numRepViR; i++) {
                // This double is only logged. The value actually written is the separate integer
                // drawn next, between 10000 and 500000.
                Double start = randomWithRange(1.0, 30.0);
                Log.d("RandomNumbrs", String.format(Locale.getDefault(), "%.2f", start));
                int randomInt = Math.toIntExact(randomWithRange(10000, 500000));
                buffer.putInt(randomInt);
            }
            byte[] wow = buffer.array();
            BTService.testReading(this, instrument.getInstrumentID(), wow);
        }).start();

    }

    /** The instrument the logger announced becomes the current one, which the test reading uses. */
    @Override
    public void onSwitchInstrument(String instrumentName) {
        new Thread(() -> {
            Instruments instrument = db.instrumentsDao().findByName(instrumentName);
            if (instrument != null) mWorkerFragment.setCurrentInstrumentID(instrument.getId());
        }).start();
    }

    /** A first-seen instrument is announced again once its record is stored. */
    @Override
    public void onNewInstrument(String instrumentName) {
        onSwitchInstrument(instrumentName);
    }

    public void onMarkSavedClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BT_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    String uuid = data.getStringExtra("uuid");
                    // Writes the attempt to the local log first, then has the worker fragment
                    // connect in "log" mode to the uuid that ConnectActivity returned.
                    mWorkerFragment.processText("Attempting to connect: " + uuid, TextSource.LOCAL);
                    mWorkerFragment.connectTo(uuid, "log");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void scanForDevices() {
        Intent i = new Intent(getApplicationContext(), ConnectActivity.class);
        // The extra carries 200, the same value hybridFound passes to BTService.startAction.
        i.putExtra("type", 200);
        startActivityForResult(i, REQUEST_BT_CONNECT);
    }

    public void processText(String text) {
        // Sends the text into the worker fragment tagged LOCAL, so it appears in the same log as
        // device output.
        mWorkerFragment.processText(text, TextSource.LOCAL);
    }

    private void addBottomNavigationItems() {
        // The order of addition fixes tab positions 0, 1 and 2, and it must match the fragment
        // order in setupViewPager.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.nav_connect, R.drawable.connect_menu, R.color.bottomtab_0);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.nav_logger, R.drawable.logger, R.color.bottomtab_0);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.nav_settings, R.drawable.settings_menu, R.color.bottomtab_0);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // With paging disabled, the pager changes page only through the bottom tabs.
        viewPager.setPagingEnabled(false);
        BottomBarAdapter pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());
        // The fragments are kept in fields so the callbacks below can reach them directly; after a
        // recreation these are the ones the fragment manager restored.
        mConnectFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new LoggerConnectFragment());
        mDebugFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new LoggerDebugFragment());
        mSetupFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new LoggerSettingsFragment());
        pagerAdapter.addFragments(mConnectFragment);
        pagerAdapter.addFragments(mDebugFragment);
        pagerAdapter.addFragments(mSetupFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDiscScanStarted() {
        Log.d("LoggerActivity", "onDiscScanStarted: ");
        // Scan events reach the debug fragment only while it is on screen; otherwise only the
        // logcat line remains.
        if (mDebugFragment.isVisible()) {
            mDebugFragment.onDiscScanStarted();
        }
    }

    @Override
    public void onDiscScanStopped() {
        Log.d("LoggerActivity", "onDiscScanStopped: ");
        if (mDebugFragment.isVisible()) {
            mDebugFragment.onDiscScanStopped();
        }
    }

    @Override
    public void onRssiUpdate() {
        if (mConnectFragment.isVisible()) {
            // Passes the activity so that the connect fragment can find and fill its views.
            mConnectFragment.setRSSI(activity);
        }
    }

    @Override
    public void timeEstimate(int milli) {
        // The countdown starts when the view is not activated. Every estimate then moves the base
        // to now plus milli, so a call with 90000 makes the display read 1:30 and count toward
        // zero.
        if (mConnectFragment.isVisible()) {
            Chronometer time = activity.findViewById(R.id.time_rem);
            if (!time.isActivated()) {
                time.setCountDown(true);
                time.start();
            }
            long sys = SystemClock.elapsedRealtime();
            time.setBase(sys + milli);
        }
    }

    @Override
    public void hybridFound() {
        // A hybrid discovery triggers BTService.startAction only while the screen is resumed; in
        // the background the event is ignored.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            BTService.startAction(this, 200);
    }

    @Override
    public void ppvFound() {
        if (mSetupFragment.isVisible()) {
            mSetupFragment.ppvFound();
        }
    }

    @Override
    public void onLoggerTime(String loggerTime) {
        // Ignored while paused, so no dialog is built for a screen the user cannot see.
        if (this.isActivityVisible) {
            LocalDateTime loggerDateTime;
            try {
                // If the text does not parse as yyyy/MM/dd HH:mm:ss, a set-time request goes out
                // at once without asking the user.
                loggerDateTime = LocalDateTime.parse(loggerTime, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));

            } catch (Exception e) {
                BTService.startActionSetTime(activity);
                return;
            }
            LocalDateTime devTime = LocalDateTime.now();
            // The difference counts either way: a logger five seconds behind or ahead gives 5 and
            // opens the dialog.
            long seconds = Math.abs(ChronoUnit.SECONDS.between(loggerDateTime, devTime));
            if (seconds < 2) {
                mWorkerFragment.processText("Gateway time within acceptable margins", TextSource.REMOTE);
                return;
            }

            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            String pattern = "yyyy/MM/dd HH:mm:ss";
            // Formats the device time in the same pattern as the logger string, so the two lines
            // in the dialog line up.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            String deviceDateTime = simpleDateFormat.format(Calendar.getInstance().getTime());
            dialog.setTitle("Logger Time");
            dialog.setMessage("The loggers local time is:\n" + loggerTime + "\nThe devices local time is:\n" + deviceDateTime + "\nDo you wish to update the loggers time now?");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BTService.startActionSetTime(activity);
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The logger time is echoed to the log as REMOTE as soon as the dialog shows, whatever
            // the user then chooses.
            mWorkerFragment.processText(loggerTime, TextSource.REMOTE);
        }
    }

    @Override
    public void onPPVRange(String range) {
        // The range string is stored under ppv_range exactly as received, and only while resumed.
        // apply() writes it in the background.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            settings.putString("ppv_range", range);
            settings.apply();
        }
    }

    @Override
    public void onPPVThres(String thres) {
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            settings.putString("ppv_threshold", thres);
            settings.apply();
        }
    }

    @Override
    public void onConnected(Map<String, String> device) {
        if (mConnectFragment.isVisible()) {
            mConnectFragment.setConnected(true);
        }
        if (mDebugFragment.isVisible()) {
            // Empties the debug log view so output from the new connection starts clean.
            TextView debug_log = findViewById(R.id.debug_log);
            debug_log.setText("");
        }
    }

    @Override
    public void onDisconnected() {
        // Runs the base class handling first. The view work below happens only when the connect
        // fragment is visible, and an exception skips the remaining steps without reporting.
        super.onDisconnected();
        if (mConnectFragment.isVisible()) {
            try {
                mConnectFragment.setConnected(false);
                mDebugFragment.onDisconnected();
                // Reuses onLoggerRead to refresh the detail fields from whatever
                // BTService.getDevice now returns, blanking them when it is null.
                onLoggerRead();
                mWorkerFragment.stopEstimateTime();
                Chronometer time = findViewById(R.id.time_rem);
                long sys = SystemClock.elapsedRealtime();
                // Sets the base to now and stops the chronometer, so the remaining-time display
                // rests at zero.
                time.setBase(sys);
                time.stop();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.logpoint_about_title);
            alert.setMessage(R.string.logpoint_desc);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onCalibrateClick(View v) {
        // Commands go out only when BTService reports a device; otherwise an error line is written
        // to the local log.
        if (null != BTService.getDevice()) {
            BTService.startActionSendCommand(this, "ucom xl_g");
        } else {
            processText("Error sending command, no device connected.");
        }
    }

    public void onEraseLoggerClick(View v) {
        // Wiping needs two confirmations in a row. Either No button only dismisses its own dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("DELETING DATA");
        dialog.setMessage("You are about to delete all data on the connected logger.\nAre you certain you wish to do this?");
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.text_no_adamant), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Context context = this;
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Second confirmation before wiping the logger
                AlertDialog dialog1 = new AlertDialog.Builder(context).create();
                dialog1.setTitle("DELETING DATA");
                dialog1.setMessage("Are you sure?");
                dialog1.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.text_no_adamant), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final Context context = LoggerActivity.this;
                dialog1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The device check runs on a background thread when the second Yes is
                        // pressed, not when the first dialog opened.
                        new Thread(new Runnable() {
                            public void run() {
                                if (null != BTService.getDevice()) {
                                    BTService.startActionWipeData(context);
                                    // A second thread waits 250 ms after the wipe request before
                                    // sending "data", so the two service requests are spaced
                                    // apart.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep(250);
                                                BTService.startActionSendCommand(context, "data");
                                            } catch (Exception e) {
                                                Log.d("SleeperThread", "issue in sleeper thread." + e.getMessage());
                                            }
                                        }
                                    }).start();
                                } else {
                                    processText("Error sending command, no device connected.");
                                }
                            }
                        }).start();
                    }
                });
                dialog1.show();
            }
        });
        dialog.show();

    }

    public void onLoggerTimeClick(View v) {
        if (null != BTService.getDevice()) {
            BTService.startActionSendCommand(this, "time");
        } else {
            processText("Error sending command, no device connected.");
        }
    }

    public void onManualSaveClick(View v) {
        Exporter exp = new Exporter();
        // The archived dialog is shown as soon as exportReadings returns.
        exp.exportReadings(this, true);

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Readings Archived");
        alert.setMessage("All readings have been saved to dlog format.");
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    @Override
    public void onDebugMessage(SpannableStringBuilder msg) {
        Log.d("DebugMessage", "Write Debug Message");
        // The debug TextView receives the message only while the debug fragment is visible;
        // otherwise only the logcat lines remain.
        if (mDebugFragment.isVisible()) {
            try {
                Log.d("DebugMessage", "Fragment Visible");
                TextView connection_log = findViewById(R.id.debug_log);
                String text = msg.toString();
                Log.d("LoggerActivity", text);
                // Dispatches on the leading newline-plus-tag prefix. The first match wins, and
                // unmatched messages are only appended.
                if (text.startsWith("\n<dev")) {
                    mDebugFragment.onInstrumentFound(text);
                } else if (text.startsWith("\n<health")) {
                    mDebugFragment.onHealthFound(text);
                } else if (text.startsWith("\n<tick:")) {
                    mDebugFragment.onScanStart();
                } else if (text.startsWith("\n<mem")) {
                    mDebugFragment.onScanDone();
                }
                // Appended after dispatch with its spans intact, so colouring in the builder shows
                // in the log.
                connection_log.append(msg);
            } catch (Exception e) {
                Log.d("LoggerActivity", "Error occured processing debug message: " + e.getMessage());
            }
        } else {
            Log.d("DebugMessage", "Fragment NOT Visible");
        }
    }

    @Override
    public void onLoggerReading() {
        if (mConnectFragment.isVisible()) {
            TextView count = activity.findViewById(R.id.readings_count);
            count.setText(BTService.getReceivedCount().toString());
        }
    }

    @Override
    public void onLoggerFinished() {
        // Only the button state depends on visibility. The details update needs the connect
        // fragment attached; the timer reset and flag clearing below always run.
        if (mConnectFragment.isVisible()) {
            mConnectFragment.setConnected(true);
        }
        if (mConnectFragment.isAdded()) mConnectFragment.updateDetails();
        mWorkerFragment.stopEstimateTime();
        Chronometer time = findViewById(R.id.time_rem);
        long sys = SystemClock.elapsedRealtime();
        if (time != null) {
            time.setBase(sys);
            time.stop();
        }
        // Clears keep-screen-on once the download is finished, so the screen can sleep again.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onLoggerRead() {
        TextView status = activity.findViewById(R.id.logger_status_text);
        int statusId = 0;

        Log.d("LoggerActivity", "LoggerRead");
        if (mConnectFragment.isVisible()) {
            // Toggles the buttons before the fields are filled from the device map.
            mConnectFragment.toggleButtons();

            HashMap deviceInfo = BTService.getDevice();

            try {
                if (null != deviceInfo) {
                    Log.v("Look here", "onViewCreated, deviceInfo:" + deviceInfo.toString());

                    final TextView num_readings_value = findViewById(R.id.num_readings_value);
                    TextView id_value = findViewById(R.id.id_value);
                    TextView uuid_value = activity.findViewById(R.id.uuid_value);
                    final TextView battery_value = findViewById(R.id.battery_value);
                    TextView interval_value = findViewById(R.id.interval_value);

                    id_value.setText((CharSequence) deviceInfo.get("loggerID"));
                    uuid_value.setText((CharSequence) deviceInfo.get("uuid"));

                    // When memFull is "1" the count shows 30,000+ instead of numReadings.
                    String modifiedVersion = (deviceInfo.get("memFull").equals("1")) ? "30,000+" : (String) deviceInfo.get("numReadings");
                    num_readings_value.setText(modifiedVersion);
                    // New readings are the stored ones the logger has not yet delivered.
                    ((TextView) findViewById(R.id.num_new_readings_value)).setText(String.valueOf(Integer.parseInt((String) deviceInfo.get("numReadings")) - Integer.parseInt((String) deviceInfo.get("numReadingsRead"))));
                    String batteryLevel = (String) deviceInfo.get("voltage");
                    battery_value.setText(batteryLevel);

                    try {
                        // A voltage below 3.5 is shown as the unknown text. A value that fails to
                        // parse leaves the raw string set just above.
                        Float voltage = Float.parseFloat((String) deviceInfo.get("voltage"));
                        if (voltage < 3.5)
                            battery_value.setText(R.string.text_unknown);
                    } catch (Exception ex) {

                    }

                    interval_value.setText((String) deviceInfo.get("interval") + " min.");
                    mConnectFragment.setRSSI(activity);

                    SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();

                    // Maps the interval to a two-character read_interval. "1" becomes "11", "5"
                    // becomes "05" and "10" becomes "10". Other values are divided by 60 in
                    // integer math and zero-padded, so "120" gives "02" and "30" gives "00". A
                    // non-numeric interval throws into the outer catch before apply, so nothing is
                    // saved.
                    switch ((String) deviceInfo.get("interval")) {
                        case "1":
                            settings.putString("read_interval", "11");
                            break;
                        case "5":
                            settings.putString("read_interval", "05");
                            break;
                        case "10":
                            settings.putString("read_interval", "10");
                            break;
                        default:
                            int toFormat = Integer.parseInt((String) deviceInfo.get("interval")) / 60;

                            String formatted = String.format(Locale.getDefault(), "%02d", toFormat);
                            settings.putString("read_interval", formatted);
                            break;
                    }
                    settings.apply();
                } else {
                    ((TextView) findViewById(R.id.id_value)).setText("");
                    ((TextView) findViewById(R.id.uuid_value)).setText("");
                    ((TextView) findViewById(R.id.num_readings_value)).setText("");
                    ((TextView) findViewById(R.id.num_new_readings_value)).setText("");
                    ((TextView) findViewById(R.id.battery_value)).setText("");
                    ((TextView) findViewById(R.id.interval_value)).setText("");
                    ((TextView) findViewById(R.id.rssi_value)).setText("");
                }
            } catch (Exception ex) {
                // Catches any missing view or map key; the fields filled so far keep their new
                // text.
                Log.d("LoggerActivity", "Error connecting disconnecting");
            }
        }
    }

    @Override
    public void onStringProcessed(SpannableStringBuilder msg) {
        // The whole update sits in a try, so it does nothing when the connection log or counters
        // are not in the current layout.
        try {
            TextView connection_log = findViewById(R.id.connection_log);

            connection_log.append(msg);

            TextView count1 = findViewById(R.id.readings_count);
            count1.setText(BTService.getReceivedCount().toString());
            TextView count2 = findViewById(R.id.readings_processed_count);
            count2.setText(BTService.getProcessedCount().toString());
        } catch (Exception e) {

        }
    }

    /**
     * Replaces every matched link target with the empty string.
     */
    Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
        public final String transformUrl(final Matcher match, String url) {
            return "";
        }
    };

    public List<SpannableStringBuilder> getLog() {
        // Returns the list held by the worker fragment, which survives recreation of the activity.
        return mWorkerFragment.getLogText();
    }

    public void testDebug(View view) {
        if (null != BTService.getDevice()) {
            BTService.startActionSendCommand(this, "ucom ver");
        } else {
            processText("Error sending command, no device connected.");
        }
    }

    public void testDebug2(View view) {
        if (null != BTService.getDevice()) {
            BTService.startActionSendCommand(this, "ucom mux");
        } else {
            processText("Error sending command, no device connected.");
        }
    }

    public void getNewUpdates(View view) {
        // Details and data are requested only when the device's status field parses to 0.
        if (null == BTService.getDevice()) {
            processText("Error sending command, no device connected.");
            return;
        }
        String status = BTService.getDevice().get("status");
        if (Integer.parseInt(status) == 0) {
            BTService.startActionSendCommand(getApplicationContext(), "ucom details");
            BTService.startActionSendCommand(getApplicationContext(), "data");
        }
    }

    public void testDebug3(View view) {
        TextView status = activity.findViewById(R.id.logger_status_text);
        if (mDebugFragment.isVisible()) {
            // Empties the debug list before a new scan so results from earlier scans do not mix
            // in.
            mDebugFragment.clearList();
        }
        if (null != BTService.getDevice()) {
            BTService.startActionSendCommand(this, "ucom scan");
            status.setText("Scanning...");
            status.setTextColor(Color.BLUE);
            // Asks for data at once only when the screen is visible and the device status is
            // exactly "0".
            if (isActivityVisible && BTService.getDevice().get("status") != null && BTService.getDevice().get("status").equals("0"))
                BTService.startActionSendCommand(getApplicationContext(), "data");
            // After the scan window, request data and reset the status label
            new Thread(() -> {
                boolean timeout = true;
                try {
                    // Waits 30 seconds on this worker thread, then requests data unless a download
                    // has begun meanwhile, as the "data" reply restarts the download's counts. The
                    // label reset goes through runOnUiThread because views may only be changed on
                    // the main thread.
                    Thread.sleep(30000);
                    if (timeout && !BTService.getExtractingLogger()) {
                        BTService.startActionSendCommand(activity, "data");
                        runOnUiThread(() -> {
                            status.setText("Idle");
                            status.setTextColor(Color.BLUE);
                        });
                    }
                } catch (Exception e) {

                }
            }).start();
        } else {
            processText("Error sending command, no device connected.");
        }
    }

    /**
     * Returns a double in [min, max) whatever the argument order. For 1.0 and 30.0 it is 1.0 plus
     * a random fraction of 29.0.
     */
    Double randomWithRange(double min, double max) {
        double range = Math.abs(max - min);
        return (Math.random() * range) + (Math.min(min, max));
    }

    /**
     * Rounds to the nearest whole number, so both ends can occur. With 10000 and 500000 the result
     * always fits an int, so Math.toIntExact in onTestClick accepts it.
     */
    Long randomWithRange(int min, int max) {
        float range = Math.abs(max - min);
        return Math.round(((Math.random() * range) + (Math.min(min, max))));
    }
}
