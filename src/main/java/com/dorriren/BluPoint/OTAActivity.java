/*
 * Hosts the over-the-air firmware update screen: it wires up the drawer, toolbar and a single-tab
 * bottom bar whose pager shows one OTAFragment, and keeps a retained WorkerFragment that talks to
 * BTService. Button taps either act on BTService directly or are forwarded to the fragment. Device
 * choice and file choice start child activities whose results come back through onActivityResult,
 * keyed by the request codes. The chosen file is copied into the cache directory and its path is
 * stored in BTService.appPath for the update to use. BTService callbacks such as connection, RSSI
 * and progress are relayed to the fragment, and log text is appended to the connection log view.
 */
package com.dorriren.BluPoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.material.navigation.NavigationView;
import com.dorriren.BluPoint.BTService.BTService;
import com.dorriren.BluPoint.BTService.TextSource;
import com.dorriren.BluPoint.ConnectDialog.ConnectActivity;
import com.dorriren.BluPoint.Fragments.OTAFragment;
import com.dorriren.BluPoint.Utilities.WorkerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"ConstantConditions"})
public class OTAActivity extends BaseActivity {
    private static final String TAG = "OTAActivity";
    // Tag under which the WorkerFragment is added and later found again by the fragment manager.
    private static final String TAG_WORKER_FRAGMENT = "WorkerFragmentOTA";
    // Request codes let onActivityResult tell apart device selection, a file picked with the
    // system chooser, and a firmware chosen from the bundled assets.
    private static final int REQUEST_BT_CONNECT = 14;
    private static final int REQUEST_FILE = 17;
    private static final int REQUEST_FIRMWARE = 18;

    private WorkerFragment mWorkerFragment = null;
    // Kept so that listener and BTService calls have this activity as their context.
    private OTAActivity activity = this;

    OTAFragment otaFragment;

    private NoSwipePager viewPager;
    private AHBottomNavigation bottomNavigation;

    public String otaFile = "";
    // Set in onCreate and not cleared in this class, so it gates the worker lookup in onResume.
    private boolean onCreate = false;

