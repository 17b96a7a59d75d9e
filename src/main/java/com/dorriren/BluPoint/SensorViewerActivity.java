/*
 * Drives the sensor viewer screen: a drawer-and-toolbar activity whose pages sit in a
 * non-swipeable pager switched by an AHBottomNavigation bar, starting with only the connect page.
 * Bluetooth traffic reaches it through a WorkerFragment that is found or created under a fixed
 * tag, and its callbacks (readings, RSSI, connection changes, tilt values, text logs) are
 * forwarded to the connect, wire-settings or tilt-settings fragments. When an instrument is
 * switched in, its type decides whether a wire or a tilt settings tab is appended; the type comes
 * from the database or else from the device name. The notified flag keeps that to one tab per
 * connection, and disconnecting removes the tab again. User actions go out as BTService
 * start-action calls, and a device is chosen through ConnectActivity, whose result starts the
 * connection.
 */
package com.dorriren.BluPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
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
import com.dorriren.BluPoint.Fragments.SensorConnectFragment;
import com.dorriren.BluPoint.Fragments.SensorTiltSettingsFragment;
import com.dorriren.BluPoint.Fragments.SensorWireSettingsFragment;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

import java.util.List;
import java.util.Map;

/**
 *
 * Sensor Viewer Activity - this activity shows instrument data from the wire sensor or acclerometer.
 * It uses the background worker fragment for data handling and event triggers
 */
public class SensorViewerActivity extends BaseActivity {
    private static final String TAG = "SensorViewerActivity";

    /**
     * Set true in onCreate and checked in onResume; the re-registration block in onResume runs
     * only while it is false.
     */
    private boolean onCreate = false;

    /**
     * The three pages are built once in onCreate before the pager is set up. setupViewPager gives
     * connectFragment to the adapter, and the add methods append one of the other two later.
     */
    SensorConnectFragment connectFragment;
    SensorWireSettingsFragment wireSettingsFragment;
    SensorTiltSettingsFragment tiltSettingsFragment;
     /**
      * Paging is disabled in setupViewPager, so pages change only through the bottom navigation
      * listener.
      */
     private NoSwipePager viewPager;
    private AHBottomNavigation bottomNavigation;
    /**
     * An explicit reference to this activity, passed to the fragments and to BTService calls made
     * from lambdas and listeners.
     */
    private final SensorViewerActivity activity = this;
    AppDatabase db;
    /**
     * Guards the settings tab. It is set once wireConnected or tiltConnected has been triggered
     * and cleared in onDisconnected, so repeated instrument switches during one connection add at
     * most one tab.
     */
    private volatile boolean notified = false;



    // Constants
    private static final int REQUEST_BT_CONNECT = 14;
    /**
     * Tag under which the WorkerFragment is registered with the fragment manager; onCreate and
     * onResume look it up by this tag, and onCreate creates one only if none is found.
     */
    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentSensorViewer";




    /**
     * Detaches the worker fragment's receiver from this activity. A failure is only logged, so
     * teardown still completes when nothing was registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy fired");
        try {
            if (mWorkerFragment != null) mWorkerFragment.unregisterReceiver(this);
        } catch (Exception e) {
            Log.d(TAG, "Failed to unregister");
        }

    }

    /**
     * When the onCreate flag is false, this fetches the worker fragment again by tag and drops any
     * receiver bound to this activity. It re-registers if the worker reports none and tells the
     * connect page to refresh with an empty instrument name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!onCreate) {
            Log.d(TAG, "onResume fired");
            FragmentManager fm = getSupportFragmentManager();
            mWorkerFragment = (WorkerFragment) fm.findFragmentByTag(TAG_WORKER_FRAGMENT);

            // If BluetoothService is registered to this activity it will need to be removed
            try {
                mWorkerFragment.unregisterReceiver(this);
            } catch (Exception e) {}

            // If not registered to this activity, set it to this one
            if (!mWorkerFragment.isRegistered()) {
                mWorkerFragment.registerReciever();
            }
            Log.v("Look here", "onresume calling instrumentSwitched ");
            connectFragment.instrumentSwitched("");
        }
        onCreate = false;
        
        
        
        // Runs on every resume so the drawer highlights the sensor viewer entry after returning
        // from another screen.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_sensorviewer);
    }

    /**
     * Order matters here. The three page fragments must exist before setupViewPager hands
     * connectFragment to the adapter, and the connect item must be added before setCurrentItem(0).
     * The worker fragment is looked up first and created at the end only if absent;
     * executePendingTransactions attaches it at once, so later calls on mWorkerFragment find it
     * added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;

        Log.d(TAG,"onCreate fired");

        setContentView(R.layout.activity_sensorviewer_parent);
        db = AppDatabase.getDatabase(this);
        // Initialize the BluetoothService fragment
        FragmentManager fm = getSupportFragmentManager();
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
        navigationView.setCheckedItem(R.id.nav_sensorviewer);
        getSupportActionBar().setTitle(R.string.menu_sensorviewer);

        //Check for support, alert the user otherwise
        final boolean hasBtSupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        final boolean hasBLESupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        // Missing Bluetooth takes precedence: the BLE toast shows only when classic Bluetooth
        // exists but BLE does not. In either case setup continues.
        if (!hasBtSupport) {
            Toast toast = Toast.makeText(SensorViewerActivity.this, R.string.bt_not_supported, Toast.LENGTH_LONG);
            toast.show();
        } else if (!hasBLESupport) {
            Toast toast = Toast.makeText(SensorViewerActivity.this, R.string.ble_not_supported, Toast.LENGTH_LONG);
            toast.show();
        }

        // Tapping the drawer header opens the about view through drawAbout.
        navigationView.getHeaderView(0).setOnClickListener(view -> drawAbout());


        connectFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new SensorConnectFragment(activity));
        wireSettingsFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new SensorWireSettingsFragment(activity));
        tiltSettingsFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new SensorTiltSettingsFragment(activity));


        //Control the behaviors of the bottom navigation menu
        bottomNavigation = findViewById(R.id.bottom_navigation);
        setupBottomNavBehaviors(bottomNavigation);

        setupBottomNavStyle(bottomNavigation);

        addBottomNavigationItems();
        bottomNavigation.setCurrentItem(0);

        setupViewPager();


        // Maps the tab position directly to the pager page. A re-tap of the already selected tab
        // (wasSelected true) leaves the pager where it is.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            if (!wasSelected) {
                viewPager.setCurrentItem(position);
            }
            return true;
        });
        bottomNavigation.setInactiveColor(getColor(R.color.bottomtab_0));

        viewPager.setCurrentItem(0);



        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
            fm.executePendingTransactions();


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles only the about action, with a dialog whose OK button dismisses it; every other item
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SensorViewerActivity.this);
            builder.setTitle(R.string.viewpoint_about_title);
            builder.setMessage(R.string.viewpoint_desc);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A disconnect is requested on every back press, including one that only closes an open
     * drawer. The activity finishes only when the drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        // Automatically disconnect when user hits the back button
        BTService.startActionDisconnect(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Forwards a wire property message to the wire settings page.
     */
    @Override
    public void onNewWireProperty(String msg) {
        wireSettingsFragment.wirePropUpdate(msg);
    }

    /**
     * Sends the freq command through BTService, then marks the request on the wire settings page
     * through freqSent.
     */
    public void onWireRefreshClick(View view) {
        BTService.startActionSendCommand(getApplicationContext(), "freq");
        freqSent();
    }

    /**
     * Requests a tilt refresh through BTService, then marks the request on the tilt settings page
     * through tiltSent.
     */
    public void onTiltRefreshClick(View view) {
        BTService.startActionRefreshTilt(activity);
        tiltSent();
    }


    public void onBluetoothScanClick(View view) { BTService.startActionStartConstScan(activity); }

    /**
     * The worker fragment's device map serves as the connection state. Null means nothing is
     * connected, so the click opens device selection; otherwise the same button disconnects.
     */
    public void onBluetoothClick(View view) {
        // If device is not connected, display bluetooth device search activity
        if (mWorkerFragment.getMDevice() == null) {
            scanForDevices();
        }
        // Else, disconnect
        else {
            BTService.startActionDisconnect(this);
        }
    }