    ////////////////////////////
    //Start Lifecycle Callbacks
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "onDestroy fired");
        // Unregistering may throw, for example when nothing is registered; the failure is only
        // logged so that destruction still completes.
        try {
            if(mWorkerFragment != null) mWorkerFragment.unregisterReceiver(this);
        } catch (Exception ex){
            Log.d(TAG, "Failed to unregister");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs only when onCreate has not run in this instance; it fetches the shared worker and
        // registers its receiver if that has not been done yet.
        if(!onCreate){
            Log.d(TAG, "onResume fired");
            mWorkerFragment = WorkerFragment.getWorker();
            if(!mWorkerFragment.isRegistered()) mWorkerFragment.registerReciever();
        }

        // Marks the OTA entry again on every resume, since the drawer's checked item may have been
        // changed while another screen was showing.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_ota);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate = true;

        //Declare OnCreate Content after this

        //Init Content
        setContentView(R.layout.activity_ota_parent);
        FragmentManager fm = getSupportFragmentManager();
        // Null on a first launch; on a recreation the existing retained worker is found by its
        // tag.
        mWorkerFragment = (WorkerFragment)fm.findFragmentByTag(TAG_WORKER_FRAGMENT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_ota);
        getSupportActionBar().setTitle(R.string.menu_ota);

        // Missing Bluetooth or BLE support only raises a toast; the rest of the setup still runs.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, R.string.bt_not_supported, Toast.LENGTH_LONG).show();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
        }

        View hView = navigationView.getHeaderView(0);
        hView.setOnClickListener(v -> drawAbout());



        // The fragment is built before setupViewPager, because the pager adapter takes this same
        // instance, or the one the fragment manager restored after a recreation.
        otaFragment = BottomBarAdapter.restoredOr(getSupportFragmentManager(), new OTAFragment(activity));

        bottomNavigation = findViewById(R.id.bottom_navigation);
        setupBottomNavBehaviors(bottomNavigation);
        setupBottomNavStyle(bottomNavigation);

        addBottomNavigationItems();
        bottomNavigation.setCurrentItem(0);

        setupViewPager();

        // A tap on the tab that is already selected leaves the pager alone; returning true accepts
        // the selection.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            if(!wasSelected)
                viewPager.setCurrentItem(position);
            return true;
        });

        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.bottomtab_0));
        viewPager.setCurrentItem(0);

        //Worker fragment init
        if (mWorkerFragment == null) {
            mWorkerFragment = new WorkerFragment();
            fm.beginTransaction().add(mWorkerFragment, TAG_WORKER_FRAGMENT).commit();
            fm.executePendingTransactions();
        }
    }

    private void addBottomNavigationItems()
    {
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.nav_ota, R.drawable.settings_menu, R.color.bottomtab_0);
        bottomNavigation.addItem(item1);
    }

    private void setupViewPager()
    {
        viewPager = findViewById(R.id.viewpager);
        // Swiping is disabled, so pages change only through the bottom bar.
        viewPager.setPagingEnabled(false);

        BottomBarAdapter pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(otaFragment);
        viewPager.setAdapter(pagerAdapter);
    }
    //End Lifecycle Callbacks
    //////////////////////////

    @Override
    public void onStringProcessed(SpannableStringBuilder ssb) {
        // Any failure here, such as the log view not being in the layout, is only logged so that
        // incoming text never crashes the activity.
        try {
            TextView connLog = findViewById(R.id.ota_conn_log);
            connLog.append(ssb);
        } catch (Exception e) {
            Log.d("OTA", "Error: "+e.getMessage());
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

        // Only the about item is handled here; every other item goes to the base class.
        switch(id) {
            case R.id.action_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ota_about_title);
                builder.setMessage(R.string.ota_desc);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDebugMessage(SpannableStringBuilder message) {
        Log.d("DebugMessage", "Write Debug Message");
        // Appends to the same connection log view as onStringProcessed, so debug output and device
        // text are interleaved there.
        try {
            Log.d("DebugMessage", "Fragment Visible");
            TextView debugLog = findViewById(R.id.ota_conn_log);
            Log.d("LoggerActivity", message.toString());
            debugLog.append(message);
        } catch (Exception ex) {
            Log.d("LoggerActivity", "Error occured processing debug message: " + ex.getMessage());
        }
    }

    public void scanForDevices(){
        Intent serverIntent;
        serverIntent = new Intent(getApplicationContext(), ConnectActivity.class);
        // The extra "type" set to 1 is passed to ConnectActivity; the chosen device comes back
        // under REQUEST_BT_CONNECT.
        serverIntent.putExtra("type", 1);
        startActivityForResult(serverIntent, REQUEST_BT_CONNECT);
    }

    public void selectFile(){
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent();
        chooseFile.setType("*/*");
        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
        intent = Intent.createChooser(chooseFile, "Choose Directory");
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void onBackPressed() {
        // A disconnect is requested on every back press, even one that only closes the drawer.
        BTService.startActionDisconnect(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Uri uri;
        Boolean fromAssets = false;
        String fileName = "";
        switch(requestCode){
            case REQUEST_BT_CONNECT:
                if(resultCode == Activity.RESULT_OK) {
                    //Get the device address
                    String address = data.getStringExtra("uuid");
                    mWorkerFragment.processText("Attempting to connect: "+address, TextSource.LOCAL);
                    mWorkerFragment.connectTo(address, "otaiterator.hasNext");
                } break;
            case REQUEST_FILE:
                // In this case fromAssets is always false, so the name is read from the content
                // uri; if that throws, fileName stays empty.
                if (resultCode == Activity.RESULT_OK) {
                    uri  = data.getData();
                    if(fromAssets) fileName = data.getStringExtra("file");
                    else
                        try {
                            fileName = getFileName(uri);
                        } catch (Exception ex){
                        }
                    if(!hasCorrectExtension(fileName)) {
                        Toast.makeText(this, "Please select a .gbl firmware file.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    prepareOTAFile(uri, fileName, fromAssets);
                    TextView tv = findViewById(R.id.ota_file_name);
                    if(new File(getCacheDir(), fileName).getAbsolutePath().equals(BTService.appPath))
                        tv.setText(fileName);
                } break;
            case REQUEST_FIRMWARE:
                if(resultCode == Activity.RESULT_OK){
                    // Firmware picked from the assets: the "file" extra is first checked against
                    // the connected device, then the same name is used to copy it out of the
                    // firmware assets folder.
                    fromAssets = true;
                    String compare = data.getStringExtra("file");
                    check_device(compare);
                }
                if(resultCode == Activity.RESULT_OK){
                    uri  = data.getData();
                    if(fromAssets) fileName = data.getStringExtra("file");
                    else
                        try {
                            fileName = getFileName(uri);
                        } catch (Exception ex){
                        }
                    hasCorrectExtension(fileName);
                    prepareOTAFile(uri, fileName, fromAssets);
                    TextView tv = findViewById(R.id.ota_file_name);
                    if(new File(getCacheDir(), fileName).getAbsolutePath().equals(BTService.appPath))
                        tv.setText(fileName);
                } break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // For example, with "AB-CD-2.gbl" the part before the first '-' (or, with no '-', before the
    // extension) ("AB") must occur in the device name (upper case); then, since the rest
    // "CD-2.gbl" still contains '-', its first part "CD" must contain the device's "type-e" value,
    // and that key must exist. If the rest holds no '-', only the first check applies. Any failure
    // shows a warning dialog but does not block the update.
    private void check_device(String compare){
        // With no connected device no match can be checked, so a notice naming the firmware is
        // shown instead.
        if(BTService.getDevice() == null) {
            AlertDialog noDevicemsg = new AlertDialog.Builder(this).setTitle("No Device Connected.").setMessage("No device has been detected, unable to confirm firmware match. Please make sure that you have selected the correct firmware for the device you are going to update.\n\nFirmware: "+compare).setIcon(R.drawable.alert_icon).setNeutralButton(android.R.string.ok, null).create();
            noDevicemsg.show();
        } else {
            String devCompare = BTService.getDevice().get("name").toUpperCase();
            String substr = compare.substring(0, compare.indexOf('-') != -1 ? compare.indexOf('-') : compare.lastIndexOf('.'));
            boolean mismatch = false;
            if(devCompare.contains(substr.toUpperCase())){
                substr = compare.substring(compare.indexOf('-')+1);
                if(substr.indexOf('-') != -1){
                    substr = substr.substring(0,substr.indexOf('-'));
                    substr = substr.toUpperCase();
                    if(!BTService.getDevice().containsKey("type-e")
                            || !substr.contains(BTService.getDevice().get("type-e").toUpperCase())){
                        mismatch = true;
                    }
                }
            } else {
                mismatch = true;
            }
            if(mismatch){
                AlertDialog mismatchMessage = new AlertDialog.Builder(this).setTitle("Device does not match.").setMessage("Connected device does not appear to match firmware, please check and confirm before proceeding.\n\nFirmware: "+compare+"\nDevice: "+BTService.getDevice().get("name")).setIcon(R.drawable.alert_icon).setNeutralButton(android.R.string.ok, null).create();
                mismatchMessage.show();
            }
        }
    }

    private String getFileName(Uri uri) {
        String result = "";
        // For content uris the provider's display name is used.
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        // Falls back to the last path segment for other schemes or when the provider gives no name,
        // e.g. "/a/b/fw.gbl" becomes "fw.gbl".
        if (result == null || result.isEmpty()) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /*Copies the chosen file (from the assets or a content uri) into the cache
    directory and points BTService.appPath at the copy*/
    private void prepareOTAFile(Uri caller, String fileName, Boolean fromAssets){
        InputStream is = null;
        OutputStream os = null;
        try {
            File cacheDir = getCacheDir();
            File outputFile = new File(cacheDir, fileName);
            // Resolving both paths makes sure the copy lands inside the cache directory; a name
            // such as "../x.gbl" resolves outside it and is rejected. The IOException is caught
            // below, so BTService.appPath keeps its previous value.
            if (!outputFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            // Asset firmware is read from the "firmware" folder by name; otherwise the stream
            // comes from the picked content uri.
            if(fromAssets) {
                getAssets().list("firmware");
                is = getAssets().open("firmware/" + fileName);
            } else {
                is = getContentResolver().openInputStream(caller);
            }

            os = new FileOutputStream(outputFile);

            // Copies in 4096-byte chunks until read returns -1 at end of stream; each write uses
            // only the bytes actually read.
            byte[] buffer = new byte[4096];
            int length = is.read(buffer);
            while (length != -1) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
            // BTService reads the firmware from this path, so it is set only after the whole copy
            // has succeeded.
            BTService.appPath = outputFile.getAbsolutePath();
            os.flush();
            File file = new File(BTService.appPath);
            file.length();
        }
        catch (IOException e) {
            Log.d(TAG, "ERROR");
            Toast.makeText(this, "Could not copy the selected file.", Toast.LENGTH_LONG).show();
        }
        finally {
            try { if (is != null) is.close(); } catch (IOException ignored) { }
            try { if (os != null) os.close(); } catch (IOException ignored) { }
        }
        String path = BTService.appPath;
    }

    private boolean hasCorrectExtension(String fileName){
        // Case-insensitive and matches ".GBL" anywhere in the name, so "fw.gbl.bak" also passes.
        return fileName.toUpperCase(Locale.getDefault()).contains(".GBL");
    }

    @Override
    public void onConnected(Map<String, String> mDevice){
        // Connection changes reach the fragment only while it is visible; otherwise the update is
        // dropped.
        if(otaFragment.isVisible())
            otaFragment.setConnected(true);
    }

    @Override
    public void onDisconnected(){
        if(otaFragment.isVisible()){
            try {
                // Errors from the fragment while it updates its disconnected state are swallowed.
                otaFragment.setConnected(false);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onOTATotalUpdated(String ota_total){
        // Progress totals and status are passed on without a visibility check, unlike the
        // connection and RSSI callbacks.
        otaFragment.otaTotalUpdate(ota_total);
    }

    @Override
    public void onOTAStatusUpdated(String ota_current){
        otaFragment.otaCurrentUpdate(ota_current);
    }

    @Override
    public void onRssiUpdate(){
        if(otaFragment.isVisible())
            otaFragment.setRSSI();


    }

    public void onConnectClick(View view){
        // The checks run in a set order: with no device a scan starts; a running update is stopped
        // before the plain OTA-mode test, which would otherwise reset the device mid-transfer; in
        // any other state the device is disconnected.
        try {
            //No device selected
            //We want to prompt to select a device
            if (BTService.getDevice() == null) scanForDevices();
                //OTA update in progress: stop it
            else if (BTService.ota_mode && BTService.ota_process) BTService.stopActionOTA(activity);
                //Device in OTA mode but no update running: reset it
            else if (BTService.ota_mode) BTService.startActionOTAReset(activity);
                //Otherwise disconnect
            else
                BTService.startActionDisconnect(activity);
        } catch (Exception ignored) {
        }
    }

    public void onFileClick(View view){
        // The file and OTA buttons are declared on the activity, so their clicks are passed on to
        // the fragment, which handles them.
        otaFragment.onFileClick(view);
    }

    public void onOTAClick(View view){
        otaFragment.onOTAClick(view);
    }

    public void onVerClick(View view){
        // Sends the "ucom ver" command to the connected device through BTService; the reply shows
        // up in the connection log.
        BTService.startActionSendCommand(this, "ucom ver");
    }
}