    /**
     * A successful REQUEST_BT_CONNECT result carries the chosen device under the uuid extra. The
     * attempt is written to the local log before connectTo is called with it and the sv tag.
     * Cancelled results are ignored, and other request codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Handle newly selected device from connect activity
            case REQUEST_BT_CONNECT:
                if (resultCode == Activity.RESULT_OK) {
                    String uuid = data.getStringExtra("uuid");
                    String message = "Attempting to connect: " +  uuid;
                    mWorkerFragment.processText(message, TextSource.LOCAL);
                    mWorkerFragment.connectTo(uuid, "sv");
                }
                break;

            // Pass all other requests on
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * RSSI updates are dropped while the connect page is not visible.
     */
    @Override
    public void onRssiUpdate() {
        if (connectFragment.isVisible()) {
            connectFragment.setRSSI(activity);
        }
    }
    /**
     * Starts the BTService action with code 100, the same value scanForDevices passes as the type
     * extra. It does so only while this activity is at least RESUMED, so it does not react while
     * in the background.
     */
    @Override
    public void hybridFound() {
        // Only start the action while the activity is resumed
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            BTService.startAction(activity, 100);
        }
    }

    /**
     * Same lifecycle gate and the same action as hybridFound.
     */
    @Override
    public void ppvFound() {
        // Only start the action while the activity is resumed
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            BTService.startAction(activity, 100);
        }
    }

    /**
     * Only while the connect page is visible, this passes the reading on and flashes the update
     * icon, which appearAndFadeOut hides again afterwards.
     */
    @Override
    public void onNewReading() {
        if (connectFragment.isVisible()) {
            connectFragment.newReading();
            final ImageView imj = findViewById(R.id.reading_update_image);
            imj.setVisibility(View.VISIBLE);
            appearAndFadeOut(imj);
        }
    }

    /**
     * Alpha runs from 1 to 0 over 1000 ms on an accelerating curve, so the icon stays mostly
     * visible at first and drops off near the end. On end the view is set to GONE, so it stays
     * hidden once the animation stops drawing it.
     */
    private void appearAndFadeOut(final ImageView img) {
        // Fade from fully visible to invisible, then hide the view
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }
        });
        img.startAnimation(fadeOut);
    }

    /**
     * Runs on a new thread so the database lookup stays off the main thread; UI changes return
     * through runOnUiThread in wireConnected and tiltConnected. A known instrument supplies its id
     * and its type (12 selects wire, 6 tilt). An unknown one keeps id -1 and, if its name is
     * longer than 8 characters, takes one type character from the name (4 selects wire, 6 tilt).
     * In both cases the id is stored in the worker fragment and the connect page is given the
     * name.
     */
    @Override
    public void onSwitchInstrument(final String inst) {
        // BTService's ID read sends "Device ID: <id>", an ID notification the bare id
        final String name = inst.substring(inst.indexOf(": ") + 1).trim();
        new Thread(() -> {
                try {
                    int id = -1;
                    Instruments instrument = db.instrumentsDao().findByName(name);

                    if (instrument != null) {
                        id = instrument.getId();
                        String type = instrument.getType();
                        if ("12".equals(type) && claimNotified()) {
                            wireConnected();
                        } else if ("6".equals(type) && claimNotified()) {
                            tiltConnected();
                        }

                    } else {
                        // If more than 8 characters, take the type from the name itself
                        if (name.length() > 8) {
                            // The type digit is at index 5 for 9-character names, otherwise at index 6
                            String type = name.length() == 9 ? name.substring(5, 5+1) :
                                    name.substring(6, 6+1);

                            // For example, the 9-character name ABCDE4XYZ gives substring(5, 6) =
                            // 4 and the wire tab, and the 10-character name ABCDEF6XYZ gives index
                            // 6 = 6 and the tilt tab. Names of 8 characters or fewer add no tab.
                            if (type.equals("4") && claimNotified()) {
                                wireConnected();
                            } else if (type.equals("6") && claimNotified()) {
                                tiltConnected();
                            }
                        }
                    }

                    Log.v("Look here", "onSwitchInstrument calling instrumentSwitched ");
                    mWorkerFragment.setCurrentInstrumentID(id);
                    connectFragment.instrumentSwitched(name);
                } catch (Exception e) {
                    Log.d(TAG, "Failed to switch instrument: " + e.getMessage());
                }

        }).start();

    }

    private synchronized boolean claimNotified() {
        if (notified) return false;
        notified = true;
        return true;
    }

    /**
     * Shows the connected state only when the connect page is visible; the device map itself is
     * not used here.
     */
    @Override
    public void onConnected(Map<String, String> mDevice) {
        if (connectFragment.isVisible()) {
            connectFragment.setConnected(true);
        }

    }

    /**
     * Resets per-connection state: the connect page shows disconnected, the instrument switches to
     * an empty name, and notified is cleared so the next connection can add a settings tab.
     * removeWireSettings sits outside the try, so the tab is removed even if an earlier step
     * throws.
     */
    @Override
    public void onDisconnected() {
        super.onDisconnected();
        try {
            if (connectFragment.isVisible()) {
                connectFragment.setConnected(false);
            }

            onSwitchInstrument("");
            notified = false;
        } catch (Exception e) {

        }
            removeWireSettings();

    }

    /**
     * Appends received text to the connect page's log view and forwards it to the tilt settings
     * page. When the log view is not in the current layout, findViewById returns null and the
     * resulting exception is only logged.
     */
    @Override
    public void onStringProcessed(SpannableStringBuilder ssb) {
        // Set new text for received strings
        try {
            TextView debugTextView;
            debugTextView = (TextView) findViewById(R.id.sens_conn_log);

            debugTextView.append(ssb);
            if (tiltSettingsFragment!=null)tiltSettingsFragment.onStringProcessed(ssb);
        } catch (Exception e) {
            Log.d("SensorViewer", "Error: " + e.getMessage());
        }


    }

    // Wire sensor connected
    public void wireConnected() {

        // Adapter and bottom bar changes are posted to the UI thread because this is called from
        // the lookup thread in onSwitchInstrument. The tab is added before the page is told it is
        // connected.
        this.runOnUiThread(() -> {
            addWireSettings();
            wireSettingsFragment.wireConnected();
        });


    }

    /**
     * Tilt counterpart of wireConnected: appends the tilt settings page as the second tab on the
     * UI thread, then notifies that page.
     */
    public void tiltConnected() {

        this.runOnUiThread(() -> {
            addTiltSettings();
            tiltSettingsFragment.tiltConnected();
        });

    }

    /**
     * Looks up the named instrument on a background thread and stores its id as the current
     * instrument in the worker fragment. Unlike onSwitchInstrument it adds no tab, and it expects
     * the name to be in the database.
     */
    @Override
    public void onNewInstrument(final String name) {
        Log.v("Look here", "Triggered on onNewInstrument!");
        new Thread(() -> {
            Instruments instrument = db.instrumentsDao().findByName(name);
            int id = instrument.getId();
            mWorkerFragment.setCurrentInstrumentID(id);
        }).start();

    }

    /**
     * The result returns to onActivityResult under REQUEST_BT_CONNECT; type 100 is passed
     * unchanged to ConnectActivity.
     */
    public void scanForDevices() {
        // Launch bluetooth device selection activity
        Intent connectIntent = new Intent(getApplicationContext(), ConnectActivity.class);
        connectIntent.putExtra("type", 100);
        startActivityForResult(connectIntent, REQUEST_BT_CONNECT);
    }

    public void processText(String msg) {
        mWorkerFragment.processText(msg, TextSource.LOCAL);
    }

    // Add the connect tab to the bottom navigation menu
    private void addBottomNavigationItems() {
        AHBottomNavigationItem connectItem = new AHBottomNavigationItem(R.string.nav_conn,
                R.drawable.connect_menu, R.color.bottomtab_0);

        bottomNavigation.addItem(connectItem);
    }

    // Set up the view pager
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        BottomBarAdapter pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(connectFragment);
        viewPager.setAdapter(pagerAdapter);
    }


    // Add the settings tab to the view pager and bottom navigation menu
    private void addWireSettings() {
        // Appends at the next index, which is 1 after setup. removeWireSettings relies on the
        // settings page being at index 1 in both the adapter and the bar.
        BottomBarAdapter pagerAdapter = (BottomBarAdapter) viewPager.getAdapter();
        pagerAdapter.addFragments(wireSettingsFragment);

        AHBottomNavigationItem settingsItem = new AHBottomNavigationItem(R.string.nav_settings,
                R.drawable.settings_menu, R.color.bottomtab_0);

        bottomNavigation.addItem(settingsItem);
    }

    // Add the tilt settings tab to the view pager and bottom navigation menu
    private void addTiltSettings() {
        BottomBarAdapter pagerAdapter = (BottomBarAdapter) viewPager.getAdapter();
        pagerAdapter.addFragments(tiltSettingsFragment);

        AHBottomNavigationItem settingsItem = new AHBottomNavigationItem(R.string.nav_settings,
                R.drawable.settings_menu, R.color.bottomtab_0);

        bottomNavigation.addItem(settingsItem);
    }

    // Remove the settings tab from the view pager and bottom navigation menu
    private void removeWireSettings() {
        bottomNavigation.setCurrentItem(0);
        if (bottomNavigation.getItemsCount() > 1) bottomNavigation.removeItemAtIndex(1);
        BottomBarAdapter pagerAdapter = (BottomBarAdapter) viewPager.getAdapter();
        if (pagerAdapter.getCount() > 1) pagerAdapter.removeFragment(1);
    }

    public void setCurrentInstrumentID(String name) {

    }

    // Bluetooth Service handlers
    public List<SpannableStringBuilder> getLog() {
        // Connection state lives in the worker fragment, and these accessors only forward to it.
        // They depend on mWorkerFragment being set, which onCreate provides by creating one when
        // none is found.
        return mWorkerFragment.getLogText();
    }
    public Map<String, String> getMDevice() {
        return mWorkerFragment.getMDevice();
    }
    public Integer getCurrentInstrumentID() {
        return mWorkerFragment.getCurrentInstrumentID();
    }
    public BTService getBtService() {return mWorkerFragment.getService(); }

    Double randomWithRange(double min, double max) {
        double range = Math.abs(max - min);
        return (Math.random() * range) + (min <= max ? min : max);
    }
    Long randomWithRange(int min, int max) {
        float range = Math.abs(max - min);
        return Math.round((Math.random() * range) + (min <= max ? min : max));
    }


    /**
     * Called from the refresh click handlers so the matching settings page can record that a
     * request was sent.
     */
    public void freqSent() {
        wireSettingsFragment.freqSent();
    }

    public void tiltSent() {
        tiltSettingsFragment.tiltSent();
    }

    /**
     * Tilt values are handed straight to the tilt settings page; each onTilt callback maps to the
     * tiltSettingsFragment method for the same topic.
     */
    @Override
    public void onTiltMode(String vals) {
        tiltSettingsFragment.tiltMode(vals);
    }

    @Override
    public void onTiltTemp(String vals) {
        tiltSettingsFragment.tiltTemp(vals);

    }

    @Override
    public void onTiltGain(String[] vals) {
        tiltSettingsFragment.tiltGain(vals);
    }

    @Override
    public void onTiltOffset(String[] vals) {
        tiltSettingsFragment.tiltOffset(vals);

    }

    @Override
    public void onTiltZUp(String vals) {
        tiltSettingsFragment.tiltZUp(vals);
    }

    /**
     * Same display path as onStringProcessed: appends to the connect log and forwards to the tilt
     * page.
     */
    @Override
    public void onDebugMessage(SpannableStringBuilder ssb) {
        TextView debugTextView = (TextView) findViewById(R.id.sens_conn_log);
        debugTextView.append(ssb);
        if (tiltSettingsFragment!=null)tiltSettingsFragment.onStringProcessed(ssb);
    }


}
